/*
 * Shows the address given at construction in a cancellable dialog with a close icon. The Dialog is
 * created on the first showDialog call and reused after that, while its layout and close handler
 * are set again on every call. It is shown only while the activity is not finishing.
 */
package com.veltarel.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarel.R;

public class DialogFineTuneAddress {

    private Activity activity;
    private Dialog mDialog;
    ImageView image_close;
    private String address = "";

    public DialogFineTuneAddress(Activity context, String address) {
        this.activity = context;
        this.address=address;
    }

    public void showDialog() {

        if (mDialog == null) {
            mDialog = new Dialog(activity, R.style.CustomDialogTheme);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
        }
        mDialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogTheme;

        mDialog.setContentView(R.layout.dialog_find_tune_address);
        image_close = mDialog.findViewById(R.id.image_close);
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        if (!activity.isFinishing()) {
            mDialog.show();
        }

        TextView txt_address = mDialog.findViewById(R.id.txt_address);

          // A null, empty or whitespace-only address shows the fixed text Address Not Found
          // instead.
          if(address!=null && address.trim().length()>0)
          {
              txt_address.setText(address);
          }
          else
          {
              txt_address.setText("Address Not Found");
          }


    }

    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }


}
