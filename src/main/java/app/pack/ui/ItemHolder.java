/*
 * Holds the icon and count views of one inflated pack cell, plus its adapter.
 */
package app.pack.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemHolder {
    public ItemHolder(PackListAdapter adapter) {
    	this.adapter = adapter;
    }

    final PackListAdapter adapter;

    public ImageView icon;
    public TextView num;
}
