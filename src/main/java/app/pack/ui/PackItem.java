/*
 * Data for one pack cell; the adapter shows name, count and image.
 */
package app.pack.ui;

import android.graphics.Bitmap;

public final class PackItem  {	
	public short code = 0;
	public String name = "";
	public int count = 0;
	public Bitmap image = null;
}
