/*
 * Adds a user account by logging in to a server chosen from a country spinner. Picking a country
 * changes the stored base URL and rebuilds the service loader. onClick checks the two fields and
 * calls login, and a successful reply records the login and the account together with the host
 * that answered. The base URL in force when the screen opened is kept and put back in onDestroy
 * unless an account was added, so leaving without logging in keeps the earlier server selected.
 */
package com.veltarel.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapters.CountryAdapter;
import com.veltarel.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class AddAccountActivity extends BaseActivity implements View.OnClickListener{

    Spinner credentailsDeviceSpinner;
    TextView tvUserName, tvPassword,tv_show;
    Button buttonLogin;
    private ProgressDialog dialog;
    /**
     * Captured before the spinner listener is attached. The spinner reports its first selection
     * after layout, and that callback already switches the server.
     */
    String previousBaseUrl;
    /**
     * Set only after a successful login, and decides whether onDestroy restores previousBaseUrl.
     */
    boolean accountAdded=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_account);
        previousBaseUrl=Util.getBaseUrl(this);

        credentailsDeviceSpinner = findViewById(R.id.credentailsDeviceSpinner);
        String[] country = getResources().getStringArray(R.array.country_array);
        CountryAdapter countryAdapter = new CountryAdapter(this,country,false);
        credentailsDeviceSpinner.setAdapter(countryAdapter);
        // The selected country decides which server the login goes to
        credentailsDeviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String)credentailsDeviceSpinner.getItemAtPosition(position);
                // Only these two names use "base_url"; every other entry in the country array goes
                // to "base_url_canada". setBaseUrl stores the choice and recreate rebuilds the
                // loader, so the next createService call goes to that server.
                if (selectedItem.equals("India")||selectedItem.equals("Philippines")) {
                    Util.setBaseUrl(AddAccountActivity.this, Util.getBaseURL(AddAccountActivity.this, "base_url"));
                    ServiceLoader.recreate(Util.getBaseURL(AddAccountActivity.this, "base_url"));
                }else {
                    Util.setBaseUrl(AddAccountActivity.this, Util.getBaseURL(AddAccountActivity.this, "base_url_canada"));
                    ServiceLoader.recreate(Util.getBaseURL(AddAccountActivity.this, "base_url_canada"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        tvUserName = findViewById(R.id.tv_username);
        tvPassword = findViewById(R.id.tv_password);

        buttonLogin = findViewById(R.id.btn_login);
        buttonLogin.setOnClickListener(this);
        tv_show=findViewById(R.id.tv_show);

        tv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text doubles as the state. "Show" means the password is masked, and a
                // null transformation displays it as plain text.
                if (tv_show.getText().toString().equalsIgnoreCase("show")){
                    tvPassword.setTransformationMethod(null);
                    tv_show.setText("Hide");
                }else {
                    tv_show.setText("Show");
                    tvPassword.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });


    }




    /**
     * The action, key, OTP and new-user arguments are passed straight to verifyUser, and the
     * button path sends all four as null.
     */
    private void login(String username, String password ,String action, String key,String OTPCode,String newUserID) {

        showProgress("Please wait...");
        Log.i("LoginBaseUrl>>>>>>",Util.getBaseUrl(this));
        AppService service = ServiceLoader.createService(AppService.class);
        service.verifyUser(username,password,action,key,OTPCode,newUserID, 6, Util.getAndriodId(this), "vntracker", getPackageName(), "android").enqueue(new DataCallback<JsonObject>(this, false) {
            @Override
            protected void failure(Throwable throwable) {
                hideProgress();
            }

            @Override
            protected void failure(Response<JsonObject> reponse) {
                hideProgress();
                JsonObject responseObj = reponse.body();
                if (Util.validateResponseKey(responseObj, "message")) {
                    Toast.makeText(getApplicationContext(), responseObj.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            protected void success(Response<JsonObject> reponse) {
                hideProgress();
                JsonObject responseObj = reponse.body();
                if (Util.validateResponseStatus(responseObj, getApplicationContext())) {
                    Util.createLogin(getApplicationContext());

                    String baseUrl=reponse.raw().request().url().scheme()+"://"+reponse.raw().request().url().host()+"/";
                    // The account is stored with the base URL it was created on.
                    Util.updateUserAccount(getApplicationContext(),responseObj,baseUrl,false);
                    accountAdded=true;
                    if (Util.validateResponseKey(responseObj, "message")) {
                        Toast.makeText(getApplicationContext(), responseObj.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                    // Runs after accountAdded is set, so the base URL is not restored in onDestroy.
                    finish();
                }else {
                    if (Util.validateResponseKey(responseObj, "message")) {
                        Toast.makeText(getApplicationContext(), responseObj.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * Does nothing if the dialog was never created or is already closed, so every callback path
     * can call it first without checks.
     */
    protected void hideProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void showProgress(String message) {
        // One dialog is created on first use and reused after that. It cannot be cancelled by the
        // user, so it stays up until a callback hides it.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
        }

        dialog.setMessage(message);
        dialog.show();
    }
    /**
     * Input made only of whitespace counts as empty; the message is shown as a short toast on the
     * given context.
     */
    protected boolean checkTextViewMandatory(TextView editText, Context context, String message) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void showNICSnackbar(View resView) {
        Snackbar mSnackbar = Snackbar.make(resView, "No Internet Connection", Snackbar.LENGTH_LONG);
        View snackbarView = mSnackbar.getView();
        snackbarView.setBackgroundResource(R.color.material_red_700);
        mSnackbar.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                if (Util.isConnected(this)) {
                    boolean hasUserName = checkTextViewMandatory(tvUserName, getApplicationContext(), "Please Enter Username");
                    boolean hasPassword = false;
                    // The password is checked only after the username passes, so at most one toast
                    // appears per tap.
                    if (hasUserName)
                        hasPassword = checkTextViewMandatory(tvPassword, getApplicationContext(), "Please Enter Password");
                    if (hasUserName && hasPassword) {
                        // Both values are trimmed before sending, so leading or trailing spaces in
                        // a password are not sent.
                        login(tvUserName.getText().toString().trim(),tvPassword.getText().toString().trim(),null,null,null,null);
                    }
                } else {
                    showNICSnackbar(getWindow().getDecorView().getRootView());
                }
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Restore the server in use before this screen unless an account was added
        if (!accountAdded){
            Util.setBaseUrl(this,previousBaseUrl);
            ServiceLoader.recreate(previousBaseUrl);
        }
    }
}
