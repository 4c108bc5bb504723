/*
 * Builds the sprites for the laizi display from dimension resources: a frame sprite drawn with
 * R.drawable.huner, an empty frameCard, and two laizi card sprites that share one top and size but
 * sit at different left offsets. All the building happens in the constructor, and callers then
 * read and change the public sprites and the visible flag.
 */
package app.game.overlay;

import android.content.res.Resources;

import app.model.sprite.FlaggedSprite;
import app.model.sprite.Sprite;

import com.ixdato.mahjong.R;

public final class LaiziLayout {
    private short laiziLeft;
    private short laiziTop;
    private short laiziWidth;
    private short laiziHeight;
    private short laiziLeft2;

    public boolean visible = false;
    public Sprite frameSprite;
    public FlaggedSprite frameCard;

    public FlaggedSprite laiziCard;
    public FlaggedSprite laiziCard2;

    public LaiziLayout(Resources resources) {
        // Prepare some information
        short frameLeft = (short) resources.getDimension(R.dimen.jjc_laizi_frame_left);
        short frameTop = (short) resources.getDimension(R.dimen.jjc_laizi_frame_top);
        short frameWidth = (short) resources.getDimension(R.dimen.jjc_laizi_frame_width);
        short frameHeight = (short) resources.getDimension(R.dimen.jjc_laizi_frame_height);

        // Fields are still null when the constructor runs, so this and the later null checks each
        // build their sprite.
        if (frameSprite == null) {
            frameSprite = new Sprite(frameLeft, frameTop, 0);
            frameSprite.srcWidth = frameWidth;
            frameSprite.srcHeight = frameHeight;
            frameSprite.resId = R.drawable.huner;
        }

        if(frameCard == null){
            frameCard = new FlaggedSprite();
        }

        // Each dimension comes back as a float in pixels and is truncated to short, so 12.7
        // becomes 12.
        laiziLeft = (short) resources.getDimension(R.dimen.jjc_laizi_left);
        laiziTop = (short) resources.getDimension(R.dimen.jjc_laizi_top);
        laiziWidth = (short) resources.getDimension(R.dimen.jjc_laizi_width);
        laiziHeight = (short) resources.getDimension(R.dimen.jjc_laizi_height);
        laiziLeft2 = (short) resources.getDimension(R.dimen.jjc_laizi_left2);

        if (laiziCard == null) {
            laiziCard = new FlaggedSprite(laiziLeft, laiziTop);
            laiziCard.srcWidth = laiziWidth;
            laiziCard.srcHeight = laiziHeight;
        }

        if(laiziCard2 == null){
            // The second card differs from the first only in its left position, laiziLeft2; it
            // shares laiziTop, laiziWidth and laiziHeight.
            laiziCard2 = new FlaggedSprite(laiziLeft2, laiziTop);
            laiziCard2.srcWidth = laiziWidth;
            laiziCard2.srcHeight = laiziHeight;
        }
    }
}
