/*
 * Shows a fixed notice with Cancel and OK buttons. The dialog is built once, but both click
 * listeners are set again on each showDialog. Cancel just closes the dialog, and OK goes through
 * select.
 */
package com.veltarel.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltarel.R;

public class DialogNotPlan {
    private Context context;
    private Dialog mDialog;

    public DialogNotPlan(Context context){
        this.context = context;

    }

    public void showDialog(){
        if(mDialog == null){
            mDialog = new Dialog(context);

            mDialog.setContentView(R.layout.dialog_not_plan);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(mDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mDialog.getWindow().setAttributes(lp);
        }
        ((TextView) mDialog.findViewById(R.id.txt_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        ((TextView) mDialog.findViewById(R.id.txt_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "okk" string is passed as is and is not read by the default select.
                select("okk");
            }
        });

        mDialog.show();
    }




    /**
     * The default OK action closes the dialog; an override that neither calls super nor dismisses
     * leaves it open.
     */
    protected void select(String title){
        mDialog.dismiss();

    }
}
