/*
 * Shows each vehicle from the devices endpoint as a marker on a Google map, with a bottom sheet
 * that details one selected vehicle and today's trip statistics. onResume calls initializeVehicle,
 * and its success path passes the parsed array to animateMarker. That method creates or moves one
 * marker per vehicle id and keeps three shared lookups in step: idList for navigation order,
 * mapMarker from vehicle id to marker, and markerDeviceMap from marker id to the latest Vehicle.
 * Selecting a vehicle by tapping a marker or the arrows sets focusDevice and calls updateView,
 * which fills the sheet and requests stats through initializeStat. While the animateMarker flag is
 * false, marker updates pause, and a non-null mLastMarker makes refreshes follow that marker
 * instead of fitting all of them.
 */
package com.veltarel.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapters.VehicleSensorAdapter;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class EagleViewActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {
    RelativeLayout activity_live_tracking;
    LinearLayout vehicleInfoLinear;
    BottomSheetBehavior vehicleInfoSheetBehavior;
    ImageView img_target;
    ImageView img_refresh;
    ImageView image_traffic;
    ImageView img_map_switch;
    ImageView image_ignition_status, img_defence, img_connection_status;
    TextView txt_device, txt_last_connection, txt_device_speed, txt_device_status, txt_device_address, txt_unit_of_speed;
    TextView txt_distance_travelled, txt_drives_duration, txt_stops_duration, txt_top_speed, txt_average_speed;

    ImageView device_left, device_right;
    ImageView imageView;

    //live tracking
    private GoogleMap gMap;

    /**
     * Positions are added only when a marker is first created and the builder is never cleared
     * here, so the bounds cover every position first seen, not where markers later moved.
     */
    final LatLngBounds.Builder builder = new LatLngBounds.Builder();//Builder for camera update
    /**
     * Each refresh replaces the value with the newest Vehicle, so marker taps and info windows
     * read current data.
     */
    Map<String, Vehicle> markerDeviceMap = new HashMap<>();//Contain each map and device here it is taken on the basis of marker id
    /**
     * Vehicle ids in first-seen order; the left/right arrows walk indexes into this list, and
     * animateMarker adds an id only once.
     */
    List<Integer> idList = new ArrayList<>();
    /**
     * Vehicle id to its marker, so one marker per vehicle is reused across refreshes instead of
     * adding a new one each time.
     */
    Map<Integer, Marker> mapMarker = new HashMap<>();
    /**
     * Vehicle shown in the bottom sheet; getInfoWindow prefers it over the tapped marker's own
     * vehicle whenever it is set.
     */
    private Vehicle focusDevice;

    private RecyclerView sensor_recycler_view;
    /**
     * True normally; showOneMarker sets it false until its camera animation finishes or is
     * cancelled. While false, initializeVehicle sends no request and animateMarker returns at
     * once.
     */
    boolean animateMarker = true;
    /**
     * Marker being followed after an arrow or target tap; non-null means refreshes re-center on it
     * instead of fitting all markers, and the target button clears it.
     */
    private Marker mLastMarker = null;
    /**
     * Scroll position of the sensor strip, saved and restored around each adapter swap in
     * updateView.
     */
    private Parcelable recyclerViewState;

    /**
     * Used to calculate the index in the marker list
     */
    private int mMarkerIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eagle_view);

        // Sensor keys handed to VehicleSensorAdapter in this order; field initializers have
        // already created the list before onCreate runs.
        sensorsList.add("odometer");
        sensorsList.add("ignition");
        sensorsList.add("network");
        sensorsList.add("ac");
        sensorsList.add("fuel");
        sensorsList.add("parking");
        sensorsList.add("temp");
        sensorsList.add("door");
        sensorsList.add("charging");
        sensorsList.add("battery");

        // Truncating the calendar to midnight and formatting both ends with the same date makes
        // the stats request cover only the current day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        from_date = serverDateFormat.format(calendar.getTime());
        to_date = serverDateFormat.format(calendar.getTime());

        vehicleInfoLinear = findViewById(R.id.vehicleinfoCard);
        // Starts collapsed; marker taps and each stats response expand it, while map taps and
        // recenter collapse it. The callback does nothing.
        vehicleInfoSheetBehavior = BottomSheetBehavior.from(vehicleInfoLinear);
        vehicleInfoSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        vehicleInfoSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        img_target = findViewById(R.id.img_target);
        img_refresh = findViewById(R.id.img_refresh);
        // All clickable images route to onClick, which switches on the view id.
        img_target.setOnClickListener(this);
        img_refresh.setOnClickListener(this);
        image_traffic = findViewById(R.id.image_traffic);
        img_map_switch = findViewById(R.id.img_map_switch);
        img_map_switch.setOnClickListener(this);
        image_traffic.setOnClickListener(this);
        image_ignition_status = findViewById(R.id.image_ignition_status);
        img_defence = findViewById(R.id.img_defence);
        img_connection_status = findViewById(R.id.img_connection_status);
        txt_device = findViewById(R.id.txt_device);
        txt_last_connection = findViewById(R.id.txt_last_connection);
        txt_device_speed = findViewById(R.id.txt_device_speed);
        txt_device_status = findViewById(R.id.txt_device_status);
        txt_device_address = findViewById(R.id.txt_device_address);
        txt_unit_of_speed = findViewById(R.id.txt_unit_of_speed);

        txt_distance_travelled = findViewById(R.id.txt_distance_travelled);
        txt_drives_duration = findViewById(R.id.txt_drives_duration);
        txt_stops_duration = findViewById(R.id.txt_stops_duration);
        txt_top_speed = findViewById(R.id.txt_top_speed);
        txt_average_speed = findViewById(R.id.txt_average_speed);


        imageView = findViewById(R.id.image);
        // FIT_XY stretches the vehicle icon to fill the view and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        device_left = findViewById(R.id.device_left);
        device_left.setOnClickListener(this);
        device_right = findViewById(R.id.device_right);
        device_right.setOnClickListener(this);

        activity_live_tracking = findViewById(R.id.activity_live_tracking);
        sensor_recycler_view = findViewById(R.id.sensor_recycler_view);
        // Horizontal strip so the sensor items scroll sideways.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        sensor_recycler_view.setLayoutManager(mLayoutManager);


        // The map arrives later in onMapReady; until then gMap is null, and animateMarker and the
        // map-switch button skip their work.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.gMap = googleMap;
        // A stored satellite preference is shown as hybrid, which is satellite imagery with
        // labels; any other stored type is applied as-is.
        if (Util.getMapType(getApplicationContext()) == GoogleMap.MAP_TYPE_SATELLITE) {
            this.gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        } else {
            this.gMap.setMapType(Util.getMapType(getApplicationContext()));
        }

        this.gMap.setIndoorEnabled(false);
        this.gMap.setBuildingsEnabled(true);
        this.gMap.getUiSettings().setZoomControlsEnabled(true);
        this.gMap.getUiSettings().setMapToolbarEnabled(false);

        // Tapping empty map space collapses the vehicle sheet.
        this.gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                vehicleInfoSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        this.gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Retrieve the data from the marker.
                focusDevice = markerDeviceMap.get(marker.getId());
                // Updating the view also fires a stats request for the tapped vehicle.
                updateView(focusDevice);
                if (vehicleInfoSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    vehicleInfoSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

                // Returning false keeps the map's default behaviour, which centers the camera on
                // the marker and opens its info window.
                return false;
            }
        });

        // getInfoWindow supplies the whole window, including its frame, so getInfoContents is
        // never reached and returns null.
        this.gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Getting view from the layout file eagle_marker_infowindow_view
                View v = getLayoutInflater().inflate(R.layout.eagle_marker_infowindow_view, null);

                TextView txt_device = v.findViewById(R.id.txt_device);
                txt_device.setVisibility(View.VISIBLE);
                TextView txt_device_status = v.findViewById(R.id.txt_device_status);
                TextView txt_device_time = v.findViewById(R.id.txt_device_time);

                TextView txt_device_target = v.findViewById(R.id.txt_device_target);
                txt_device_target.setVisibility(View.VISIBLE);
                TextView txt_device_ignition = v.findViewById(R.id.txt_device_ignition);
                // The focused vehicle wins over the marker's own vehicle, so once something is
                // focused every info window shows that vehicle's details.
                Vehicle selected = focusDevice;
                if (selected == null) {
                    selected = markerDeviceMap.get(marker.getId());
                }

                if (selected != null) {

                    txt_device.setText(selected.getName());
                    txt_device_status.setText(selected.getStatus());
                    txt_device_time.setText(selected.getDt_tracker());
                    txt_device_target.setText(selected.getInfo());
                    // Only an ignition status of exactly 1 reads "On"; every other value reads
                    // "Off".
                    if (selected.getIgnition_status() == 1) {
                        txt_device_ignition.setText("On");
                    } else {
                        txt_device_ignition.setText("Off");
                    }

                }

                // Returning the view containing InfoWindow contents
                return v;

            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Devices are fetched again each time the activity returns to the foreground, not only on
        // first launch.
        initializeVehicle();


    }

    public void initializeVehicle() {
        // Without a connection, only a snackbar on the root layout is shown and no request is
        // made.
        if (isConnectedToInternet()) {
            // While a showOneMarker camera animation runs, the whole refresh is skipped, including
            // the progress dialog.
            if (animateMarker) {
                showProgress("Loading...");
                AppService service = ServiceLoader.createService(AppService.class);
                service.getDevices("Bearer " + Util.getApiKey(getApplicationContext()), Util.getMobileId(EagleViewActivity.this), 1).enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {
                    @Override
                    protected void failure(Throwable throwable) {
                        dismissProgress();
                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {
                        dismissProgress();
                    }


                    @Override
                    protected void success(Response<JsonObject> response) {
                        // The progress dialog is dismissed on every outcome, including both
                        // failure callbacks.
                        dismissProgress();

                        JsonObject res = response.body();
                        // A bad status or a missing "devices" key ends the refresh silently and
                        // leaves the markers as they were.
                        if (!Util.validateResponseStatus(res, getApplicationContext())) return;
                        if (!Util.validateResponseKey(res, "devices")) return;

                        JsonArray allDevices = res.get("devices").getAsJsonArray();

                        // The JSON array is serialised and parsed back into a Vehicle array
                        // through Util.
                        Vehicle[] devices = Util.convert(Util.json(allDevices), Vehicle[].class);
                        // Checked again because a navigation tap may have cleared the flag while
                        // the request was in flight.
                        if (animateMarker) {
                            animateMarker(devices);
                        }


                    }
                });
            }
        } else {
            showNICSnackbar(activity_live_tracking);
        }
    }

    public void animateMarker(Vehicle[] devices) {
        // Nothing happens for a missing or empty array, or before onMapReady has stored the map.
        if (devices == null || devices.length <= 0 || gMap == null) {
            return;
        }
        if (!animateMarker) {
            return;
        }


        for (int i = 0; i < devices.length; i++) {
            Vehicle d = devices[i];

            int id = d.getId();

            if (!animateMarker)
                continue;

            // Vehicles with null or blank coordinates get no marker and no idList entry. Any other
            // text goes straight to Double.parseDouble, which throws NumberFormatException if it
            // is not a number.
            if (d.getLongitude() == null || d.getLongitude().trim().length() <= 0 || d.getLatitude() == null || d.getLatitude().trim().length() <= 0)
                continue;


            double lat = Double.parseDouble(d.getLatitude());
            double lng = Double.parseDouble(d.getLongitude());

            LatLng latLng = new LatLng(lat, lng);

            // Each device is listed once for left/right navigation
            if (!idList.contains(id)) {
                idList.add(Integer.valueOf(id));
            }

            // A marker that already exists is reused so it moves in place instead of being
            // duplicated.
            Marker marker = mapMarker.get(id);//Get previous Marker

            if (marker == null) {//If marker is null add it to map
                MarkerOptions markerOptions = new MarkerOptions().position(latLng);

                marker = gMap.addMarker(markerOptions);

                // Only the first position of each vehicle reaches the bounds.
                builder.include(marker.getPosition());//Add to builder for recenter

                mapMarker.put(id, marker);


            }

            if (animateMarker) {
                // Every refresh moves and rotates the marker and rebinds its id to the fresh
                // Vehicle.
                marker.setRotation(d.getAngle());
                marker.setPosition(latLng);
                markerDeviceMap.put(marker.getId(), d);

                // The icon file name loses only its last extension, so "car.png" becomes "car" and
                // "truck.red.png" becomes "truck.red". Without an icon file, the default marker is
                // chosen from the vehicle state.
                if (d.getIcon_file() != null && d.getIcon_file().trim().length() > 0) {
                    String iconNameWithExt = d.getIcon_file();
                    String iconName = iconNameWithExt.contains(".") ? iconNameWithExt.substring(0, iconNameWithExt.lastIndexOf(".")) : iconNameWithExt;
                    marker.setIcon(Util.getMarkerIconFromDrawable(EagleViewActivity.this, iconName, 40, 80));
                } else {
                    Util.changeDefaultMarker(EagleViewActivity.this, marker, d.getState(), 40, 80);
                }

                // When the followed marker belongs to this vehicle, onFocus pans to it and
                // refreshes the sheet and info window with the new data.
                if (mLastMarker != null) {

                    Vehicle lastVehicle = markerDeviceMap.get(mLastMarker.getId());
                    if (lastVehicle.getId() == id) {
                        onFocus(mLastMarker, d);
                    }

                }

            }


        }

        // Recentering only happens when no marker is focused, so a refresh does not pull the
        // camera away from the vehicle being followed, and only once a vehicle has a marker to
        // fit.
        if (mLastMarker == null && !mapMarker.isEmpty())
            recenter();//Fit the camera to the bounds of all markers
    }


    /**
     * @param marker : the focused marker
     * @param device : the vehicle shown by the marker
     */
    private void onFocus(final Marker marker, final Vehicle device) {
        // Repeats the position, rotation and icon that animateMarker just applied, then refreshes
        // the displays for the followed vehicle.
        this.focusDevice = device;
        double lat = Double.parseDouble(device.getLatitude());
        double lng = Double.parseDouble(device.getLongitude());

        marker.setPosition(new LatLng(lat, lng));
        marker.setRotation(device.getAngle());

        if (device.getIcon_file() != null && device.getIcon_file().trim().length() > 0) {
            String iconNameWithExt = device.getIcon_file();
            String iconName = iconNameWithExt.contains(".") ? iconNameWithExt.substring(0, iconNameWithExt.lastIndexOf(".")) : iconNameWithExt;
            marker.setIcon(Util.getMarkerIconFromDrawable(EagleViewActivity.this, iconName, 40, 80));
        } else {
            Util.changeDefaultMarker(EagleViewActivity.this, marker, device.getState(), 40, 80);
        }

        // Calling showInfoWindow on an open window makes the map rebuild it through getInfoWindow
        // with the current focusDevice; closed windows stay closed.
        if (marker.isInfoWindowShown())
            marker.showInfoWindow();

        // This also sends a stats request, so every refresh while following fetches stats again.
        updateView(focusDevice);


        // Pans to the vehicle over 1000 ms without changing the zoom.
        CameraUpdate cu = CameraUpdateFactory.newLatLng(new LatLng(Double.valueOf(device.getLatitude()), Double.valueOf(device.getLongitude())));
        gMap.animateCamera(cu, 1000, null);
    }

    /**
     * Holds the last bounds update built by recenter.
     */
    CameraUpdate cu;

    /**
     * Recenter map to the bounds of all markers
     */
    private void recenter() {
        // build throws IllegalStateException when no point was included; animateMarker calls
        // recenter only when mapMarker is non-empty, and each of its markers added its position.
        LatLngBounds bounds = builder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        double padding_ratio = 0.1;
        // Padding is 10% of the screen width on every side; a 1080 px wide screen gives 108 px.
        cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (width * padding_ratio));

        gMap.animateCamera(cu);
        // Showing all vehicles closes the detail sheet.
        if (vehicleInfoSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            vehicleInfoSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    //take view and convert it into bitmap
    public static Bitmap getBitmapFromView(View view) {
        // UNSPECIFIED specs let the view take its natural size; layout must run before draw
        // because a detached view otherwise has zero bounds and draws nothing.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);

        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // draw the view on the canvas
        view.draw(canvas);

        //return the bitmap
        return returnedBitmap;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Toggles between following one vehicle and fitting all of them. The icon is picked
            // from the selected state before it is flipped at the end.
            case R.id.img_target:
                if (view.isSelected()) {
                    img_target.setImageResource(R.drawable.ic_target_press);
                } else {
                    img_target.setImageResource(R.drawable.ic_target_normal);
                }

                // When following, the view returns to all markers and the followed marker is
                // forgotten. Otherwise the index resets to 0 and steps forward, so with two or
                // more vehicles the second id in idList is followed first, and with one vehicle it
                // stays at 0.
                if (mLastMarker != null) {
                    recenter();
                    mLastMarker.hideInfoWindow();
                    mLastMarker = null;
                } else {
                    mMarkerIndex = 0;
                    showOneMarker(true);

                }
                view.setSelected(!view.isSelected());
                break;
            // Refreshes the same way onResume does and is skipped while a navigation animation
            // runs.
            case R.id.img_refresh:
                initializeVehicle();
                break;
            case R.id.img_map_switch:
                // Toggles only between normal and satellite, regardless of the map type stored in
                // Util. Before the map is ready the tap does nothing.
                if (gMap == null)
                    break;
                // The selected state tracks satellite mode; it flips only when the map exists.
                if (view.isSelected()) {
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                view.setSelected(!view.isSelected());
                break;
            // Traffic follows the inverse of the current selection, and the selection flips even
            // before the map is ready.
            case R.id.image_traffic:
                if (gMap != null)
                    gMap.setTrafficEnabled(!view.isSelected());
                view.setSelected(!view.isSelected());
                break;
            // Both arrows copy their own selected state onto the target button and show its
            // pressed icon before stepping through idList.
            case R.id.device_left:
                img_target.setImageResource(R.drawable.ic_target_press);
                img_target.setSelected(view.isSelected());
                showOneMarker(false);
                break;
            case R.id.device_right:
                img_target.setImageResource(R.drawable.ic_target_press);
                img_target.setSelected(view.isSelected());
                showOneMarker(true);
                break;
        }

    }

    private void showOneMarker(boolean moveNext) {

        Log.e("AnimateMarker", "False");
        //Change marker index
        if (moveNext) {
            // The next step wraps from the last index to 0, and the previous step wraps from 0 to
            // the last index, as in the mMarkerIndex example.
            if (mMarkerIndex >= idList.size() - 1) {
                mMarkerIndex = 0;
            } else {
                mMarkerIndex++;
            }
        } else {
            if (mMarkerIndex <= 0) {
                mMarkerIndex = idList.size() - 1;
            } else {
                mMarkerIndex--;
            }
        }
        // An empty idList ends here, after the index arithmetic and before any lookup uses it.
        if (idList.size() == 0) {
            return;
        }
        // Refreshes pause so a marker update cannot interrupt the camera move; onFinish and
        // onCancel both restore the flag.
        animateMarker = false;

        // Goes from vehicle id to marker, then from marker id to the latest Vehicle bound by
        // animateMarker.
        Marker marker = mapMarker.get(idList.get(mMarkerIndex));
        focusDevice = markerDeviceMap.get(marker.getId());
        marker.showInfoWindow();
        mLastMarker = marker;


        updateView(focusDevice);


        // Zooms to level 14 on the marker over 1000 ms.
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(marker.getPosition(), 14.0f));
        gMap.animateCamera(cu, 1000, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                animateMarker = true;
                Log.e("AnimateMarker", "True");
            }

            @Override
            public void onCancel() {
                animateMarker = true;
            }
        });

    }

    /**
     * Set up in onCreate and passed to VehicleSensorAdapter and getStats.
     */
    ArrayList<String> sensorsList = new ArrayList<>();
    String from_date, to_date;
    SimpleDateFormat serverDateFormat;
    /**
     * The instance is created with the activity, and onCreate clears its hours, minutes and
     * seconds.
     */
    Calendar calendar = Calendar.getInstance();


    /**
     * Fills the sheet from a Vehicle that must not be null. When the vehicle has no icon file, the
     * previous vehicle's image stays.
     */
    public void updateView(Vehicle vehicle) {

        if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {
            String iconNameWithExt = vehicle.getIcon_file();
            String iconName = iconNameWithExt.contains(".") ? iconNameWithExt.substring(0, iconNameWithExt.lastIndexOf(".")) : iconNameWithExt;
            imageView.setImageResource(Util.getDrawableFromName(EagleViewActivity.this, iconName));
        }

        txt_device.setText(vehicle.getName());
        txt_last_connection.setText(vehicle.getDt_tracker());
        txt_device_speed.setText(vehicle.getSpeed());
        txt_device_status.setText(vehicle.getStatus());
        txt_device_address.setText(vehicle.getAddress());
        txt_unit_of_speed.setText(vehicle.getUnit_of_speed());

        //sensor
        recyclerViewState = sensor_recycler_view.getLayoutManager().onSaveInstanceState();
        // The layout manager state is saved before the new adapter is set and restored after it,
        // so the sensor strip keeps its scroll position.
        VehicleSensorAdapter adapter = new VehicleSensorAdapter(EagleViewActivity.this, vehicle, sensorsList);
        sensor_recycler_view.setAdapter(adapter);
        sensor_recycler_view.getLayoutManager().onRestoreInstanceState(recyclerViewState);


        // Ignition status 1 shows the on icon; any other value shows the off icon.
        if (vehicle.getIgnition_status() == 1)
            image_ignition_status.setImageResource(R.drawable.ic_iginition_on);
        else
            image_ignition_status.setImageResource(R.drawable.ic_iginition_off);

        // The defence icon is visible only when defence is exactly 1.
        if (vehicle.getDefence() == 1)
            img_defence.setVisibility(View.VISIBLE);
        else img_defence.setVisibility(View.GONE);

        // Connection 2 shows green and 1 shows orange; any other value, including 0 or negative,
        // shows grey.
        if (vehicle.getConnection() == 2)
            img_connection_status.setImageResource(R.drawable.connection_green);
        else if (vehicle.getConnection() == 1)
            img_connection_status.setImageResource(R.drawable.connection_orange);
        else
            img_connection_status.setImageResource(R.drawable.connection_grey);

        //stats
        initializeStat(vehicle);

    }

    /**
     * Requests today's stats for the vehicle id, using the from_date and to_date set in onCreate.
     */
    public void initializeStat(Vehicle vehicle) {


        AppService service = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = service.getStats(("Bearer " + Util.getApiKey(this)), vehicle.getId(), from_date, to_date);

        // Both failure callbacks are empty, so a failed request leaves the previously shown stats
        // on screen.
        call.enqueue(new DataCallback<JsonObject>(this, true, false) {
            @Override
            protected void failure(Throwable throwable) {
            }

            @Override
            protected void failure(Response<JsonObject> response) {
            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                // Each key is checked on its own and a missing one shows "NA"; a failed status
                // sets all five to "NA".
                if (Util.validateResponseStatus(jsonObject, EagleViewActivity.this)) {
                    if (Util.validateResponseKey(jsonObject, "distance_travelled")) {
                        txt_distance_travelled.setText(jsonObject.get("distance_travelled").getAsString());
                    } else {
                        txt_distance_travelled.setText("NA");
                    }

                    if (Util.validateResponseKey(jsonObject, "drives_duration")) {
                        txt_drives_duration.setText(jsonObject.get("drives_duration").getAsString());
                    } else {
                        txt_drives_duration.setText("NA");
                    }

                    if (Util.validateResponseKey(jsonObject, "stops_duration")) {
                        txt_stops_duration.setText(jsonObject.get("stops_duration").getAsString());
                    } else {
                        txt_stops_duration.setText("NA");
                    }

                    if (Util.validateResponseKey(jsonObject, "top_speed")) {
                        txt_top_speed.setText(jsonObject.get("top_speed").getAsString());
                    } else {
                        txt_top_speed.setText("NA");
                    }

                    if (Util.validateResponseKey(jsonObject, "avg_speed")) {
                        txt_average_speed.setText(jsonObject.get("avg_speed").getAsString());
                    } else {
                        txt_average_speed.setText("NA");
                    }
                } else {

                    txt_distance_travelled.setText("NA");
                    txt_drives_duration.setText("NA");
                    txt_stops_duration.setText("NA");
                    txt_top_speed.setText("NA");
                    txt_average_speed.setText("NA");
                }

                // Each handled response expands the sheet, including the stats requests fired by
                // refreshes while a vehicle is followed.
                if (vehicleInfoSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    vehicleInfoSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
    }


}
