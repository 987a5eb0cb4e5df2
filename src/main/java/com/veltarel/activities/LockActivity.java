/*
 * Lets the user block or unblock a vehicle's engine with a switch, behind a password check.
 * Flipping the switch opens a password dialog. OK re-verifies the stored user's name and the typed
 * password with verifyUser, and on success smscommand sends "fuel_off" or "fuel_on" for the
 * vehicle from the launching intent. Cancel, back, a rejected password, a blank SIM number, a
 * rejected command and any failed call each end in revertSwitch, so the switch again shows the
 * state it had before the flip.
 */
package com.veltarel.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.model.User;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.google.gson.JsonObject;

import es.dmoral.toasty.Toasty;

import retrofit2.Response;

public class LockActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    Switch engine_access_switch;

    /**
     * Set to 1 or 0 by onCheckedChanged, matching the value passed to setAlertDialog.
     */
    int LockType;

    /**
     * The vehicle passed as the "device" parcelable extra; its id, SIM number and blocked flag
     * drive the switch and the command.
     */
    private Vehicle device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        // getExtras() must be non-null, so the activity has to be started with a "device" extra.
        device = getIntent().getExtras().getParcelable("device");

        engine_access_switch = findViewById(R.id.engine_access_switch);
        // A blocked value of 1 shows the switch on; any other value shows it off.
        engine_access_switch.setChecked(device.getBlocked() == 1);
        // The listener is attached only after the initial setChecked, so setting the stored state
        // does not open the password dialog.
        engine_access_switch.setOnCheckedChangeListener(this);
    }

    /**
     * typeLock passes unchanged to confirmUser: 1 when the switch was turned on, 0 when it was
     * turned off.
     */
    public void setAlertDialog(int typeLock) {
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_password, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final TextView txt_password = mView.findViewById(R.id.txt_password);
        TextView ok_btn = mView.findViewById(R.id.txt_ok);
        TextView cancel_btn = mView.findViewById(R.id.txt_cancel);

        alert.setView(mView);

        final AlertDialog alertDialog = alert.create();
        // Back or a tap outside closes the dialog as cancel does, so the switch goes back too.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                revertSwitch();
            }
        });
        // The OK and cancel controls live in the custom view rather than the builder's buttons, so
        // each listener closes the dialog itself.
        alertDialog.show();
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the check rejects the password field, the dialog stays open and the switch
                // keeps its flipped position until OK succeeds or the user cancels.
                if (Util.checkTextViewMandatory(txt_password, getApplicationContext(), "Please Enter Password")) {
                    alertDialog.dismiss();
                    // The user name comes from the stored user record found by the API key, not
                    // from anything typed in this dialog.
                    User userObject = Util.getUserObject(LockActivity.this, Util.getApiKey(getApplicationContext()));
                    if (userObject != null) {
                        confirmUser(userObject.getUser_name(), txt_password.getText().toString(), typeLock);
                    }
                }
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                revertSwitch();
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Re-authenticates before any command is sent. The empty strings fill the credential fields
     * that a password check does not use.
     */
    private void confirmUser(String user_name, String password, int typeLock){
        AppService service = ServiceLoader.createService(AppService.class);
        service.verifyUser(user_name, password, "", "", "", "", 6, Util.getMobileId(this), "vntracker", getPackageName(), "android")
                .enqueue(new DataCallback<JsonObject>(LockActivity.this, false) {
                    @Override
                    protected void success(Response<JsonObject> response) {
                        if (Util.validateResponseStatus(response.body(), getApplicationContext())) {
                            // The command is only attempted when the vehicle has a non-blank SIM
                            // number; otherwise the user sees "Command not sent" and the switch goes
                            // back.
                            if (device.getSim_number() != null && device.getSim_number().trim().length() > 0) {
                                // Example: the switch was off (blocked 0) and the user turns it
                                // on. onCheckedChanged passes 1, so after a valid password
                                // "fuel_off" goes out; turning it off again sends "fuel_on".
                                if (typeLock == 1) {
                                    smscommand(LockActivity.this, device.getId(), "fuel_off");
                                } else if (typeLock == 0) {
                                    smscommand(LockActivity.this, device.getId(), "fuel_on");
                                }
                            } else {
                                Toast.makeText(getBaseContext(), "Command not sent", Toast.LENGTH_SHORT).show();
                                revertSwitch();
                            }
                        } else {
                            // A wrong password: the server's message, and the switch goes back.
                            if (Util.validateResponseKey(response.body(), "message"))
                                Toast.makeText(getBaseContext(), response.body().get("message").getAsString(), Toast.LENGTH_SHORT).show();
                            revertSwitch();
                        }

                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {
                        Toasty.error(LockActivity.this, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                        revertSwitch();
                    }

                    @Override
                    protected void failure(Throwable throwable) {
                        Toasty.error(LockActivity.this, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                        revertSwitch();
                    }
                });
    }

    /**
     * Sends the named command for the vehicle id, with the stored API key as a Bearer token and
     * the mobile id. Only a rejected status or a failed call reverts the switch, so after an
     * accepted response it stays at its new position.
     */
    public void smscommand(Context context, int id, String cmd) {

        AppService service = ServiceLoader.createService(AppService.class);
        service.command("Bearer " + Util.getApiKey(context), id, cmd, Util.getMobileId(context)).enqueue(new DataCallback<JsonObject>(context, true, false) {
            @Override
            protected void success(Response<JsonObject> response) {

                JsonObject jsonObject = response.body();
                if (Util.validateResponseStatus(jsonObject, LockActivity.this)) {
                    // A send_sms value of 1 gives a plain toast; any other or missing value gives
                    // a Toasty success toast. Each uses the server's message when one is present
                    // and a fixed text otherwise.
                    if (Util.validateResponseKey(jsonObject, "send_sms") && jsonObject.get("send_sms").getAsInt() == 1) {
                        if (Util.validateResponseKey(jsonObject, "message"))
                            Toast.makeText(getBaseContext(), jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getBaseContext(), "Command sent.", Toast.LENGTH_SHORT).show();
                    } else if (Util.validateResponseKey(jsonObject, "message"))
                        Toasty.success(LockActivity.this, jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT, true).show();
                    else
                        Toasty.success(LockActivity.this, "Command Sent.", Toast.LENGTH_SHORT, true).show();
                } else {
                    Toasty.error(LockActivity.this, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                    revertSwitch();
                }
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                Toasty.error(LockActivity.this, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                revertSwitch();
            }

            @Override
            protected void failure(Throwable throwable) {
                Toasty.error(LockActivity.this, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                revertSwitch();
            }
        });

    }

    /**
     * Puts the switch back where it was before the flip whose command was not applied. The
     * listener is detached meanwhile; otherwise setChecked would fire onCheckedChanged and open a
     * second dialog.
     */
    private void revertSwitch() {
        engine_access_switch.setOnCheckedChangeListener(null);
        engine_access_switch.setChecked(!engine_access_switch.isChecked());
        engine_access_switch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The new checked state maps to the command type: on gives 1, off gives 0.
        if (checked) {
            LockType = 1;
            setAlertDialog(1);
        } else {
            LockType = 0;
            setAlertDialog(0);
        }

    }


}
