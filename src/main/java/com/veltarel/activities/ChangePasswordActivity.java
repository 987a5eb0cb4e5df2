/*
 * Screen for changing the user's password. changePassword() clears old errors and checks the three
 * fields in order, stopping at the first problem. Only when all are filled and the new and verify
 * values match does it call the three-argument overload. That overload sends the request with the
 * bearer API key and reads the server's "message". On a success status it shows that message and
 * closes the screen; otherwise it shows the message as an error.
 */
package com.veltarel.activities;

import android.os.Bundle;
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

import es.dmoral.toasty.Toasty;

import retrofit2.Call;
import retrofit2.Response;

public class ChangePasswordActivity extends BaseActivity {

    TextView
            txt_current_password,
            txt_new_password,
            txt_verify_password,
            txt_change_password;

    View focusView;
    /**
     * Reset at the start of every attempt and set whenever a check fails.
     */
    boolean cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        txt_new_password = findViewById(R.id.txt_new_password);
        txt_verify_password = findViewById(R.id.txt_verify_password);
        txt_current_password = findViewById(R.id.txt_current_password);
        txt_change_password = findViewById(R.id.txt_change_password);

        txt_change_password.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                changePassword();
            }
        });

    }

    public void changePassword() {
        txt_current_password.setError(null);
        txt_new_password.setError(null);
        txt_verify_password.setError(null);

        cancel = false;

        // Values are trimmed, so a field of only spaces counts as empty and "abc " matches "abc".
        String current_password = txt_current_password.getText().toString().trim();
        String new_password = txt_new_password.getText().toString().trim();
        String verify_password = txt_verify_password.getText().toString().trim();

        // Only the first failing check is reported: with all three fields empty, only the current
        // password field gets an error.
        if (TextUtils.isEmpty(current_password)) {
            txt_current_password.setError("Enter Current Password");
            focusView = txt_current_password;
            cancel = true;
        } else if (TextUtils.isEmpty(new_password)) {
            txt_new_password.setError("Enter New Password");
            focusView = txt_new_password;
            cancel = true;
        } else if (TextUtils.isEmpty(verify_password)) {
            txt_verify_password.setError("Enter Verify Password");
            focusView = txt_verify_password;
            cancel = true;
        } else if (!new_password.equals(verify_password)) {
            cancel = true;
            Toasty.error(this, "Password does not match", Toast.LENGTH_SHORT, true).show();
            focusView = txt_new_password;
        } else {
            changePassword(current_password, new_password, verify_password);
        }

    }

    public void changePassword(String current_password, String new_password, String verify_password) {
        AppService service = ServiceLoader.createService(AppService.class);
        // The API key is sent as a bearer token with all three password values.
        Call<JsonObject> mCall = service.changePassword("Bearer " + Util.getApiKey(this), current_password, new_password, verify_password);
        mCall.enqueue(new DataCallback<JsonObject>(this, true) {
            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject json = response.body();
                // The screen closes only when the status is valid and the response also has a
                // "message" key.
                if (Util.validateResponseStatus(json, ChangePasswordActivity.this)) {
                    if (Util.validateResponseKey(json, "message")) {
                        Toasty.success(ChangePasswordActivity.this, json.get("message").getAsString(), Toast.LENGTH_SHORT, true).show();
                        finish();
                    }
                } else {
                    if (Util.validateResponseKey(json, "message")) {
                        Toasty.error(ChangePasswordActivity.this, json.get("message").getAsString(), Toast.LENGTH_SHORT, true).show();
                    }
                }
            }

            @Override
            protected void failure(Throwable error) {

            }

            @Override
            protected void failure(Response<JsonObject> response) {

            }
        });

    }

}
