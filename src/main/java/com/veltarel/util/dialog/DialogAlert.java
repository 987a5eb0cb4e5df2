/*
 * Shows a small dialog where the user types a threshold for one device alert, then sends that
 * value as an enabled alert. showDialog builds the view. Save checks the field and hands the value
 * to Utility.updateDeviceAlert, and callback then reports true; cancel reports false, so a
 * subclass can react. setOnDismissListener needs showDialog to have run first, because the Dialog
 * is created there.
 */
package com.veltarel.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.util.Util;
import com.veltarel.util.Utility;
import com.veltarel.util.Validation;

public class DialogAlert {
    private String textValue;
    private String unit;
    private String value;
    private Dialog mDialog;
    private TextView txt_cancel, txt_save,txt_unit,txt_heading;
    private EditText txt_edit_value;
    private String alertType;
    private int device_id;
    private Context context;
    private CompoundButton checkBox;

    /**
     * alertType is used twice: as the alert name sent to the server and, capitalized, in the
     * heading.
     */
    public DialogAlert(Context context,int device_id, String alertType, String unit){
        this.context = context;
        if(textValue != null && textValue.trim().length() > 0)
        value = textValue.split(" ")[0].trim();
        this.unit = unit;
        this.device_id = device_id;
        this.alertType = alertType;
    }


    public void showDialog(){
        if(mDialog == null){
            mDialog = new Dialog(context);
        }

        // The layout is set again on every call, so the views below are looked up afresh and their
        // listeners replaced each time the dialog is shown.
        mDialog.setContentView(R.layout.dialog_alert_value);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.show();
        mDialog.getWindow().setAttributes(lp);
        txt_unit = mDialog.findViewById(R.id.txt_unit);
        txt_unit.setText(unit);
        txt_heading = mDialog.findViewById(R.id.txt_heading);
        txt_heading.setText("Set " + Util.capitalizeAllWords(alertType) + " Threshold");
        txt_edit_value = mDialog.findViewById(R.id.txt_value);
        if(value != null)
            txt_edit_value.setText(value);
        txt_save = mDialog.findViewById(R.id.txt_save);
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = "Bearer " + Util.getApiKey(context);
                // Only a value is sent: an empty field keeps the dialog open and reports nothing.
                if(checkValidation()){
                    // Status 1 is always sent, so saving switches the alert on; the request runs
                    // in the background, and dismissal and callback(true) follow at once, before
                    // the server replies.
                    Utility.updateDeviceAlert(context,token,device_id,alertType,txt_edit_value.getText().toString(), 1);
                    dismissDialog();
                    callback(true);
                }

            }
        });
        txt_cancel = mDialog.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback(false);
                dismissDialog();
            }
        });

    }

    /**
     * Empty hook for subclasses: it gets true after a save is sent, and false after cancel, which
     * calls it before dismissing.
     */
    protected void callback(boolean complete){

    }



    private void dismissDialog(){
        mDialog.dismiss();
    }
    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        mDialog.setOnDismissListener(listener);
    }

    private boolean checkValidation(){
        return Validation.hasText(txt_edit_value);
    }


}
