package com.unionpay.mobile.android.ui;

import android.view.View;

/**
 * Stand-in for the UnionPay payment SDK's tip close handler: a click dismisses the tip's popup.
 */
final class c implements View.OnClickListener {
    private final TipPopup owner;

    c(TipPopup owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.popup.a().dismiss();
    }
}
