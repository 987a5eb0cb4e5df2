/*
 * Screen for viewing a device's alert settings. On creation it loads the user's devices, shows the
 * first one's name, and builds a dropdown popup listing them all. It then requests that device's
 * alerts and fills the list with a DeviceAlertsAdapter. Picking another device in the popup
 * updates selectedDevice and the name and requests its alerts again. Every alerts callback
 * compares its device with selectedDevice by reference, so only the current choice can change the
 * list.
 */
package com.veltarel.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapters.DeviceAlertsAdapter;
import com.veltarel.adapters.DeviceListAdapter;
import com.veltarel.model.Alerts;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import es.dmoral.toasty.Toasty;

import retrofit2.Call;
import retrofit2.Response;

public class ConfigAlertsActivity extends BaseActivity {

    /**
     * Shared between the popup's click handler and the alerts callbacks; null until the device
     * list has loaded.
     */
    private Vehicle selectedDevice;

    private ListView listView;

    public DeviceAlertsAdapter deviceAlertsAdapter;

    TextView txt_vehicle_name;

    LinearLayout linearLayoutForDropdown;

    /**
     * Stays null until devices load, or if none are returned, so tapping the dropdown before then
     * does nothing.
     */
    PopupWindow popupDeviceWindow;

    Alerts alertList[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_alerts);

        getIntent().getExtras();
        listView = findViewById(R.id.list);

        txt_vehicle_name = findViewById(R.id.txt_vehicle_name);

        linearLayoutForDropdown = findViewById(R.id.linearLayoutForDropdown);
        linearLayoutForDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupDeviceWindow != null) {
                    // Opens below the tapped row, shifted 5 pixels to the left.
                    popupDeviceWindow.showAsDropDown(v, -5, 0);
                }
            }
        });

        getDevices();
    }

    public void getDeviceAlerts(final Vehicle device) {
        AppService service = ServiceLoader.createService(AppService.class);
        // Each request carries the bearer API key, the device id and the mobile id.
        Call<JsonObject> mCall = service.getDeviceAlerts("Bearer " + Util.getApiKey(getApplicationContext()), device.getId(), Util.getMobileId(this));
        mCall.enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {
            // Answers for a device that is no longer selected are dropped. A failure for the
            // selected one empties the list, so no alerts of another device stay under its name.
            @Override
            protected void failure(Throwable error) {
                error.getMessage();
                if (device == selectedDevice) {
                    listView.setAdapter(null);
                    Toasty.error(ConfigAlertsActivity.this, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                if (device == selectedDevice) {
                    listView.setAdapter(null);
                    Toasty.error(ConfigAlertsActivity.this, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject json = response.body();

                if (device != selectedDevice) {
                    return;
                }
                if (Util.validateResponseStatus(json, getApplicationContext())) {
                    if (Util.validateResponseKey(json, "alerts")) {
                        JsonArray alerts = json.get("alerts").getAsJsonArray();
                        updateList(alerts);
                    }
                } else {
                    // A response with a failing status is treated like an HTTP failure, so for the
                    // selected device the list is cleared and an error is shown.
                    failure(response);
                }

            }
        });
    }

    public void updateList(JsonArray alerts) {
        // The alert type names come from a string resource and are passed to the adapter with the
        // parsed alerts and the device.
        String[] alerts_type = getApplicationContext().getResources().getStringArray(R.array.alerts_type);
        alertList = Util.convert(Util.json(alerts), Alerts[].class);
        // A new adapter is built for every response, replacing the one for the previous device.
        deviceAlertsAdapter = new DeviceAlertsAdapter(ConfigAlertsActivity.this, alerts_type, alertList, selectedDevice);
        listView.setAdapter(deviceAlertsAdapter);
    }

    public void getDevices() {
        // The progress dialog is dismissed in each of the three callbacks below.
        showProgress("Please wait...");
        AppService service = ServiceLoader.createService(AppService.class);
        Call<JsonObject> mCall = service.getDevices("Bearer " + Util.getApiKey(this), "1", 0);
        mCall.enqueue(new DataCallback<JsonObject>(this, true, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                dismissProgress();
                JsonObject json = response.body();
                if (Util.validateResponseStatus(json, ConfigAlertsActivity.this)) {
                    if (Util.validateResponseKey(json, "devices")) {
                        JsonArray devices = json.get("devices").getAsJsonArray();
                        Vehicle[] deviceList = Util.convert(Util.json(devices), Vehicle[].class);
                        // With an empty or unparsed list nothing is selected, the popup stays null
                        // and no alerts are requested.
                        if (deviceList != null && deviceList.length > 0) {

                            // The first device becomes the default choice before its alerts are
                            // fetched.
                            txt_vehicle_name.setText(deviceList[0].getName());
                            selectedDevice = deviceList[0];
                            popupDeviceWindow = getPopupDeviceWindow(deviceList);
                            getDeviceAlerts(selectedDevice);
                        }
                    }
                }
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                dismissProgress();

            }

            @Override
            protected void failure(Throwable error) {
                dismissProgress();
                error.getMessage();
            }
        });
    }

    public PopupWindow getPopupDeviceWindow(final Vehicle[] devices) {
        PopupWindow popup = new PopupWindow(this);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setAdapter(new DeviceListAdapter(this, devices));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The popup's list was built with this activity as its context, so this cast
                // reaches the activity's popup field.
                ConfigAlertsActivity context = (ConfigAlertsActivity) view.getContext();
                Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                fadeIn.setDuration(10);
                view.startAnimation(fadeIn);
                // The popup is closed before the new device's alerts are requested.
                context.popupDeviceWindow.dismiss();
                // Row position i is taken as the index into the same devices array given to the
                // adapter.
                selectedDevice = devices[i];
                txt_vehicle_name.setText(devices[i].getName());
                getDeviceAlerts(selectedDevice);
            }
        });

        // Focusable so that a touch outside the popup or the back key closes it.
        popup.setFocusable(true);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(listView);
        return popup;
    }

}
