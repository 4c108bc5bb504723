package com.solsalio;

import android.view.View;

/** The shop's back button: closes the shop and so returns to the hall. */
final class BackClickListener implements View.OnClickListener {
    final ExchangeActivity activity;

    BackClickListener(ExchangeActivity exchangeActivity) {
        this.activity = exchangeActivity;
    }

    public final void onClick(View view) {
        this.activity.finish();
    }
}
