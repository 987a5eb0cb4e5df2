/*
 * Shows a fixed payment-success notice whose only button, OK, goes through select. The dialog and
 * its width are set up once, and the button's listener is set again on each showDialog.
 */
package com.veltarel.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltarel.R;

public class DialogPaymentSuccess {
    private Context context;
    private Dialog mDialog;

    public DialogPaymentSuccess(Context context){
        this.context = context;

    }

    public void showDialog(){
        if(mDialog == null){
            mDialog = new Dialog(context);

            mDialog.setContentView(R.layout.dialog_payment_success);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(mDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mDialog.getWindow().setAttributes(lp);
        }
        ((TextView) mDialog.findViewById(R.id.txt_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select("okk");
            }
        });

        mDialog.show();
    }




    /**
     * Closes the dialog by default; an override that does not call super leaves the notice on
     * screen.
     */
    protected void select(String title){
        mDialog.dismiss();

    }
}
