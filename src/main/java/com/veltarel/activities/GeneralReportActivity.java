/*
 * Shows summary trip figures for one vehicle over a chosen date range: route length, top speed,
 * stop duration and drive duration. onCreate reads the vehicle array from the intent, selects the
 * first vehicle, builds the vehicle dropdown and requests history for today straight away.
 * Choosing a range in DialogDateSelection stores it in the activity fields and refetches. Choosing
 * a vehicle from the popup refetches with the stored range. getHistory sends the request, and its
 * callback either fills the figure views or resets them to "-" and shows a toast.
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
import com.veltarel.adapters.DeviceListAdapter;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.veltarel.util.dialog.DialogDateSelection;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

public class GeneralReportActivity extends BaseActivity {

    private SimpleDateFormat dateFormat;
    Vehicle[] devices;
    PopupWindow popupWindowDevice;
    LinearLayout linearLayoutForDropdown, linearDateSelect;
    Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat serverDateFormat;
    /**
     * The current range as yyyy-MM-dd strings. Only the date dialog's callback writes them;
     * getHistory reads its arguments and leaves these fields alone.
     */
    String from_history_date;
    String to_history_date;
    TextView txt_vehicle_name, txt_toolbar_date;
    /**
     * Stays null unless onCreate finds a vehicle; getHistory returns early while it is null.
     */
    Vehicle selectedDevice;
    /**
     * The views looked up in onCreate show the server's values as strings, without reformatting.
     */
    TextView top_speed, move_duration, stop_duration, route_length, min_stop_duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_report);

        dateFormat = new SimpleDateFormat("MMM dd");
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        txt_vehicle_name = findViewById(R.id.txt_vehicle_name);
        linearDateSelect = findViewById(R.id.linearDateSelect);
        txt_toolbar_date = findViewById(R.id.txt_toolbar_date);

        // Cleared to midnight so that only today's date matters; both range ends start as today.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        route_length = findViewById(R.id.txt_route_length);
        top_speed = findViewById(R.id.txt_top_speed);
        move_duration = findViewById(R.id.txt_move_duration);
        stop_duration = findViewById(R.id.txt_stop_duration);

        // getExtras() is dereferenced directly, so the starting intent must carry extras
        // containing a devices array.
        devices = Vehicle.toObjects(getIntent().getExtras().getParcelableArray("devices"));

        from_history_date = serverDateFormat.format(calendar.getTime());
        to_history_date = serverDateFormat.format(calendar.getTime());
        txt_toolbar_date.setText(Util.formatDate(from_history_date, "yyyy-MM-dd", "MMM dd") + " - " + Util.formatDate(to_history_date, "yyyy-MM-dd", "MMM dd"));

        linearDateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These locals shadow the fields so the dialog opens on the current range. The
                // selectDate callback writes back through GeneralReportActivity.this so the fields
                // themselves change.
                String from_history_date = GeneralReportActivity.this.from_history_date;
                String to_history_date = GeneralReportActivity.this.to_history_date;

                DialogDateSelection dialogDateSelection = new DialogDateSelection(GeneralReportActivity.this, from_history_date, to_history_date) {
                    @Override
                    protected void selectDate(String from, String to) {
                        // The new range is stored before the refetch, so a later vehicle change
                        // reuses it.
                        GeneralReportActivity.this.from_history_date = from;
                        GeneralReportActivity.this.to_history_date = to;
                        txt_toolbar_date.setText(Util.formatDate(from, "yyyy-MM-dd", "MMM dd") + " - " + Util.formatDate(to, "yyyy-MM-dd", "MMM dd"));
                        getHistory(from, to);
                    }
                };
                dialogDateSelection.showDialog();
            }
        });


        linearLayoutForDropdown = findViewById(R.id.linearLayoutForDropdown);

        linearLayoutForDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popupWindowDevice is assigned further down in onCreate, and a tap can only be
                // handled after onCreate returns, so it is set by then.
                popupWindowDevice.showAsDropDown(view, -5, 0);
            }
        });
        // selectedDevice must be set before getHistory runs, because the request reads its id;
        // with no devices nothing is requested.
        if (devices != null && devices.length > 0) {
            txt_vehicle_name.setText(devices[0].getName());
            selectedDevice = devices[0];
        }
        // Built after devices is read so the adapter receives the array.
        popupWindowDevice = popupWindowDevice();

        // The first request is made here rather than in onResume, so returning to this screen does
        // not refresh the figures.
        getHistory(from_history_date, to_history_date);
    }

    /**
     * Sends the history request for selectedDevice, widening fromDate to 00:00:00 and toDate to
     * 23:59:59; the same date at both ends therefore covers one full day. Returns early when no
     * vehicle is selected.
     */
    public void getHistory(String fromDate, String toDate) {
        if (selectedDevice == null) {
            return;
        }
        // These locals shadow the fields with the time-suffixed values, while the fields keep
        // their plain dates.
        String from_history_date = fromDate + " 00:00:00";
        String to_history_date = toDate + " 23:59:59";

        Util.showProgress(this, "Please wait...");
        AppService appService = ServiceLoader.createService(AppService.class);
        // The fourth argument is the fixed string "0", and the last is the device id returned by
        // Util.getAndriodId.
        Call<JsonObject> call = appService.getHistory("Bearer " + Util.getApiKey(this),
                selectedDevice.getId(),
                from_history_date,
                to_history_date,
                "0",
                Util.getAndriodId(this));
        call.enqueue(new DataCallback<JsonObject>(this, true, false) {
            @Override
            protected void failure(Throwable t) {
                Util.dismissProgress();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                // An error response can still carry a JSON body. Its message is shown if present;
                // otherwise a generic notice is toasted.
                Util.dismissProgress();
                JsonObject jsonObject = response.body();
                if (jsonObject != null && !jsonObject.isJsonNull() && Util.validateResponseKey(jsonObject, "message")) {
                    Toast.makeText(GeneralReportActivity.this.getApplicationContext(), jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GeneralReportActivity.this, "History not available", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void success(Response<JsonObject> response) {
                Util.dismissProgress();
                JsonObject responseJson = response.body();
                // A status of 0 in a successful response means no history. A toast is shown, and
                // the figures go back to "-" as the layout starts them.
                if (Util.validateResponseKey(responseJson, "status") && responseJson.get("status").getAsInt() == 0) {
                    route_length.setText("-");
                    top_speed.setText("-");
                    stop_duration.setText("-");
                    move_duration.setText("-");
                    if (responseJson != null && !responseJson.isJsonNull() && Util.validateResponseKey(responseJson, "message")) {
                        Toast.makeText(GeneralReportActivity.this.getApplicationContext(), responseJson.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GeneralReportActivity.this.getApplicationContext(), "History not available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Each figure is written only when its key is present, so a missing key leaves
                    // that view's current text unchanged.
                    if (Util.validateResponseKey(responseJson, "route_length")) {
                        route_length.setText(responseJson.get("route_length").getAsString());
                    }
                    if (Util.validateResponseKey(responseJson, "top_speed")) {
                        top_speed.setText(responseJson.get("top_speed").getAsString());
                    }
                    if (Util.validateResponseKey(responseJson, "stops_duration")) {
                        stop_duration.setText(responseJson.get("stops_duration").getAsString());
                    }
                    if (Util.validateResponseKey(responseJson, "drives_duration")) {
                        move_duration.setText(responseJson.get("drives_duration").getAsString());
                    }
                }
            }
        });

    }

    public PopupWindow popupWindowDevice() {

        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);
        final ListView listViewVehicle = new ListView(this);
        listViewVehicle.setDivider(null);
        listViewVehicle.setAdapter(new DeviceListAdapter(this, devices));

        listViewVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because the list view was created with this activity as its
                // context.
                GeneralReportActivity activity = ((GeneralReportActivity) view.getContext());
                final Animation anim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                anim.setDuration(10);
                view.startAnimation(anim);
                activity.popupWindowDevice.dismiss();
                // position indexes devices directly because the adapter was built from the same
                // array.
                selectedDevice = devices[position];
                txt_vehicle_name.setText(devices[position].getName());
                getHistory(from_history_date, to_history_date);
            }
        });

        // set the list view as pop up window content
        popupWindow.setFocusable(true);
        // The popup is full width, with its height fitted to the list.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listViewVehicle);

        // Because the popup is focusable and has a background drawable, touching outside it
        // dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        return popupWindow;
    }

}
