/*
 * Shows a per-vehicle event report (stoppages, overspeeds or trip summaries, chosen by the "type"
 * extra) as a list, and puts a tapped event on a map inside a bottom sheet. onCreate wires up the
 * date picker and the vehicle dropdown, selects the first vehicle and calls getReport for today.
 * Later picks of a date range or a vehicle call getReport again with the stored range. getReport's
 * callback hands a non-empty array to updateView, whose row listener copies the event's
 * coordinates and address into fields that setUpMap and EventInfoWindowAdapter read. The map is
 * only drawn on after onMapReady has stored it.
 */
package com.veltarel.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapters.DeviceListAdapter;
import com.veltarel.adapters.EventAdapter;
import com.veltarel.model.EventInfo;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.veltarel.util.dialog.DialogDateSelection;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

public class EventViewerActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnMapReadyCallback {
    /**
     * Report kind from the intent; getReport compares it with "stoppage", "overspeed" and "trip
     * summary", and updateView and EventAdapter also receive it.
     */
    String type = "";
    /**
     * Name of the JSON array field to read from the response; getReport sets it just before each
     * request, so the callback reads the key of the latest call.
     */
    String key = "";
    ListView list;
    ImageView closeImage;
    LinearLayout linearNotFound, mapSheet, linearDateSelect, linearLayoutForDropdown;
    BottomSheetBehavior mapSheetBehavior;

    Vehicle[] devices;

    PopupWindow popupWindowDevice;

    /**
     * Vehicle whose report is shown; while it is null, getReport returns without making a request,
     * which is what happens when no devices were passed.
     */
    Vehicle selectedDevice;

    private GoogleMap gMap;
    public static JsonArray eventInfoList;
    /**
     * Coordinates and address of the last tapped event, written by the row listener in updateView
     * and read by setUpMap and the info window.
     */
    private double lat, lng;
    private String address;
    Call<JsonObject> reportCall;
    EventAdapter eventAdapter;


    /**
     * Starts as the current time and is set back to midnight in onCreate; only its day is used, to
     * build today's date strings.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Current range as yyyy-MM-dd strings, kept so that a vehicle change queries the same days
     * again.
     */
    String from_history_date, to_history_date;
    TextView txt_toolbar_date, txt_vehicle_name, txt_message;

