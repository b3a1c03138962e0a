/*
 * A date-picker dialog inflated from a layout with OK and cancel buttons. OK formats the picker's
 * date and passes it with the dialog to the listener given at construction. Cancel, or OK with no
 * listener, only dismisses.
 */
package com.belrero.lib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.belrero.lib.R;

import java.util.Locale;

/**
 * 日期选择对话框，确定时把“yyyy-MM-dd”交给监听。
 */
public class DateDialog extends Dialog {
    Context mContext;
    DatePicker datePicker;
    Button btnCancel, btnOK;
    /**
     * Set only by the constructor.
     */
    DialogOnclick dialogOkClick = null;

    /**
     * The listener may be null; OK then just dismisses the dialog.
     */
    public DateDialog(Context context, DialogOnclick dialogOkClick) {
        super(context, R.style.baseCustomDialog);
        mContext = context;
        this.dialogOkClick = dialogOkClick;
        View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_date, null);
        datePicker = (DatePicker) viewDialog.findViewById(R.id.datePicker);
        btnCancel = (Button) viewDialog.findViewById(R.id.btnCancel);
        btnOK = (Button) viewDialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogOkClick != null) {
                    // DatePicker months are zero-based, hence +1, so month 0 becomes "01".
                    // Locale.US keeps ASCII digits, and the listener is left to dismiss the
                    // dialog.
                    dialogOkClick.PerDialogclick(DateDialog.this, String.format(Locale.US, "%04d-%02d-%02d",
                            datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                } else {
                    hideDialog();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel never calls the listener.
                hideDialog();
            }
        });
        // Touches outside are ignored, so the dialog closes only through its buttons or the back
        // key.
        this.setCanceledOnTouchOutside(false);
        this.setContentView(viewDialog);
    }

    public void hideDialog() {
        this.dismiss();
    }

    /**
     * Receives this dialog and the chosen date as "yyyy-MM-dd".
     */
    public interface DialogOnclick {
        void PerDialogclick(Dialog dialog, String value);
    }
}
