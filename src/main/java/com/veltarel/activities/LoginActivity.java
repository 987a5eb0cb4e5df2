/*
 * Signs the user in with a user name and password and chooses which server a new login goes to. On
 * creation, an already logged-in user is passed straight to Util.goToPreferences; otherwise the
 * stored base URL is applied. While nobody is logged in, the country spinner switches between two
 * server URLs. The login button checks connectivity and both fields, then calls verifyUser. A
 * successful answer records the login, stores the account with the base URL of the server that
 * answered, and opens the main start screen.
 */
package com.veltarel.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bugsnag.android.BeforeNotify;
import com.bugsnag.android.Bugsnag;
import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapters.CountryAdapter;
import com.veltarel.model.User;
import com.veltarel.util.Util;
import com.veltarel.util.dialog.DialogForgotPassword;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tvUserName,txt_legal,tv_show,tvPassword,txt_forgot;
    Button buttonLogin,fbHidebutton;
    private ProgressDialog dialog;
    Spinner credentailsDeviceSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );
        }
        setContentView(R.layout.activity_login);

        // Every error report gets the stored user's name in a "User" tab when an API key and user
        // record exist; returning true lets the report go out.
        Bugsnag.beforeNotify(new BeforeNotify() {
            @Override
            public boolean run(@NonNull final com.bugsnag.android.Error error) {
                if(Util.getApiKey(getApplicationContext())!=null) {
                    User userObject = Util.getUserObject(LoginActivity.this, Util.getApiKey(getApplicationContext()));
                    if (userObject != null) {
                        error.addToTab("User", "User Name", userObject.getName());
                    }
                }
                return true;
            }
        });

        // A logged-in user skips the form: Util.goToPreferences gets the stored "preferences"
        // object, or null when none was saved.
        if (Util.isLoggedIn(getBaseContext())){
            Log.i("LoginBaseUrl>>>>>>1",Util.getBaseUrl(LoginActivity.this));
            JsonObject accountObject = Util.readObject(JsonObject.class, LoginActivity.this, "preferences", null);
            if (accountObject != null) {
                Util.goToPreferences(LoginActivity.this,accountObject);
            }else
                Util.goToPreferences(LoginActivity.this,null);
        }else{
            // When not logged in, the URL kept under "base_url" is made current before the spinner
            // can change it.
            String url = Util.getBaseURL(LoginActivity.this,"base_url");
            Util.setBaseUrl(LoginActivity.this,url);
        }


        credentailsDeviceSpinner = findViewById(R.id.credentailsDeviceSpinner);
        credentailsDeviceSpinner.setAdapter(new CountryAdapter(LoginActivity.this, getResources().getStringArray(R.array.country_array),false));
        credentailsDeviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String value = (String) credentailsDeviceSpinner.getItemAtPosition(i);
                // India and the Philippines use the base_url values, and every other country uses
                // base_url_canada. While logged in, the spinner changes nothing, so a signed-in
                // account keeps its server.
                if (value.equals("India") || value.equals("Philippines")) {
                    if (!Util.isLoggedIn(LoginActivity.this)) {
                        String url = Util.getBaseURL(LoginActivity.this,"base_url");
                        Util.setBaseUrl(LoginActivity.this,url);
                        // ServiceLoader.recreate gets the same choice as a resource string; login
                        // later takes its service from ServiceLoader.createService.
                        ServiceLoader.recreate(getResources().getString(R.string.base_url));
                    }
                } else if (!Util.isLoggedIn(LoginActivity.this)) {
                    String url = Util.getBaseURL(LoginActivity.this,"base_url_canada");
                    Util.setBaseUrl(LoginActivity.this, url);
                    ServiceLoader.recreate(getResources().getString(R.string.base_url_canada));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        txt_forgot = findViewById(R.id.tv_forgot);
        txt_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogForgotPassword dialogForgotPassword = new DialogForgotPassword(LoginActivity.this);
                dialogForgotPassword.showDialog();
            }
        });

        tvUserName = findViewById(R.id.tv_username);

        tvPassword = findViewById(R.id.tv_password);

        tv_show = findViewById(R.id.tv_show);
        tv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label holds the state. "Show" (in any letter case) means the password is
                // masked now, so it is revealed and the label becomes "Hide"; a null
                // transformation shows plain text.
                if (tv_show.getText().toString().equalsIgnoreCase("show")){
                    tv_show.setText("Hide");
                    tvPassword.setTransformationMethod(null);
                }else {
                    tv_show.setText("Show");
                    tvPassword.setTransformationMethod(new PasswordTransformationMethod());
                }

            }
        });

        buttonLogin = findViewById(R.id.btn_login);
        buttonLogin.setOnClickListener(this);


        txt_legal = findViewById(R.id.txt_legal);

        customTextView(txt_legal);
    }

    /**
     * Shows the blocking progress dialog, then calls verifyUser with the Android id, and every
     * callback branch hides the dialog first. For a password login, uniquekey, login_id, qr_code
     * and guid are null.
     */
    private void login(String user_name, String password, String uniquekey, String login_id, String qr_code, String guid) {
        showProgress("Please wait...");

        Log.i("LoginBaseUrl>>>>>>",Util.getBaseUrl(LoginActivity.this));

        AppService service = ServiceLoader.createService(AppService.class);
        service.verifyUser(user_name, password, uniquekey, login_id, qr_code, guid, 6, Util.getAndriodId(this), "vntracker", getPackageName(), "android")
                .enqueue(new DataCallback<JsonObject>(this, false) {
                    @Override
                    protected void success(Response<JsonObject> response) {
                        hideProgress();
                        JsonObject jsonObject = response.body();
                        if (Util.validateResponseStatus(jsonObject, getApplicationContext())) {
                            Util.createLogin(getApplicationContext());
                            String base_url = response.raw().request().url().scheme() + "://" + response.raw().request().url().host() + "/";
                            Util.updateUserAccount(getApplicationContext(), jsonObject, base_url,false);
                            if (Util.validateResponseKey(jsonObject, "message"))
                                Toast.makeText(getApplicationContext(), jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();

                            Util.goToStartScreen(LoginActivity.this,"main");
                        } else {
                            if (Util.validateResponseKey(jsonObject, "message"))
                                Toast.makeText(getApplicationContext(), jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {
                        hideProgress();
                        JsonObject jsonObject = response.body();
                        if (Util.validateResponseKey(jsonObject, "message"))
                            Toast.makeText(getApplicationContext(), jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void failure(Throwable throwable) {
                        // A network failure only hides the progress dialog; no message is shown.
                        hideProgress();
                    }
                });
    }

    /**
     * Hides rather than dismisses, so showProgress can show the same dialog again.
     */
    protected void hideProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.hide();
        }
    }

    protected void showProgress(String message) {
        // The dialog is created once and reused. It is not cancelable, so back cannot close it
        // while a request runs.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Emptiness is judged on the trimmed text, so a field of only spaces counts as empty and shows
     * the message; returns true when there is text.
     */
    protected boolean checkTextViewMandatory(TextView editText, Context context, String message) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void showNICSnackbar(View rootView) {
        Snackbar snackbar = Snackbar.make(rootView, "No Internet Connection", Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundResource(R.color.material_red_700);

        snackbar.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // Connectivity is checked first. When offline, a red "No Internet Connection"
                // snackbar appears instead of the field checks.
                if (Util.isConnected(this)) {
                    boolean ok= checkTextViewMandatory(tvUserName, this.getApplicationContext(), "Please Enter Username");
                    // && stops at the first empty field, so only one message shows: with both
                    // fields blank the user sees just "Please Enter Username".
                    ok = ok && checkTextViewMandatory(tvPassword, this.getApplicationContext(), "Please Enter Password");
                    if (ok)
                        login(tvUserName.getText().toString().trim(),
                                tvPassword.getText().toString().trim(),
                                null,
                                null,
                                null,
                                null);
                } else {
                    showNICSnackbar(getWindow().getDecorView().getRootView());
                }
                break;
        }
    }

    /**
     * Builds "By logging in, you agree to our Term & Conditions & Privacy Policy" with two
     * clickable spans and a white colour span. Each clickable span opens LegalActivity with its
     * own URL resource. LinkMovementMethod is what lets the spans receive taps.
     */
    private void customTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                "By logging in, you agree to our ");
        spanTxt.append("Term & Conditions");
        // The range comes from the current length: a 32-character prefix plus 17 characters puts
        // "Term & Conditions" at 32 to 49.
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, LegalActivity.class);
                intent.putExtra("url", getResources().getString(R.string.url_legal_terms));
                startActivity(intent);
            }
        }, spanTxt.length() - "Term & Conditions".length(), spanTxt.length(), 0);
        spanTxt.append(" & ");
        spanTxt.setSpan(new ForegroundColorSpan(Color.WHITE), 51, spanTxt.length(), 0);
        spanTxt.append("Privacy Policy");
        // After " & " the text is 52 characters long, so the 14-character "Privacy Policy" spans
        // 52 to 66.
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, LegalActivity.class);
                intent.putExtra("url", getResources().getString(R.string.url_legal_privacy));
                startActivity(intent);
            }
        }, spanTxt.length() - "Privacy Policy".length(), spanTxt.length(), 0);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

}