    private SimpleDateFormat dateFormat, serverDateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_viewer);
        linearNotFound = findViewById(R.id.linearNotFound);
        txt_message = findViewById(R.id.txt_message);

        // Setting the time to midnight keeps the start of today; both ends of the range below are
        // built from this same day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        closeImage = findViewById(R.id.closeImage);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mapSheetBehavior is assigned later in onCreate, but a click can only arrive
                // after onCreate has returned, so it is set by then.
                mapSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        mapSheet = findViewById(R.id.mapSheet);

        dateFormat = new SimpleDateFormat("MMM dd");
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        type = getIntent().getStringExtra("type");
        // The first entry of this converted parcelable array becomes the default selection further
        // down.
        devices = Vehicle.toObjects(getIntent().getExtras().getParcelableArray("devices"));

        // The dropdown is built once, here, from the devices array.
        popupWindowDevice = popupWindowDevice();


        txt_vehicle_name = findViewById(R.id.txt_vehicle_name);
        linearDateSelect = findViewById(R.id.linearDateSelect);
        txt_toolbar_date = findViewById(R.id.txt_toolbar_date);

        // Both ends start as today, so the first report covers one day and the toolbar shows the
        // same "MMM dd" text twice.
        from_history_date = serverDateFormat.format(calendar.getTime());
        to_history_date = serverDateFormat.format(calendar.getTime());


        txt_toolbar_date.setText(Util.formatDate(from_history_date, "yyyy-MM-dd", "MMM dd") + " - " + Util.formatDate(to_history_date, "yyyy-MM-dd", "MMM dd"));

        linearDateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the stored range; the picked range is stored for later
                // vehicle changes and sent to getReport.
                new DialogDateSelection(EventViewerActivity.this, from_history_date, to_history_date) {
                    @Override
                    protected void selectDate(String strStartDateNoFormat, String strEndDateNoFormat) {
                        from_history_date = strStartDateNoFormat;
                        to_history_date = strEndDateNoFormat;
                        txt_toolbar_date.setText(Util.formatDate(strStartDateNoFormat, "yyyy-MM-dd", "MMM dd") + " - " + Util.formatDate(strEndDateNoFormat, "yyyy-MM-dd", "MMM dd"));

                        getReport(strStartDateNoFormat, strEndDateNoFormat);
                    }
                }.showDialog();
            }
        });

        linearLayoutForDropdown = findViewById(R.id.linearLayoutForDropdown);
        linearLayoutForDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the vehicle list under the tapped row, shifted 5 pixels to the left.
                popupWindowDevice.showAsDropDown(view, -5, 0);

            }
        });

        // With no devices, selectedDevice stays null and the getReport call at the end of onCreate
        // does nothing.
        if (devices != null) {
            if (devices.length > 0) {
                txt_vehicle_name.setText(devices[0].getName());
                selectedDevice = devices[0];
            }
        }

        SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFrag.getMapAsync(this);
        try {
            // When Play Services is unavailable, a dialog or toast is shown and finish() is
            // called; finish() does not stop the rest of onCreate from running.
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
            if (status != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                    GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
                } else {
                    Toast.makeText(this, "Please check your Google Play Services in order to run this app", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
        list = findViewById(R.id.list);
        list.setOnItemClickListener(this);

        mapSheetBehavior = BottomSheetBehavior.from(mapSheet);
        mapSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Keep the sheet expanded while it is being dragged
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    mapSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // First load: today's report for the first vehicle.
        getReport(from_history_date, to_history_date);


    }

    /**
     * Builds the vehicle dropdown: a white-backed popup holding a ListView over devices. A tap
     * dismisses the popup, makes that device current and reloads the report for the stored date
     * range. The popup is focusable, so it takes focus while it is shown.
     */
    public PopupWindow popupWindowDevice() {

        final PopupWindow popupWindow = new PopupWindow(EventViewerActivity.this);
        ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(colorDrawable);
        ListView listView = new ListView(EventViewerActivity.this);
        listView.setDivider(null);

        DeviceListAdapter deviceListAdapter = new DeviceListAdapter(EventViewerActivity.this, devices);
        listView.setAdapter(deviceListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventViewerActivity context = (EventViewerActivity) view.getContext();
                // A 10 ms fade gives the tapped row brief feedback before the popup closes.
                Animation anim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                anim.setDuration(10);
                view.startAnimation(anim);
                context.popupWindowDevice.dismiss();
                // position indexes devices directly because the adapter was built on that same
                // array.
                selectedDevice = devices[position];
                txt_vehicle_name.setText(devices[position].getName());
                getReport(from_history_date, to_history_date);

            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);

        return popupWindow;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;

        gMap.setMapType(Util.getMapType(getApplicationContext()));
        gMap.setTrafficEnabled(false);
        gMap.setIndoorEnabled(false);
        gMap.setBuildingsEnabled(true);
        gMap.getUiSettings().setZoomControlsEnabled(true);
        gMap.getUiSettings().setMapToolbarEnabled(false);
    }

    /**
     * Fetches the report for selectedDevice over whole days, from from_date at 00:00:00 through
     * to_date at 23:59:59. Each type picks both the endpoint and the response key: "overspeed"
     * calls getOverSpeedReport and later reads the "overSpeeds" array, while "trip summary" reuses
     * getStoppageReport with "drives" as its type argument and reads "drives". The request runs
     * asynchronously through DataCallback, and each callback dismisses the progress dialog.
     */
    public void getReport(String from_date, String to_date) {

        if (selectedDevice == null) {
            return;
        }

        showProgress("Please wait...");

        AppService appService = ServiceLoader.createService(AppService.class);
        // key and reportCall are only set in these branches, so type must be one of the three
        // values.
        if (type.equals("stoppage")) {
            key = "stoppages";
            reportCall = appService.getStoppageReport("Bearer " + Util.getApiKey(getApplicationContext()), type, selectedDevice.getId(), from_date, "00:00:00", to_date, "23:59:59", "0", Util.getMobileId(EventViewerActivity.this));
        } else if (type.equals("overspeed")) {
            key = "overSpeeds";
            reportCall = appService.getOverSpeedReport("Bearer " + Util.getApiKey(getApplicationContext()), type, selectedDevice.getId(), from_date, "00:00:00", to_date, "23:59:59", "0", "0", Util.getMobileId(EventViewerActivity.this));
        } else if (type.equals("trip summary")) {
            key = "drives";
            reportCall = appService.getStoppageReport("Bearer " + Util.getApiKey(getApplicationContext()), "drives", selectedDevice.getId(), from_date, "00:00:00", to_date, "23:59:59", "0", Util.getMobileId(EventViewerActivity.this));
        }
        reportCall.enqueue(new DataCallback<JsonObject>(this, true, false) {
            @Override
            protected void success(Response<JsonObject> res) {
                dismissProgress();
                JsonObject json = res.body();
                // Both Util checks must pass; a non-empty array then shows the list, while an
                // empty one shows the not-found panel.
                if (Util.validateResponseStatus(json, EventViewerActivity.this) && Util.validateResponseKey(json, key)) {

                    JsonArray array = json.get(key).getAsJsonArray();
                    if (array != null && !array.isJsonNull() && array.size() > 0) {
                        list.setVisibility(View.VISIBLE);
                        linearNotFound.setVisibility(View.GONE);
                        updateView(array);
                    } else {
                        list.setVisibility(View.GONE);
                        linearNotFound.setVisibility(View.VISIBLE);
                    }
                } else if (json != null && !json.isJsonNull() && Util.validateResponseKey(json, "message")) {
                    list.setVisibility(View.GONE);
                    linearNotFound.setVisibility(View.VISIBLE);
                    txt_message.setText(json.get("message").getAsString());
                } else {
                    list.setVisibility(View.GONE);
                    linearNotFound.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void failure(Response<JsonObject> res) {
                dismissProgress();
                final JsonObject json = res.body();
                if (json != null && !json.isJsonNull() && Util.validateResponseKey(json, "message")) {
                    Toast.makeText(getApplicationContext(), json.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void failure(Throwable t) {
                dismissProgress();
            }
        });
    }

    /**
     * Row currently painted grey, kept so that the next tap can clear it; shared by every adapter
     * that updateView creates.
     */
    private View highlightedRow;

    /**
     * Turns the JSON array into EventInfo objects and replaces the list adapter on each successful
     * non-empty load. It also sets a new item listener, which replaces the one registered in
     * onCreate.
     */
    public void updateView(JsonArray array) {
        EventInfo[] eventInfos = Util.convert(Util.json(array), EventInfo[].class);
        // Only trip summaries get 2-pixel grey dividers; getColor with a theme is the API 23+
        // form, and older devices use the single-argument one.
        if (type.equals("trip summary")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                list.setDivider(new ColorDrawable(getResources().getColor(R.color.material_grey_300, getTheme())));
            } else {
                list.setDivider(new ColorDrawable(getResources().getColor(R.color.material_grey_300)));
            }
            list.setDividerHeight(2);
        }
        eventAdapter = new EventAdapter(EventViewerActivity.this, R.layout.overspeed_row_layout, eventInfos, type);
        list.setAdapter(eventAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The map sheet is expanded first so that the marker is visible; background
                // resource 0 removes the previous row's highlight.
                mapSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (highlightedRow != null) {
                    highlightedRow.setBackgroundResource(0);
                }
                highlightedRow = view;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    highlightedRow.setBackgroundColor(getResources().getColor(R.color.material_grey_300, getTheme()));

                } else {
                    highlightedRow.setBackgroundColor(getResources().getColor(R.color.material_grey_300));
                }
                EventInfo info = (EventInfo) parent.getAdapter().getItem(position);
                String lat = info.getLatitude(), lng = info.getLongitude();
                address = info.getAddress();
                // Each field falls back on its own to its start_ counterpart; for example, an
                // empty latitude with a start_latitude of "10.5" gives lat 10.5 while longitude
                // may still come from the plain field.
                if (lat == null || lat.trim().length() == 0) {
                    lat = info.getStart_latitude();
                }
                if (lng == null || lng.trim().length() == 0) {
                    lng = info.getStart_longitude();
                }
                if (address == null || address.trim().length() == 0) {
                    address = info.getStart_address();
                }
                // The marker is placed only when both coordinate strings are non-blank; otherwise
                // a toast says that no location exists.
                if (lat != null && lat.trim().length() > 0 && lng != null && lng.trim().length() > 0) {
                    EventViewerActivity.this.lat = Double.parseDouble(lat);
                    EventViewerActivity.this.lng = Double.parseDouble(lng);
                    setUpMap();
                } else {
                    Toast.makeText(EventViewerActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }


    /**
     * Replaces any earlier marker with one at lat/lng, opens its info window and animates the
     * camera to zoom 10; before onMapReady, gMap is null and the tap changes nothing on the map.
     */
    private void setUpMap() {
        if (gMap != null) {
            gMap.clear();
            gMap.setInfoWindowAdapter(new EventInfoWindowAdapter());
            LatLng pos = new LatLng(this.lat, this.lng);
            Marker m = gMap.addMarker(new MarkerOptions()
                    .position(pos));
            m.showInfoWindow();
            gMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(pos).zoom(10).build()));
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }


    /**
     * getInfoWindow returns null, so the map keeps its own bubble and fills it with
     * getInfoContents. The title prefers the vehicle's title over its name, and the location
     * prefers the tapped event's address over the vehicle's address.
     */
    class EventInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker arg0) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            String title = selectedDevice.getName(), loc = selectedDevice.getAddress();
            if (selectedDevice.getTitle() != null && selectedDevice.getTitle().trim().length() > 0) {
                title = selectedDevice.getTitle();
            }
            if (address != null && address.trim().length() > 0) {
                loc = address;
            }

            View v = null;
            try {
                v = getLayoutInflater().inflate(R.layout.view_custom_marker, null);

                TextView locationText = v.findViewById(R.id.loc);

                ((TextView) v.findViewById(R.id.title)).setText(title);
                locationText.setText(loc);
                Log.e("---------------", "-----" + getIntent().getIntExtra("sid", 0));
                // Zero specs mean MeasureSpec.UNSPECIFIED, so the view takes its natural size
                // before layout.
                v.measure(0, 0);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                v.buildDrawingCache();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // If inflation throws, v stays null and the map falls back to its default contents.
            return v;
        }
    }
}
