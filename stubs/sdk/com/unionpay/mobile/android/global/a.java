package com.unionpay.mobile.android.global;

/**
 * Stand-in for the UnionPay payment SDK's layout constants: c_3 is a margin in px.
 */
public final class a {
    public static int c_3 = 10;
}
