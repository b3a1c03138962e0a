package com.unionpay.mobile.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Stand-in for the UnionPay payment SDK's tip popup holder: a PopupWindow over the provider's view.
 */
public final class d {
    public interface a {
        View a();
    }

    private final PopupWindow popupWindow;

    public d(int height, a provider) {
        // built at once, so the tip's text view exists before its first show
        View content = provider.a();
        content.setMinimumHeight(height);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The popup: at least the given height, taller when the text or close icon needs it. */
    public final PopupWindow a() {
        return popupWindow;
    }

    public final void a(View anchor) {
        a().showAsDropDown(anchor);
    }
}
