/*
 * A two-button confirmation dialog inflated from a library layout. Each button either calls its
 * registered DialogOnclick or, if none is set, just dismisses. Callers typically set button texts
 * and listeners, then call showDialog with the title and content.
 */
package com.belrero.lib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrero.lib.R;

/**
 * 确认对话框：标题、内容、取消和确定两个按钮。
 */
public class ComfirmDialog extends Dialog {
    Context mContext;
    TextView tvTitle, tvContent;
    Button btnCancel, btnOK;
    /**
     * Null means the OK button simply dismisses.
     */
    DialogOnclick okClick = null;
    /**
     * Null means the cancel button simply dismisses.
     */
    DialogOnclick cancelClick = null;

    public ComfirmDialog(Context context) {
        super(context, R.style.baseCustomDialog);
        mContext = context;
        // The layout is inflated with no parent and becomes the dialog's content below.
        View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.libw_dialog_comfirm, null);
        tvTitle = (TextView) viewDialog.findViewById(R.id.tvTitle);
        tvContent = (TextView) viewDialog.findViewById(R.id.tvContent);
        btnCancel = (Button) viewDialog.findViewById(R.id.btnCancel);
        btnOK = (Button) viewDialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 有监听时由监听自行关闭对话框
                if (okClick != null) {
                    okClick.PerDialogclick(ComfirmDialog.this);
                } else {
                    hideDialog();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as OK: a registered listener takes over, including dismissing the
                // dialog.
                if (cancelClick != null) {
                    cancelClick.PerDialogclick(ComfirmDialog.this);
                } else {
                    hideDialog();
                }
            }
        });
        // Touches outside do not close the dialog; the back key still can.
        this.setCanceledOnTouchOutside(false);
        this.setContentView(viewDialog);
    }

    /**
     * 标题为空时不显示标题栏。
     */
    public void showDialog(String title, String content) {
        // An empty or null title hides the title view; a later call with a title shows it again.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        tvContent.setText(content);
        this.show();
    }

    /**
     * 为空的文字保留默认的“取消”/“确定”。
     */
    public void setButtonText(String cancelText, String okText) {
        // Each text is applied independently; an empty value leaves that button's current text.
        if (!TextUtils.isEmpty(cancelText)) {
            btnCancel.setText(cancelText);
        }
        if (!TextUtils.isEmpty(okText)) {
            btnOK.setText(okText);
        }
    }

    /**
     * Either listener may be null, which restores plain dismiss for that button.
     */
    public void setperClick(DialogOnclick okClick, DialogOnclick cancelClick) {
        this.okClick = okClick;
        this.cancelClick = cancelClick;
    }

    public void hideDialog() {
        this.dismiss();
    }

    public interface DialogOnclick {
        void PerDialogclick(Dialog dialog);
    }
}
