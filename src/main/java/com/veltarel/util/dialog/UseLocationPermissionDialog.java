/*
 * Shows a dialog asking to turn on location use, which stays open when the user touches outside
 * it. Cancel stores today's date under the key "previousdate" and closes the dialog. Turn on calls
 * turnOn, which does nothing here and is left for a subclass to override, and then closes. The
 * Dialog is created lazily and reused.
 */
package com.veltarel.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UseLocationPermissionDialog {
    private Dialog mDialog;
    private Context context;
    Date date;

    public UseLocationPermissionDialog(Context context) {
        this.context = context;
    }

    protected void turnOn(){

    }

    public void showDialog() {
        // Formatting and then parsing back with a day-only pattern drops the time of day, so date
        // holds today at midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = sdf.parse(sdf.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (mDialog == null) {
            mDialog = new Dialog(context);
        }
        mDialog.setContentView(R.layout.dialog_user_location_permission);

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();


        TextView txt_cancel = mDialog.findViewById(R.id.txt_cancel);
        TextView txt_turn_on = mDialog.findViewById(R.id.txt_turn_on);

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date is written as a yyyy-MM-dd string. Only the cancel path writes it;
                // choosing turn on stores nothing.
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                Util.writeString(context, "previousdate", today);
                dismissDialog();
            }
        });

        txt_turn_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                turnOn();
                dismissDialog();
            }
        });

    }

    public void dismissDialog() {
        mDialog.dismiss();
    }


    /**
     * Creating the dialog here lets the listener be attached before showDialog, which reuses this
     * Dialog.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (mDialog == null) {
            mDialog = new Dialog(context);
        }
        mDialog.setOnDismissListener(listener);
    }

}
