/*
 * Loads a background bitmap and two screen positions, one for the time label and one for the
 * number, from resources at construction; callers set visible and digit.
 */
package app.table;

import android.content.res.Resources;
import android.graphics.Bitmap;

import app.log.MediaHelper;

import com.ixdato.mahjong.R;

public final class TimeDisplay {
  public short timeLeft;
  public short timeTop;
  public short numLeft;
  public short numTop;
  public boolean visible;
  public Bitmap background;
  public byte digit;

  public TimeDisplay(Resources resources) {
    background = MediaHelper.decodeBitmap(
        resources, R.drawable.showtime_bg);
    timeLeft = (short) resources.getDimension(R.dimen.jjc_show_time_left);
    timeTop = (short) resources.getDimension(R.dimen.jjc_show_time_top);
    numLeft = (short) resources.getDimension(R.dimen.jjc_show_num_left);
    numTop = (short) resources.getDimension(R.dimen.jjc_show_num_top);
  }
}
