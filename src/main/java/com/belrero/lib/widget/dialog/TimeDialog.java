/*
 * Dialog with a TimePicker and OK and Cancel buttons that hands the chosen time as text to a
 * callback.
 */
package com.belrero.lib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.belrero.lib.R;

public class TimeDialog extends Dialog {
    Context mContext;
    TimePicker timePicker;
    Button btnCancel,btnOK;
    DialogOnclick dialogOkClick=null;
    public TimeDialog(Context context, DialogOnclick dialogOkClick) {
        super(context,R.style.baseCustomDialog);
        mContext=context;
        this.dialogOkClick=dialogOkClick;
        View viewDialog= LayoutInflater.from(mContext).inflate(R.layout.dialog_time,null);
        timePicker=(TimePicker)viewDialog.findViewById(R.id.timePicker);
        btnCancel=(Button) viewDialog.findViewById(R.id.btnCancel);
        btnOK=(Button) viewDialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a callback, OK passes the time but does not close the dialog; the callback
                // gets the dialog and can dismiss it. Without one, OK only closes it. The text is
                // hour:minute:00 with no zero padding, so hour 9 and minute 5 give "9:5:00".
                if (dialogOkClick != null) {
                    dialogOkClick
                            .PerDialogclick(TimeDialog.this, timePicker
                                    .getCurrentHour()+":"+timePicker
                                    .getCurrentMinute()+":00");
                }else{
                    hideDialog();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        this.setCanceledOnTouchOutside(false);
        this.setContentView(viewDialog);
    }

    public void hideDialog() {
        this.dismiss();
    }

    /**
     * Called when OK is tapped, with this dialog and the time text.
     */
    public interface DialogOnclick {
        void PerDialogclick(Dialog dialog, String value);
    }

}
