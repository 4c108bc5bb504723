/*
 * Draws the current time as HH:mm in 20-pixel white text at (1700, 1050), formatted fresh on every
 * draw call in the device's default time zone. release drops the paint and the text.
 */
package app.game.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.util.Logger;

import java.sql.Date;
import java.text.SimpleDateFormat;

public final class ClockView {
	private Paint paint;
	private String time = "";
	private short x;
	private short y;

	public ClockView() {
		 this.paint = new Paint();
	        this.paint.setTextSize(20.0F);
	        this.paint.setColor(Color.WHITE);
	        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	        this.x = (short)1700;
	        this.y = (short)1050;
	}

	public final void release() {
		this.paint = null;
		this.time = null;
	}

	public final void draw(Canvas canvas) {
		try {
			// A new formatter is built on each call. Any exception is logged and that frame's
			// clock is skipped.
			this.time = "";
			long currentTimeMillis = System.currentTimeMillis();
			Date myValue = new Date(currentTimeMillis);
	        SimpleDateFormat myFmt = new SimpleDateFormat("HH:mm");
	        this.time = myFmt.format(myValue);
	        canvas.drawText(this.time, this.x, this.y, this.paint);
		} catch (Exception e) {
			Logger.log("Exception in draw\tTimer err:" + e.toString());
		}
	}
}
