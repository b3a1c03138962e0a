package com.unionpay.mobile.android.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for the UnionPay payment SDK's drawable loader: only the tip close icon (id 1000) is known,
 * drawn as a plain grey square.
 */
public final class c {
    private static final int CLOSE_ICON = 1000;
    private static c instance;

    private c() {
    }

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    public final Drawable a(int id) {
        if (id != CLOSE_ICON) {
            return null;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFF9E9E9E);
        return drawable;
    }
}
