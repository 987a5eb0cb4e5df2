/*
 * Shows the points of interest for one vehicle at a time, each with its geofence entry and exit
 * settings, and lets the user switch vehicles from a drop-down popup. onCreate prepares the list
 * and the drop-down trigger, then getDevices loads the vehicles, makes the first one
 * selectedDevice, builds the popup and calls getPOI. getPOI fetches that vehicle's points,
 * reorders them with sortingData and installs a DeviceGeofenceAdapter whose checkbox callbacks go
 * to the static saveGeofence and removeGeofencePoi. Those send the change to the server and, on
 * failure, cast the context back to this activity and call getPOI to reload the rows.
 */
package com.veltarel.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapters.DeviceGeofenceAdapter;
import com.veltarel.adapters.DeviceListAdapter;
import com.veltarel.model.PointOfInterest;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.dmoral.toasty.Toasty;

import retrofit2.Response;

public class DeviceGeofenceListActivity extends BaseActivity {
    LinearLayout linearLayoutForDropdown;
    TextView txt_vehicle_name;
    /**
     * Holds the last fetched and sorted array; the adapter's list is a view over it, so
     * reassigning it does not change rows already shown.
     */
    PointOfInterest[] pointsOfInterest;
    /**
     * Stays null until getDevices receives at least one device.
     */
    PopupWindow popupDeviceWindow;
    /**
     * getPOI dereferences this, so it must be set first; getDevices and the popup's item click set
     * it before each call.
     */
    private Vehicle selectedDevice;
    public DeviceGeofenceAdapter deviceGeofenceAdapter;
    public RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_geofence_list);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // Tells the RecyclerView that adapter content changes do not change its own size, so it
        // can skip some layout passes.
        recyclerView.setHasFixedSize(true);


        txt_vehicle_name = findViewById(R.id.txt_vehicle_name);
        linearLayoutForDropdown = findViewById(R.id.linearLayoutForDropdown);

        linearLayoutForDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Before the device list arrives, or when it came back empty, there is no window
                // and a tap does nothing.
                if (popupDeviceWindow != null) {
                    popupDeviceWindow.showAsDropDown(v, -5, 0);
                }
            }
        });


        // Points are not loaded here directly; getDevices calls getPOI once a vehicle has been
        // selected.
        getDevices();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void getPOI(){

        AppService service = ServiceLoader.createService(AppService.class);
        // Both failure callbacks are empty, so a failed reload leaves the rows from the previous
        // vehicle on screen.
        service.getgeofencePOI("Bearer " + Util.getApiKey(DeviceGeofenceListActivity.this),selectedDevice.getId() ).enqueue(new DataCallback<JsonObject>(this, true,false ) {


            @Override
            protected void failure(Throwable exception) {

            }

            @Override
            protected void failure(Response<JsonObject> response) {


            }

            @Override
            protected void success(final Response<JsonObject> response) {
                JsonObject body = response.body();

                // The body must pass the status check and contain the key; otherwise the current
                // adapter and rows are kept.
                if (Util.validateResponseStatus(body,DeviceGeofenceListActivity.this) && Util.validateResponseKey(body, "point_of_interests")) {
                    JsonArray jsonArray = body.get("point_of_interests").getAsJsonArray();

                    pointsOfInterest = Util.convert(Util.json(jsonArray), PointOfInterest[].class);
                    pointsOfInterest = sortingData(pointsOfInterest);
                    // An empty result replaces the adapter too, so no rows of another vehicle
                    // stay.
                    if (pointsOfInterest != null) {
                        // Arrays.asList returns a fixed-size list backed by pointsOfInterest, so the
                        // adapter cannot add or remove rows in it.
                        deviceGeofenceAdapter = new DeviceGeofenceAdapter(DeviceGeofenceListActivity.this,selectedDevice.getId(), Arrays.asList(pointsOfInterest)) {
                            // Each checkbox change is forwarded with this activity as the context,
                            // which the static method's failure path later casts back to reload
                            // the list.
                            @Override
                            protected void onCheckBoxRowClicked(int  geofIn, int geofOut, int deviceId, int poiId) {
                                saveGeofence(DeviceGeofenceListActivity.this, geofIn, geofOut, deviceId, poiId);
                            }

                            @Override
                            protected void removeGeofence(int  poiId, int deviceId, int geofIn, int geofOut, int geofenceId) {
                                removeGeofencePoi(DeviceGeofenceListActivity.this, poiId, deviceId, geofIn, geofOut, geofenceId);
                            }
                        };
                        recyclerView.setAdapter(deviceGeofenceAdapter);
                        deviceGeofenceAdapter.notifyDataSetChanged();
                    }

                }


            }
        });
    }

    /**
     * Stable two-pass ordering: rows with in or out set to 1 come first, then rows with both at 0
     * or with no geofence, each group in server order. Example: A(in 1, out 0), B(no geofence),
     * C(0, 0), D(0, 1) becomes A, D, B, C. A row whose flags match neither test, such as in 2 and
     * out 0, is added by neither pass.
     */
    private PointOfInterest[] sortingData(PointOfInterest[] array) {
        List<PointOfInterest> list = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            PointOfInterest.Geofence geofence = array[i].getGeofence();
            if (geofence != null) {
                if (geofence.getIn() == 1 || geofence.getOut() == 1) {
                    list.add(array[i]);
                }
            }
        }
        for (int i = 0; i < array.length; i++) {
            PointOfInterest.Geofence geofence = array[i].getGeofence();
            if (geofence != null) {
                if (geofence.getIn() == 0 && geofence.getOut() == 0) {
                    list.add(array[i]);
                }
            } else {
                list.add(array[i]);
            }

        }


        // toArray fills this presized array and returns it, so the result has exactly list.size()
        // entries.
        PointOfInterest[] sorted = new PointOfInterest[list.size()];
        sorted = list.toArray(sorted);

        return sorted;

    }

    /**
     * Static and context-based so the adapter's checkbox callback can call it. On success the
     * server's message is shown as a toast; on a failure the user is told and the rows are
     * reloaded from the server.
     */
    public static void saveGeofence(final Context context, final int  geofIn, int geofOut, int deviceId, int poiId) {

        AppService service = ServiceLoader.createService(AppService.class);
        // The request takes deviceId and poiId before the in and out flags, an order that differs
        // from this method's own parameters.
        service.saveGeofence("Bearer " + Util.getApiKey(context), deviceId, poiId, geofIn, geofOut).enqueue(new DataCallback<JsonObject>(context, true,false ) {

            @Override
            protected void failure(Throwable exception) {
                // Reloading needs the context to be a DeviceGeofenceListActivity; any other
                // context makes the cast throw.
                Toasty.error(context, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                ((DeviceGeofenceListActivity) context).getPOI();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                Toasty.error(context, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                ((DeviceGeofenceListActivity) context).getPOI();
            }

            @Override
            protected void success(final Response<JsonObject> response) {
                final JsonObject body = response.body();

                // The server's message is shown whether the save changed anything or not; it is
                // also logged under the tag "already".
                if (Util.validateResponseStatus(body,context) && Util.validateResponseKey(body, "message")) {
                   Log.e("already", body.get("message").getAsString());
                   Toast.makeText(context,body.get("message").getAsString(),Toast.LENGTH_SHORT).show();
                } else if (!Util.validateResponseStatus(body, context)) {
                    failure(response);
                }


            }
        });
    }

    /**
     * Mirrors saveGeofence for clearing a geofence. It sends the flags first, then poiId, deviceId
     * and geofenceId, and it handles success and failure the same way.
     */
    public static void removeGeofencePoi(final Context context, int poiId, int deviceId, int geofIn, int geofOut, int geofenceId) {

        AppService service = ServiceLoader.createService(AppService.class);
        service.removeGeofence("Bearer " + Util.getApiKey(context), geofIn, geofOut, poiId, deviceId,geofenceId).enqueue(new DataCallback<JsonObject>(context, true,false ) {

            @Override
            protected void failure(Throwable exception) {
                Toasty.error(context, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                ((DeviceGeofenceListActivity) context).getPOI();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                Toasty.error(context, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                ((DeviceGeofenceListActivity) context).getPOI();

            }

            @Override
            protected void success(final Response<JsonObject> response) {
                final JsonObject body = response.body();

                if (Util.validateResponseStatus(body,context) && Util.validateResponseKey(body, "message")) {
                    Log.e("already", body.get("message").getAsString());
                    Toast.makeText(context,body.get("message").getAsString(),Toast.LENGTH_SHORT).show();
                } else if (!Util.validateResponseStatus(body, context)) {
                    failure(response);
                }


            }
        });
    }

    public void getDevices() {
        // The progress dialog opened here is dismissed in each of the three callbacks.
        showProgress("Please wait...");
        AppService service = ServiceLoader.createService(AppService.class);
        service.getDevices("Bearer " + Util.getApiKey(this), "1", 0).enqueue(new DataCallback<JsonObject>(this, true,false ) {

            @Override
            protected void failure(Throwable exception) {
                dismissProgress();

            }

            @Override
            protected void failure(Response<JsonObject> response) {
                dismissProgress();
            }

            @Override
            protected void success(final Response<JsonObject> response) {
                dismissProgress();
                JsonObject body = response.body();
                if (Util.validateResponseStatus(body,DeviceGeofenceListActivity.this) && Util.validateResponseKey(body, "devices")) {
                   JsonArray   jsonArray = body.get("devices").getAsJsonArray();

                    final Vehicle devices[] = Util.convert(Util.json(jsonArray), Vehicle[].class);


                    // With a null or empty list, selectedDevice and the popup stay null, so no
                    // points are requested and the drop-down stays inert.
                    if (devices != null && devices.length > 0) {

                        txt_vehicle_name.setText(devices[0].getName());
                        selectedDevice = devices[0];
                        popupDeviceWindow = getPopupDeviceWindow(devices);
                        getPOI();
                    }

                }
            }
        });
    }


    /**
     * Builds the vehicle picker as a full-width white popup holding a ListView of the given
     * devices. A row click makes that device current and reloads its points.
     */
    public PopupWindow getPopupDeviceWindow(final Vehicle devices[]) {

        final PopupWindow window = new PopupWindow(this);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // the drop down list is a list view
        ListView listViewVehicle = new ListView(this);

        listViewVehicle.setDivider(null);

        // set our adapter and pass our pop up window contents
        listViewVehicle.setAdapter((new DeviceListAdapter(DeviceGeofenceListActivity.this, devices)));

        // set the item click listener
        listViewVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long i) {
                // The popup is dismissed through the activity taken from the clicked view's
                // context, not through the local window reference.
                DeviceGeofenceListActivity context = ((DeviceGeofenceListActivity) view.getContext());
                Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                // A 10 ms fade gives only a brief flash on the chosen row before the popup closes.
                fadeIn.setDuration(10);

                view.startAnimation(fadeIn);
                context.popupDeviceWindow.dismiss();


                // The label and selectedDevice are set before getPOI, which reads the id of the
                // new vehicle.
                selectedDevice = devices[position];
                txt_vehicle_name.setText(devices[position].getName());
                getPOI();
            }
        });


        // A focusable popup takes key and touch focus while it is showing.
        window.setFocusable(true);

        // full width, height fitted to the list
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        window.setContentView(listViewVehicle);

        return window;
    }


}
