/*
 * Dialog with a round progress bar and a status line, updated from text such as "30/60" that
 * setMessage turns into a percentage after a one-second delay.
 */
package com.belrero.lib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.belrero.lib.R;
import com.belrero.lib.widget.RoundProgressBar;

public class RoundProgressDialog extends Dialog {
    private RoundProgressBar roundProgressBar;
    private TextView tv_state;
    private int progress = 0;
    private Context context;

    public RoundProgressDialog(Context context) {
        super(context);
    }

    public RoundProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context=context;
    }

    protected RoundProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);

        // The views exist only after onCreate, which runs when the dialog is first shown, so the
        // dialog must be shown before setMessage's delayed task runs.
        roundProgressBar = (RoundProgressBar) findViewById(R.id
                .roundProgressBar);
        tv_state = (TextView) findViewById(R.id.tv_state);
    }

    public void setMessage(final String message) {
        // The Handler binds to the calling thread's Looper, so setMessage must be called on a
        // thread that has one, and the task later runs on that thread.
        Handler handler = new Handler();//第一步 创建一个handler实例
        handler.postDelayed(new Runnable() {//第二步 调用postDelayed方法，延迟执行

            @Override
            public void run() {
                // Text "done/total" becomes done/total*100 truncated to an int: "30/60" gives 50
                // and "1/3" gives 33. Text with no slash sets 99, and non-numeric parts make
                // parseDouble throw inside the task.
                if (message.contains("/")) {
                    String[] split = message.split("/");
                    double done = Double.parseDouble(split[0]);
                    double total = Double.parseDouble(split[1]);
                    int percent = (int) ((done / total) * 100);
                    roundProgressBar.setProgress(percent);

                } else {
                    roundProgressBar.setProgress(99);
                }
                // The raw message is appended after the fixed status prefix, so "30/60" shows as
                // the prefix followed by 30/60.
                tv_state.setText("更新中" + message);

            }
        }, 1000);//延迟1000毫秒执行

    }
}
