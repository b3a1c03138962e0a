/*
 * Drives a resend-code button with Android's CountDownTimer: each tick disables it and shows the
 * remaining seconds, and finishing re-enables it with retry text. The caller must call start() to
 * begin.
 */
package com.belrero.lib.widget;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复为“重新获取”。
 */
public class TimeCount extends CountDownTimer {
    private Button button;

    public TimeCount(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division truncates, so 59999 ms left shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        // Re-enables the button only at the end, so the button stays disabled for the whole
        // countdown.
        button.setEnabled(true);
        button.setText("重新获取");
    }
}
