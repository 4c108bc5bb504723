/*
 * Per-seat data for ResultsView: its constructor sets name, gold and positions, parseResults fills
 * scores and gangs, and drawScores reads them.
 */
package game.results;

import java.util.ArrayList;
import java.util.List;

public final class PlayerRecord
{
    public short left;
    public short top;
    public short otherTop;
    public short lastTop;

    public String name = "";

    public long gold = 0L;
    public long points = 0L;
    public byte pullType = 0;
    public int huCount = 0;
    public List gangs = new ArrayList();
}
