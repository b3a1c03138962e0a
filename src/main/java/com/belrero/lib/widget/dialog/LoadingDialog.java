/*
 * Dialog that shows a loading message; initLoading must run before setMsg, because it inflates the
 * layout and finds the text view that setMsg writes to.
 */
package com.belrero.lib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrero.lib.R;

/**
 * 自定义加载dialog
 */
public class LoadingDialog extends Dialog {
    Context mContext;
    TextView tvMsg;
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        mContext=context;
    }
    public LoadingDialog(Context context) {
        super(context);
        mContext=context;
    }
    public void initLoading(){
        View viewDialog= LayoutInflater.from(mContext).inflate(R.layout.dialog_loading,null);
        tvMsg=(TextView)viewDialog.findViewById(R.id.tvMsg);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(viewDialog);
    }
    /**
     * Null or empty text falls back to a fixed default loading message, so the view is never left
     * blank.
     */
    public void setMsg(String msg){
        if(!TextUtils.isEmpty(msg)){
            tvMsg.setText(msg);
        }else{
            tvMsg.setText("正在加载...");
        }
    }
}
