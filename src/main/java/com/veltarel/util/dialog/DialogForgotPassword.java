/*
 * Asks for an email address and sends a forgot-password request for it, showing the server's
 * message as a toast. showDialog builds a dialog that ignores touches outside it. The add button
 * checks the field with checkTextViewMandatory, enqueues the request and closes the dialog
 * straight away. The reply arrives later, and its message is toasted through the context stored at
 * construction.
 */
package com.veltarel.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.util.Util;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

public class DialogForgotPassword {
    private Context context;
    private Dialog mDialog;
    private TextView email;

    public DialogForgotPassword(Context context){
        this.context = context;
    }

    /**
     * The layout and listeners are set again on every call; setOnDismissListener and dismissDialog
     * need this method to have run once, because the Dialog is created here.
     */
    public void showDialog(){
        if(mDialog == null){
            mDialog = new Dialog(context);
        }

        mDialog.setContentView(R.layout.dialog_forgot_password);
        // see if we want to allow cancel from outside our dialog
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        email = mDialog.findViewById(R.id.txt_email);
        TextView cancelButton = mDialog.findViewById(R.id.cancel_btn);
        TextView addButton = mDialog.findViewById(R.id.add_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent for an empty or blank email; a toast asks for one instead. The
                // email is sent trimmed, as the check reads it.
                if(checkTextViewMandatory(email,context,"Please Enter Email Address")) {
                    final String email_text = email.getText().toString().trim();
                    AppService appService = ServiceLoader.createService(AppService.class);
                    // The API key goes out with a "Bearer " prefix, alongside the trimmed email.
                    String apikey ="Bearer " + Util.getApiKey(context);
                    Call<JsonObject> call= appService.forgotPassword(apikey,email_text);
                    call.enqueue(new DataCallback<JsonObject>(context,true) {
                        @Override
                        protected void failure(Throwable t) {
                            DialogForgotPassword.this.dismissDialog();
                        }

                        // A rejected request still shows the server's "message" when
                        // validateResponseKey finds one in the body.
                        @Override
                        protected void failure(Response<JsonObject> response) {
                            DialogForgotPassword.this.dismissDialog();
                            JsonObject object = response.body();
                            if (Util.validateResponseKey(object,"message")){
                                String message = object.get("message").getAsString();
                                Toast.makeText(DialogForgotPassword.this.context,message,Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        protected void success(Response<JsonObject> response) {
                            // Any exception while the message is read is printed and swallowed, so
                            // a malformed body shows no toast instead of ending the callback with
                            // an error.
                            try {
                                JsonObject object = response.body();
                                if (Util.validateResponseKey(object,"message")){
                                    String message = object.get("message").getAsString();
                                    Toast.makeText(DialogForgotPassword.this.context,message,Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                    }
                });

                    // Dismissal does not wait for the reply, so the toast may appear after the
                    // dialog has closed.
                    dismissDialog();
                }

            }
        });
    }

    public void dismissDialog(){
        mDialog.dismiss();
    }
    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        mDialog.setOnDismissListener(listener);
    }
    /**
     * The text is trimmed before the test, so an entry of only spaces counts as empty: it shows
     * mesage and returns false.
     */
    protected boolean checkTextViewMandatory(TextView editText,Context context,String mesage){
        String value = editText.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            Toast.makeText(context,mesage,Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }
}
