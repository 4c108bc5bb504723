/*
 * Holds one gang entry's type, value and score. ResultsView.parseResults creates one for each type
 * and value pair in the message and later sets its score, drawScores sums the scores, and each
 * setter logs its argument.
 */
package game.results;

import com.util.Logger;

public final class GangEntry
{
    private byte type = 0;
    private short value = 0;
    private byte score = 0;

    public final byte getType() { return this.type; }

    public final void setType(byte type) {
        Logger.log("zhanji--gang--setType t=" + type);
        this.type = type; }

    public final void setValue(short value)
    {
        Logger.log("zhanji--gang--setValue v=" + value);
        // negative values are stored as their unsigned byte value
        if (value < 0)
            value = (short)((value + 256) % 256);
        // For example -3 becomes (-3 + 256) % 256 = 253; zero and positive values are kept as
        // given.
        this.value = value;
    }

    public final short getValue() { return this.value; }

    public final void setScore(byte score)
    {
        Logger.log("zhanji--gang--setScore s=" + score);
        this.score = score;
    }

    public final byte getScore() {
        return this.score;
    }
}
