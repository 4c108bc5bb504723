package com.solsalio;

import android.graphics.Bitmap;

/**
 * One prize of the exchange catalogue: its product id (sent to the exchange service), its name, the
 * form the popup shows for it (1 phone twice, 2 and 3 phone/address/ID/name, 4 nothing) and its costs,
 * each a resource name ("翡翠", "10手机充值卡", ...) with a count.
 */
final class ExchangeItem {
    private int id = -1;
    String title = "";
    int form = 4;
    Bitmap image = null;
    private final String[] names;
    private final int[] counts;

    ExchangeItem(int id, String title, int form, String[] names, int[] counts) {
        this.id = id;
        this.title = title;
        this.form = form;
        this.names = names;
        this.counts = counts;
    }

    public int getId() {
        return this.id;
    }

    public int getSize() {
        return this.names.length;
    }

    public String getName(int i) {
        return this.names[i];
    }

    public int getCount(int i) {
        return this.counts[i];
    }

    /** The costs as one line, e.g. "10手机充值卡 x4  翡翠 x500". */
    String costText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.names.length; i++) {
            if (i > 0) {
                sb.append("  ");
            }
            sb.append(this.names[i]).append(" x").append(this.counts[i]);
        }
        return sb.toString();
    }
}
