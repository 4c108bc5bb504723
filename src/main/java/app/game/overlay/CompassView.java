/*
 * Holds a compass background, four per-seat direction sprites and four dealer markers placed at
 * the same four positions from dimension resources. All start with image id 0 and hidden.
 * updateDealer resolves images by name from myDirection and writes each player's dealer field in
 * the given PlayerLayout. It then shows the marker for the dealer's seat and hides that seat's
 * direction sprite. release nulls every sprite, so updateDealer must not run after it.
 */
package app.game.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;

import com.util.Logger;
import app.log.MediaHelper;
import app.model.sprite.Sprite;

import com.ixdato.mahjong.R;

public final class CompassView {
	public Sprite background;
	public Sprite[] playerCompasses = new Sprite[4];
	public Sprite[] dealerMarkers = new Sprite[4];
	public String dealerText = null;
	private Paint paint;

	public CompassView(Resources resources) {
	
		 short left= (short) resources.getDimension(R.dimen.jjc_compass_left);
		 short y= (short) resources.getDimension(R.dimen.jjc_compass_top);
		if(this.background==null){
		   // The background gets image id 0 here; updateDealer sets the real image and marks it
		   // visible.
		   this.background = new Sprite(left, y,0);
		}
			this.background.srcWidth = (short) resources.getDimension(R.dimen.jjc_compass_width);
		  this.background.srcHeight = (short) resources.getDimension(R.dimen.jjc_compass_height);

        int i = 0;

        for(byte count = 4; i < count; ++i) {
            this.playerCompasses[i] = new Sprite((short)0, (short)0, 0);
            this.playerCompasses[i].visible = false;
        }

        this.playerCompasses[0].x = (short) resources.getDimension(R.dimen.player0_compassa_left);
        this.playerCompasses[0].y = (short) resources.getDimension(R.dimen.player0_compassa_top);
        this.playerCompasses[1].x = (short) resources.getDimension(R.dimen.player1_compassa_left);
        this.playerCompasses[1].y = (short) resources.getDimension(R.dimen.player1_compassa_top);
        this.playerCompasses[2].x = (short) resources.getDimension(R.dimen.player2_compassa_left);
        this.playerCompasses[2].y = (short) resources.getDimension(R.dimen.player2_compassa_top);
        this.playerCompasses[3].x = (short) resources.getDimension(R.dimen.player3_compassa_left);
        this.playerCompasses[3].y = (short) resources.getDimension(R.dimen.player3_compassa_top);

        i = 0;

        for(byte count = 4; i < count; ++i) {
            this.dealerMarkers[i] = new Sprite((short)0, (short)0, 0);
            this.dealerMarkers[i].visible = false;
        }

        // Each marker shares its seat's position with the direction sprite, which is why
        // updateDealer hides the direction sprite at the dealer seat.
        this.dealerMarkers[0].x = (short) resources.getDimension(R.dimen.player0_compassa_left);
        this.dealerMarkers[0].y = (short) resources.getDimension(R.dimen.player0_compassa_top);
        this.dealerMarkers[1].x = (short) resources.getDimension(R.dimen.player1_compassa_left);
        this.dealerMarkers[1].y = (short) resources.getDimension(R.dimen.player1_compassa_top);
        this.dealerMarkers[2].x = (short) resources.getDimension(R.dimen.player2_compassa_left);
        this.dealerMarkers[2].y = (short) resources.getDimension(R.dimen.player2_compassa_top);
        this.dealerMarkers[3].x = (short) resources.getDimension(R.dimen.player3_compassa_left);
        this.dealerMarkers[3].y = (short) resources.getDimension(R.dimen.player3_compassa_top);
		 this.paint = new Paint();
         // -256 is the ARGB value 0xFFFFFF00, opaque yellow.
         this.paint.setColor(-256);
         this.paint.setTextSize(24.0F);

         this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);


    }

	/**
	 * Zeroes each image id before dropping the sprites and both arrays.
	 */
	public final void release() {
		 this.background.resId = 0;
	        this.background = null;
	        byte i = 0;
	        byte count;
	        if(this.playerCompasses!=null) {
	            count = (byte)this.playerCompasses.length;

	            for(; i < count; ++i) {
	                if(this.playerCompasses[i]!=null) {
	                    this.playerCompasses[i].resId = 0;
	                    this.playerCompasses[i] = null;
	                }
	            }

	            this.playerCompasses = null;
	        }

	        if(this.dealerMarkers!=null) {
	            i = 0;
	            count = (byte)this.dealerMarkers.length;

	            for(; i < count; ++i) {
	                if(this.dealerMarkers[i]!=null) {
	                    this.dealerMarkers[i].resId = 0;
	                    this.dealerMarkers[i] = null;
	                }
	            }

	            this.dealerMarkers = null;
	        }
	}

	/**
	 * ctx resolves drawable names to resource ids. myDirection and dealerSeat are both expected to
	 * be 0 to 3, and deskInfo.players must hold four non-null entries.
	 */
	public final void updateDealer(byte myDirection, byte dealerSeat, Context ctx, PlayerLayout deskInfo) {
        // myDirection is expected to be 0 to 3. The result is (myDirection+3)%4: myDirection 0
        // gives 3, and myDirection 1 gives 0.
        byte mydrice = (byte)((myDirection - 1 + 4) % 4);
        // The image name ends in the derived digit, so myDirection 2 loads daymatch_east1.
        int rid = MediaHelper.getDrawableId(ctx, "daymatch_east" + mydrice);
        this.background.resId = rid;
		// dealerSeat+myDirection must be 0 to 7. Both are 0 to 3, so the index is at most 6; the
		// doubled four-character string lets it index without a modulo.
		this.dealerText = "庄家:" + "东北西南东北西南".charAt(dealerSeat + myDirection);
        byte tmpseat = dealerSeat;
        Logger.log("dealmsg2: tmpseat: " + tmpseat + " mydrice: " + myDirection);
        int coreResId = 0;

        byte index;
        // Everything is hidden first so that no marker from an earlier deal stays on screen.
        for(index = 0; index < 4; ++index) {
            this.playerCompasses[index].visible = false;
            this.dealerMarkers[index].visible = false;
        }

        // Only myDirection 0 to 3 is handled. Any other value keeps the earlier images.
        switch(myDirection) {
            case 0:
            	// Each case loads dmeast followed by myDirection, an underscore and the seat
            	// index. For example, case 2 gives dmeast2_0 through dmeast2_3.
            	this.playerCompasses[0].resId = MediaHelper.getDrawableId(ctx, "dmeast0_" + 0);
    			this.playerCompasses[1].resId = MediaHelper.getDrawableId(ctx, "dmeast0_" + 1);
    			this.playerCompasses[2].resId = MediaHelper.getDrawableId(ctx, "dmeast0_" + 2);
        		this.playerCompasses[3].resId = MediaHelper.getDrawableId(ctx, "dmeast0_" + 3);
                Logger.log("以player0为基准东南西北");
                break;
            case 1:
            	this.playerCompasses[0].resId = MediaHelper.getDrawableId(ctx, "dmeast1_" + 0);
    			this.playerCompasses[1].resId = MediaHelper.getDrawableId(ctx, "dmeast1_" + 1);
    			this.playerCompasses[2].resId = MediaHelper.getDrawableId(ctx, "dmeast1_" + 2);
        		this.playerCompasses[3].resId = MediaHelper.getDrawableId(ctx, "dmeast1_" + 3);
                Logger.log("以player0为基准北东南西");
                break;
            case 2:
            	this.playerCompasses[0].resId = MediaHelper.getDrawableId(ctx, "dmeast2_" + 0);
    			this.playerCompasses[1].resId = MediaHelper.getDrawableId(ctx, "dmeast2_" + 1);
    			this.playerCompasses[2].resId = MediaHelper.getDrawableId(ctx, "dmeast2_" + 2);
        		this.playerCompasses[3].resId = MediaHelper.getDrawableId(ctx, "dmeast2_" + 3);
                Logger.log("以player0为基准西北东南");
                break;
            case 3:
            	this.playerCompasses[0].resId = MediaHelper.getDrawableId(ctx, "dmeast3_" + 0);
    			this.playerCompasses[1].resId = MediaHelper.getDrawableId(ctx,  "dmeast3_" + 1);
    			this.playerCompasses[2].resId = MediaHelper.getDrawableId(ctx,  "dmeast3_" + 2);
        		this.playerCompasses[3].resId = MediaHelper.getDrawableId(ctx,  "dmeast3_" + 3);
                Logger.log("以player0为基准南西北东");
        }
        // All four direction sprites are shown before the dealer loop hides the dealer's one.
        for(index = 0; index < 4; ++index) {
			this.playerCompasses[index].visible = true;
		}
        
        // players[k].dealer becomes (myDirection - k + 4) % 4. For example, myDirection 1 gives 1,
        // 0, 3, 2.
        // deskInfo.players needs four non-null entries.
        switch(myDirection) {
            case 0:
                deskInfo.players[0].dealer = myDirection;
                deskInfo.players[1].dealer = 3;
                deskInfo.players[2].dealer = 2;
                deskInfo.players[3].dealer = 1;
                break;
            case 1:
            	deskInfo.players[0].dealer = myDirection;
                deskInfo.players[1].dealer = 0;
                deskInfo.players[2].dealer = 3;
                deskInfo.players[3].dealer = 2;
                break;
            case 2:
            	deskInfo.players[0].dealer =myDirection;
                deskInfo.players[1].dealer= 1;
                deskInfo.players[2].dealer = 0;
                deskInfo.players[3].dealer = 3;
                break;
            case 3:
            	deskInfo.players[0].dealer = myDirection;
                deskInfo.players[1].dealer = 2;
                deskInfo.players[2].dealer = 1;
                deskInfo.players[3].dealer = 0;
                break;
            // Any other myDirection leaves the players' dealer fields as they were.
            default:
        }

        for(index = 0; index < 4; ++index) {
            Logger.log("deskInfo.players[" + index + "].serverseat: " + deskInfo.players[index].dealer);
        	// The match reduces to k = (4 - dealerSeat) % 4, whatever the myDirection. For example,
        	// dealerSeat 1 gives index 3. With myDirection 0 to 3, exactly one index matches, so one
        	// marker is shown.
        	if(deskInfo.players[index].dealer == (myDirection + tmpseat) % 4) {
            	// The marker image is named by seat index, so index 3 loads zhuang3.
            	String tn = "zhuang" + index;
            	Logger.log("name: " + tn + "zhuang[" + index + "].draw: " + this.dealerMarkers[index].visible);
            	coreResId = MediaHelper.getDrawableId(ctx, tn);
            	this.dealerMarkers[index].resId = coreResId;
            	this.dealerMarkers[index].visible = true;
                // This runs only for the matching index, and since exactly one index matches, the
                // dealer seat's direction sprite ends hidden and the other three shown.
                for(int i = 0; i < 4; ++i) {
                    if(i == index) {
                    	this.playerCompasses[i].visible = false;
                    } else {
                    	this.playerCompasses[i].visible = true;
                    }
                }
            	
            }
        }
		// The visible flags are only markers for callers; Sprite.draw draws whenever the image id
		// is non-zero.
		this.background.visible = true;
	
	}
}
