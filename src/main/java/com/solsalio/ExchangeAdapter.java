/*
 * Backs the shop grid with the catalogue held by the shared ExchangeDataManager, whose count and
 * items are read afresh on each call. Each cell is inflated from the exchange_item layout, sized
 * from dimension resources scaled by the screen factors, and filled with the item's picture, name
 * and cost line.
 */
package com.solsalio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdato.mahjong.R;
import app.config.GameConfig;

/**
 * The shop grid: one cell per catalogue item (picture, name, costs), sized by the screen scale.
 */
final class ExchangeAdapter extends BaseAdapter {
    private final ExchangeActivity activity;
    private final LayoutInflater inflater;
    private final int itemWidth;
    private final int itemHeight;

    ExchangeAdapter(ExchangeActivity exchangeActivity) {
        this.activity = exchangeActivity;
        this.inflater = LayoutInflater.from(exchangeActivity);
        // The cell size in pixels is the dimension resource times GameConfig's horizontal (width)
        // or vertical (height) scale factor.
        this.itemWidth = (int) (GameConfig.offsetX * exchangeActivity.getResources().getDimension(R.dimen.exchangeitem_width));
        this.itemHeight = (int) (GameConfig.offsetY * exchangeActivity.getResources().getDimension(R.dimen.exchangeitem_height));
    }

    public int getCount() {
        return ExchangeDataManager.getInstance(this.activity).size();
    }

    public Object getItem(int position) {
        return ExchangeDataManager.getInstance(this.activity).getItem(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.exchange_item, parent, false);
            // Layout params are set only when a cell is inflated; a recycled convertView keeps the
            // size it already has.
            convertView.setLayoutParams(new AbsListView.LayoutParams(this.itemWidth, this.itemHeight));
        }
        ExchangeItem item = ExchangeDataManager.getInstance(this.activity).getItem(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.exchange_item_img);
        TextView name = (TextView) convertView.findViewById(R.id.exchange_item_name);
        TextView cost = (TextView) convertView.findViewById(R.id.exchange_item_cost);
        // getItem yields null for a position outside the catalogue, and the cell then keeps
        // whatever it showed before.
        if (item != null) {
            image.setImageBitmap(item.image);
            name.setText(item.title);
            cost.setText(item.costText());
        }
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so these are raw pixel sizes scaled like the cell,
        // applied on every bind.
        name.setTextSize(0, 26.0f * GameConfig.offsetX);
        cost.setTextSize(0, 22.0f * GameConfig.offsetX);
        return convertView;
    }
}
