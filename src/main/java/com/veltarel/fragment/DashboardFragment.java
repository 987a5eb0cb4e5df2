/*
 * Shows a fleet dashboard: vehicle counts per status from the server, a Google map with one marker
 * per vehicle, and a bottom sheet with one vehicle's details and today's stats. onMapReady sets up
 * the map, and once it has loaded, initializeVehicle fetches the devices and animateMarker places
 * or moves their markers. The target button, the arrow buttons and marker taps choose a vehicle;
 * updateView then fills the sheet and initializeStat loads its figures. isUp switches between a
 * compact map card and a full-screen map, and the animateMarker flag pauses marker updates while
 * the camera flies.
 */
package com.veltarel.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.activities.MainActivity;
import com.veltarel.adapters.ServiceCardAdapter;
import com.veltarel.adapters.VehicleSensorAdapter;
import com.veltarel.model.Dashboard;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as its own map-ready callback and as the one click listener for every tappable view, with
 * onClick branching on the view id.
 */
public class DashboardFragment extends BaseFragment implements OnMapReadyCallback, View.OnClickListener {

    LinearLayout app_bar_layout, linearControls;
    /**
     * Holds the last bounds update built by recenter.
     */
    CameraUpdate cu;
    TextView txt_name, txt_message, txt_unit_of_speed, txt_moving_device, txt_offline_device, txt_stopped_device, txt_inyard_device;
    RelativeLayout reltvMoving, reltvOffline, reltvStopped, reltvYard;
    RelativeLayout activity_live_tracking;

    TextView txt_device, txt_last_connection,
            txt_device_speed, txt_device_status, txt_device_address,
            txt_distance_travelled, txt_drives_duration, txt_stops_duration,
            txt_top_speed, txt_average_speed, txt_eagle_title;
    /**
     * Controls the vehicle detail sheet; it starts collapsed and is expanded when a vehicle is
     * chosen in full-screen mode.
     */
    BottomSheetBehavior vehicleInfoSheetBehavior;
    LinearLayout vehicleInfoLinear;
    ImageView imageView, device_left, device_right, image_ignition_status,
            image_traffic, img_map_switch, img_target, img_refresh, img_connection_status, img_defence, imgCloseMap;
    /**
     * Stays null until onMapReady runs, so the click handlers that touch the map check it first.
     */
    GoogleMap gMap;
    /**
     * Set in onAttach, which runs before onCreate and onCreateView, so view setup can already read
     * stored settings through it.
     */
    Context mContext;
    /**
     * Each marker's first position is added when the marker is created, and recenter fits the
     * camera to the collected points.
     */
    final LatLngBounds.Builder builder = new LatLngBounds.Builder();
    /**
     * Maps Marker.getId() to the latest Vehicle placed on that marker. Marker clicks, the info
     * window and showOneMarker read from it.
     */
    Map<String, Vehicle> markerDeviceMap = new HashMap<>();
    /**
     * An id is appended when its vehicle's marker is created, so each vehicle is listed once, in
     * the order first placed. showOneMarker steps through positions in this list.
     */
    List<Integer> idList = new ArrayList<>();
    /**
     * Maps a vehicle id to its marker, so a refresh moves the existing marker instead of adding a
     * second one.
     */
    Map<Integer, Marker> mapMarker = new HashMap<>();
    /**
     * False while showOneMarker is flying the camera; initializeVehicle and animateMarker skip all
     * work until the camera callback sets it back to true.
     */
    boolean animateMarker = true;

    /**
     * Non-null means focus mode on one vehicle, whose refreshes go through onFocus. Null means
     * overview mode, where refreshes refit the camera to all markers.
     */
    private Marker mLastMarker = null;
    /**
     * Position in idList of the vehicle that showOneMarker last focused.
     */
    private int mMarkerIndex = 0;
    /**
     * The vehicle shown in the sheet and preferred by the info window.
     */
    private Vehicle focusDevice;
    ArrayList<String> sensorsList = new ArrayList<>();

    private LinearLayout layout_service_dots;
    private ViewPager servicePager;
    private ServiceCardAdapter serviceCardAdapter;

    /**
     * Scroll state of the sensor strip, kept across adapter swaps in updateView.
     */
    private Parcelable recyclerViewState;
    private RecyclerView sensor_recycler_view;

    CardView mapCardView;


    boolean app_var_layout_expended = true;
    /**
     * True for the compact layout with the stats bar and a rounded map card; false for the
     * full-screen map with the arrow controls.
     */
    boolean isUp = true;
    boolean mapClick = true;

    //date and time
    Calendar calendar = Calendar.getInstance();
    /**
     * Formats only the date part, so the zeroed time fields in onCreate do not reach the server.
     */
    SimpleDateFormat serverDateFormat;
    /**
     * Date range sent with every stats request.
     */
    String from_date, to_date;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Moves the calendar to midnight of the current day before the range is formatted.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Both ends of the range are today's date, so initializeStat always asks for the current
        // day. They are computed once, when the fragment is created, and not again for each
        // request.
        from_date = serverDateFormat.format(calendar.getTime());       //current date
        to_date = serverDateFormat.format(calendar.getTime());       //current date
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // Each status tile opens the vehicle list filtered to that status; see onClick.
        reltvMoving = rootView.findViewById(R.id.reltvMoving);
        reltvMoving.setOnClickListener(this);
        reltvOffline = rootView.findViewById(R.id.reltvOffline);
        reltvOffline.setOnClickListener(this);
        reltvStopped = rootView.findViewById(R.id.reltvStopped);
        reltvStopped.setOnClickListener(this);
        reltvYard = rootView.findViewById(R.id.reltvYard);
        reltvYard.setOnClickListener(this);
        // The close button returns the full-screen map to the compact layout.
        imgCloseMap = rootView.findViewById(R.id.imgCloseMap);
        imgCloseMap.setOnClickListener(this);

        txt_eagle_title = rootView.findViewById(R.id.txt_eagle_titel);

        txt_message = rootView.findViewById(R.id.txt_message);
        txt_message.setText(Util.getWishMessage());

        txt_name = rootView.findViewById(R.id.txt_name);
        // The displayed name comes from the user object stored under the current API key.
        txt_name.setText(Util.getUserObject(mContext, Util.getApiKey(mContext)).getName());

        // The gradient width is measured from a fixed sample text, not from the shown name. The
        // MIRROR tile mode repeats the gradient back and forth past that width, and because the
        // end point has the text size as its y, the gradient runs diagonally.
        float txtLength = txt_name.getPaint().measureText("Tianjin, China");
        Shader shader = new LinearGradient(0, 0, txtLength, txt_name.getTextSize(),
                new int[]{
                        Color.parseColor("#412FFA"),
                        Color.parseColor("#493493")
                }, null, Shader.TileMode.MIRROR);
        txt_name.getPaint().setShader(shader);

        linearControls = rootView.findViewById(R.id.linearControls);

        txt_moving_device = rootView.findViewById(R.id.txt_moving_device);

        txt_offline_device = rootView.findViewById(R.id.txt_offline_device);

        txt_stopped_device = rootView.findViewById(R.id.txt_stopped_device);

        txt_inyard_device = rootView.findViewById(R.id.txt_inyard_device);

        // The stats bar; slideTopBar hides it in full-screen mode and shows it again in compact
        // mode.
        app_bar_layout = rootView.findViewById(R.id.linearToStat);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // This order is the order of the cards in the sensor strip. The list is a field, so it is
        // emptied first; a recreated view then holds the ten names once.
        sensorsList.clear();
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


        vehicleInfoLinear = rootView.findViewById(R.id.vehicleinfoCard);

        // The sheet behavior is taken from the vehicle card's layout params, so the card must sit
        // inside a coordinator layout that uses a bottom-sheet behavior.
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

        // Target toggles between following one vehicle and the overview; refresh refetches
        // devices.
        img_target = rootView.findViewById(R.id.img_dashboard_target);
        img_refresh = rootView.findViewById(R.id.img_dashboard_refresh);
        img_target.setOnClickListener(this);
        img_refresh.setOnClickListener(this);

        image_traffic = rootView.findViewById(R.id.image_traffic);
        // The map type switch and the traffic toggle keep their on/off state in the views'
        // selected flags.
        img_map_switch = rootView.findViewById(R.id.img_map_switch);
        img_map_switch.setOnClickListener(this);
        image_traffic.setOnClickListener(this);

        image_ignition_status = rootView.findViewById(R.id.image_ignition_status);
        img_defence = rootView.findViewById(R.id.img_defence);
        img_connection_status = rootView.findViewById(R.id.img_connection_status);

        txt_device = rootView.findViewById(R.id.txt_device);
        txt_last_connection = rootView.findViewById(R.id.txt_last_connection);

        txt_device_speed = rootView.findViewById(R.id.txt_device_speed);
        txt_device_status = rootView.findViewById(R.id.txt_device_status);
        txt_device_address = rootView.findViewById(R.id.txt_device_address);
        txt_unit_of_speed = rootView.findViewById(R.id.txt_unit_of_speed);

        txt_distance_travelled = rootView.findViewById(R.id.txt_distance_travelled);
        txt_drives_duration = rootView.findViewById(R.id.txt_drives_duration);
        txt_stops_duration = rootView.findViewById(R.id.txt_stops_duration);
        txt_top_speed = rootView.findViewById(R.id.txt_top_speed);
        txt_average_speed = rootView.findViewById(R.id.txt_average_speed);
        imageView = rootView.findViewById(R.id.image);
        // FIT_XY stretches the vehicle image to the view bounds without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The arrows step backward and forward through vehicles in idList. They are visible only
        // in full-screen mode.
        device_left = rootView.findViewById(R.id.device_left);
        device_left.setOnClickListener(this);
        device_right = rootView.findViewById(R.id.device_right);
        device_right.setOnClickListener(this);
        activity_live_tracking = rootView.findViewById(R.id.activity_live_tracking);

        sensor_recycler_view = rootView.findViewById(R.id.sensor_recycler_view);
        // Sensor cards scroll horizontally, in the order of sensorsList.
        sensor_recycler_view.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));


        //initialize google maps
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map sits in a child fragment. getMapAsync calls onMapReady later, after this method
        // has returned.
        supportMapFragment.getMapAsync(this);

        // slideTopBar changes this card's margins and corner radius, and the map click handler
        // reads the radius to tell which mode is showing.
        mapCardView = rootView.findViewById(R.id.mapCardView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counts are fetched again each time the fragment resumes, for example when the user
        // comes back from a vehicle list opened by a tile.
        getDashBoard();
    }

    /**
     * Requests the dashboard with the stored API key as a bearer token, plus the mobile id. Both
     * failure paths do nothing, so the counts shown before stay on screen.
     */
    public void getDashBoard() {

        AppService service = ServiceLoader.createService(AppService.class);
        service.getDashboard("Bearer " + Util.getApiKey(mContext), Util.getMobileId(mContext)).enqueue(new DataCallback<JsonObject>(mContext, true, false) {
            @Override
            protected void failure(Throwable t) {
                t.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject responseData = response.body();
                responseData.toString();
                // The counts change only when the status is valid and the response carries a
                // "summary" object.
                if (Util.validateResponseStatus(responseData, mContext)) {
                    if (Util.validateResponseKey(responseData, "summary")) {
                        Dashboard.Summary summary = Util.convert(Util.json(responseData.get("summary").getAsJsonObject()), Dashboard.Summary.class);
                        updateStats(summary);
                    }
                }
            }
        });
    }

    /**
     * Writes the four status counts into their tiles as plain numbers.
     */
    public void updateStats(Dashboard.Summary summary) {
        txt_moving_device.setText(String.valueOf(summary.getMoving()));
        txt_stopped_device.setText(String.valueOf(summary.getStopped()));
        txt_offline_device.setText(String.valueOf(summary.getOffline()));
        txt_inyard_device.setText(String.valueOf(summary.getInyard()));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        // A recreated view brings a new map, which holds none of the markers placed on the old one.
        mapMarker.clear();
        markerDeviceMap.clear();
        idList.clear();
        // A saved satellite preference is shown as hybrid, which adds road and place labels over
        // the imagery. Any other saved type is applied as it is.
        if (Util.getMapType(mContext) == GoogleMap.MAP_TYPE_SATELLITE) {
            gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else
            gMap.setMapType(Util.getMapType(mContext));

        // The first device fetch waits until the map has finished loading, not just until it is
        // ready.
        gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                initializeVehicle();
            }
        });
        gMap.setIndoorEnabled(false);
        gMap.setBuildingsEnabled(true);
        gMap.getUiSettings().setZoomControlsEnabled(false);
        gMap.getUiSettings().setMapToolbarEnabled(false);
        gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The card has a non-zero radius only in compact mode, so tapping the map there
                // switches to full screen. A tap in either mode also collapses an expanded sheet.
                if (mapCardView.getRadius() > 0) {
                    isUp = false;
                    slideTopBar();
                }
                if (vehicleInfoSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    vehicleInfoSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

            }
        });

        gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // focusDevice changes on every tap. When the sheet is already expanded, only
                // focusDevice changes here.
                focusDevice = markerDeviceMap.get(marker.getId());

                // From a collapsed sheet, the tap switches to full screen, fills the sheet for the
                // tapped vehicle and expands it.
                if (vehicleInfoSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    isUp = false;
                    slideTopBar();
                    focusDevice = markerDeviceMap.get(marker.getId());
                    updateView(focusDevice);
                    vehicleInfoSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }


                // Returning false keeps the map's default behavior of opening the info window and
                // centering on the marker.
                return false;
            }
        });

        // getInfoWindow returns a complete custom view, so the map draws it as the whole window
        // and never asks getInfoContents.
        gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                @SuppressLint("InflateParams") View v = getLayoutInflater().inflate(R.layout.eagle_marker_infowindow_view, null);
                TextView txt_device = v.findViewById(R.id.txt_device);
                txt_device.setVisibility(View.VISIBLE);
                TextView txt_device_status = v.findViewById(R.id.txt_device_status);
                TextView txt_device_time = v.findViewById(R.id.txt_device_time);
                TextView txt_device_target = v.findViewById(R.id.txt_device_target);
                txt_device_target.setVisibility(View.VISIBLE);
                TextView txt_device_ignition = v.findViewById(R.id.txt_device_ignition);

                // The focused vehicle is shown in preference to the tapped marker's own vehicle,
                // which is used only when nothing is focused.
                Vehicle shownVehicle = focusDevice;

                if (shownVehicle == null) {
                    shownVehicle = markerDeviceMap.get(marker.getId());
                }

                if (shownVehicle != null) {
                    txt_device.setText(shownVehicle.getName());
                    txt_device_status.setText(shownVehicle.getStatus());
                    txt_device_time.setText(shownVehicle.getDt_tracker());
                    txt_device_target.setText(shownVehicle.getInfo());
                    // An ignition status of 1 reads "On"; any other value reads "Off".
                    if (shownVehicle.getIgnition_status() == 1) {
                        txt_device_ignition.setText("On");
                    } else
                        txt_device_ignition.setText("Off");
                }

                return v;
            }

            @Nullable
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Skipped when offline or while a camera fly has animateMarker set to false. The third
     * argument 1 is passed to getDevices as given. Both failure paths do nothing.
     */
    public void initializeVehicle() {
        if (Util.isConnectedToInternet() && animateMarker) {
            AppService service = ServiceLoader.createService(AppService.class);
            Call<JsonObject> call = service.getDevices("Bearer " + Util.getApiKey(mContext), Util.getMobileId(mContext), 1);
            call.enqueue(new DataCallback<JsonObject>(mContext, true, false) {
                @Override
                protected void success(Response<JsonObject> response) {
                    JsonObject responseData = response.body();
                    if (Util.validateResponseStatus(responseData, mContext) && Util.validateResponseKey(responseData, "devices")) {
                        Vehicle[] vehicles = null;
                        vehicles = Util.convert(Util.json(responseData.get("devices").getAsJsonArray()), Vehicle[].class);
                        // The flag is checked again because a camera fly may have started while
                        // the request was in flight.
                        if (animateMarker)
                            animateMarker(vehicles);

                    }
                }

                @Override
                protected void failure(Throwable t) {

                }

                @Override
                protected void failure(Response<JsonObject> response) {

                }
            });
        }
    }

    public void animateMarker(final Vehicle[] vehicles) {

        // Does nothing for a null or empty array, before the map exists, or while a camera fly is
        // running.
        if (vehicles != null && vehicles.length > 0 && gMap != null &&
                animateMarker) {

            for (int i = 0; i < vehicles.length; i++) {
                final Vehicle vehicle = vehicles[i];
                final int id = vehicle.getId();

                // A vehicle without a non-blank latitude and longitude gets no marker and no
                // update.
                if (animateMarker && vehicle.getLongitude() != null &&
                        vehicle.getLongitude().trim().length() > 0 && vehicle.getLatitude() != null &&
                        vehicle.getLatitude().trim().length() > 0) {
                    double vehicleLat = Double.parseDouble(vehicle.getLatitude());
                    double vehicleLng = Double.parseDouble(vehicle.getLongitude());
                    final LatLng latLng = new LatLng(vehicleLat, vehicleLng);
                    // Markers are keyed by vehicle id. The first time an id is seen, its marker is
                    // created, its id is appended to idList and its position is added to the
                    // bounds builder. Later refreshes reuse that marker.
                    Marker marker = mapMarker.get(id);
                    if (marker == null) {
                        idList.add(id);
                        marker = gMap.addMarker(new MarkerOptions().position(latLng));
                        builder.include(marker.getPosition());
                        mapMarker.put(id, marker);
                    }


                    if (animateMarker) {
                        marker.setRotation(vehicle.getAngle());
                        marker.setPosition(latLng);
                        // The marker-id map is overwritten on every refresh, so clicks and info
                        // windows read the newest vehicle data.
                        markerDeviceMap.put(marker.getId(), vehicle);

                        // Compact mode uses small 30 by 60 icons, taken from a drawable named
                        // after the icon file or, failing that, downloaded. Full-screen mode uses
                        // 40 by 80 drawables only.
                        if (isUp) {
                            if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {

                                String vehicleIcon = vehicle.getIcon_file();
                                // Drops the extension to get the drawable name, so "truck.png"
                                // gives "truck"; a name without a dot is used as it is.
                                vehicleIcon = vehicleIcon.contains(".") ? vehicleIcon.substring(0, vehicleIcon.lastIndexOf(".")) : vehicleIcon;
                                if (Util.getMarkerIconFromDrawable(mContext, vehicleIcon, 30, 60) != null)
                                    marker.setIcon(Util.getMarkerIconFromDrawable(mContext, vehicleIcon, 30, 60));
                                else {
                                    // The remote icon URL is the base URL plus the vehicle's icon
                                    // path, and the bitmap is scaled to 80 by 80. The callbacks
                                    // look the marker up by id, and the default state marker is
                                    // shown while the bitmap loads and if it fails.
                                    Picasso.with(mContext).load(Util.getBaseUrl(mContext) + vehicle.getIcon()).into(new Target() {
                                        @Override
                                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                                            final Bitmap icon = Bitmap.createScaledBitmap(bitmap, 80, 80, false);


                                            mapMarker.get(id).setIcon(BitmapDescriptorFactory.fromBitmap(icon));

                                        }

                                        @Override
                                        public void onBitmapFailed(Drawable errorDrawable) {
                                            Util.changeDefaultMarker(mContext, mapMarker.get(id), vehicle.getState(), 30, 60);
                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                                            Util.changeDefaultMarker(mContext, mapMarker.get(id), vehicle.getState(), 30, 60);
                                        }
                                    });
                                }
                            } else {
                                // A vehicle with no icon file gets the default marker for its
                                // state.
                                Util.changeDefaultMarker(mContext, marker, vehicle.getState(), 30, 60);
                            }
                        } else {
                            if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {
                                String vehicleIcon = vehicle.getIcon_file();
                                vehicleIcon = vehicleIcon.contains(".") ? vehicleIcon.substring(0, vehicleIcon.lastIndexOf(".")) : vehicleIcon;
                                marker.setIcon(Util.getMarkerIconFromDrawable(mContext, vehicleIcon, 40, 80));
                            } else {
                                Util.changeDefaultMarker(mContext, marker, vehicle.getState(), 40, 80);
                            }
                        }
                        // A refresh of the focused vehicle goes through onFocus, which redraws its
                        // marker, refreshes the sheet and moves the camera to it.
                        if (mLastMarker != null && markerDeviceMap.get(mLastMarker.getId()).getId() == id) {
                            onFocus(mLastMarker, vehicle);
                        }
                    }

                }

            }
            // In overview mode every refresh refits the camera to all markers seen so far, once
            // there is one.
            if (mLastMarker == null && !mapMarker.isEmpty()) {
                recenter();
            }
        }
    }

    /**
     * Applies the latest position, heading and a 40 by 80 icon to the focused marker, then
     * refreshes the sheet, which also starts a new stats request.
     */
    private void onFocus(Marker marker, Vehicle vehicle) {
        focusDevice = vehicle;
        double vehicleLat = Double.parseDouble(focusDevice.getLatitude());
        double vehicleLng = Double.parseDouble(focusDevice.getLongitude());
        marker.setPosition(new LatLng(vehicleLat, vehicleLng));
        marker.setRotation(focusDevice.getAngle());
        if (focusDevice.getIcon_file() != null && focusDevice.getIcon_file().trim().length() > 0) {
            String vehicleIcon = focusDevice.getIcon_file();
            vehicleIcon = vehicleIcon.contains(".") ? vehicleIcon.substring(0, vehicleIcon.lastIndexOf(".")) : vehicleIcon;
            marker.setIcon(Util.getMarkerIconFromDrawable(mContext, vehicleIcon, 40, 80));
        } else
            Util.changeDefaultMarker(mContext, marker, vehicle.getState(), 40, 80);
        // An open info window is a rendered snapshot, so calling showInfoWindow again redraws it
        // with the new data. A closed window stays closed.
        if (marker.isInfoWindowShown())
            marker.showInfoWindow();
        updateView(focusDevice);
        // The camera pans to the vehicle over 1000 ms and keeps the current zoom.
        gMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.valueOf(vehicle.getLatitude()), Double.valueOf(vehicle.getLongitude()))), 1000, null);

    }

    /**
     * LatLngBounds.Builder.build throws when no point has been added. The callers reach this
     * method only after at least one marker exists.
     */
    private void recenter() {
        LatLngBounds bounds = builder.build();

        int width = mapCardView.getWidth();
        int height = mapCardView.getHeight();
        // The padding is 10 percent of the card width; for example, a width of 1080 px gives 108
        // px.
        int padding = (int) (width * 0.10); //space between map edges and the markers

        // The camera fits the bounds only when the card is taller than 350 px; otherwise it stays
        // where it is. The sheet is collapsed either way.
        if (height > 350) {
            cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            gMap.animateCamera(cu);
        }

        if (vehicleInfoSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            vehicleInfoSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // The four tiles differ only in the status string. Each one replaces the main
            // container with a vehicle list and pushes it onto the back stack, so Back returns to
            // the dashboard.
            case R.id.reltvMoving:
                Bundle movingArgs = new Bundle();
                movingArgs.putBoolean("byOther", true);
                movingArgs.putString("status", "moving");
                Fragment vehicleListFragment = new VehicleListFragment();

                FragmentManager fragmentMgr = ((MainActivity) getActivity()).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentMgr.beginTransaction();
                vehicleListFragment.setArguments(movingArgs);
                fragmentTransaction.replace(R.id.frameLayout, vehicleListFragment, "vehicle_list").addToBackStack(null).commit();
                ((MainActivity) getActivity()).getNavigationView(true).setSelectedItemId(R.id.navigation_vehicles);
                break;
            case R.id.reltvOffline:
                Bundle offlineArgs = new Bundle();
                offlineArgs.putBoolean("byOther", true);
                offlineArgs.putString("status", "offline");
                vehicleListFragment = new VehicleListFragment();

                fragmentMgr = ((MainActivity) getActivity()).getSupportFragmentManager();
                fragmentTransaction = fragmentMgr.beginTransaction();
                vehicleListFragment.setArguments(offlineArgs);
                fragmentTransaction.replace(R.id.frameLayout, vehicleListFragment, "vehicle_list").addToBackStack(null).commit();
                ((MainActivity) getActivity()).getNavigationView(true).setSelectedItemId(R.id.navigation_vehicles);
                break;
            case R.id.reltvStopped:
                Bundle stoppedArgs = new Bundle();
                stoppedArgs.putBoolean("byOther", true);
                stoppedArgs.putString("status", "stopped");
                vehicleListFragment = new VehicleListFragment();
                fragmentMgr = ((MainActivity) getActivity()).getSupportFragmentManager();
                fragmentTransaction = fragmentMgr.beginTransaction();
                vehicleListFragment.setArguments(stoppedArgs);
                fragmentTransaction.replace(R.id.frameLayout, vehicleListFragment, "vehicle_list").addToBackStack(null).commit();
                ((MainActivity) getActivity()).getNavigationView(true).setSelectedItemId(R.id.navigation_vehicles);
                break;
            case R.id.reltvYard:
                Bundle inYardArgs = new Bundle();
                inYardArgs.putBoolean("byOther", true);
                inYardArgs.putString("status", "in_yard");
                vehicleListFragment = new VehicleListFragment();
                fragmentMgr = ((MainActivity) getActivity()).getSupportFragmentManager();
                fragmentTransaction = fragmentMgr.beginTransaction();
                vehicleListFragment.setArguments(inYardArgs);
                fragmentTransaction.replace(R.id.frameLayout, vehicleListFragment, "vehicle_list").addToBackStack(null).commit();
                ((MainActivity) getActivity()).getNavigationView(true).setSelectedItemId(R.id.navigation_vehicles);
                break;


            case R.id.device_left:
                img_target.setImageResource(R.drawable.ic_target_press);
                // Copies the arrow's selected state onto the target button and shows the pressed
                // target image.
                img_target.setSelected(view.isSelected());
                showOneMarker(false);
                // isUp is set after showOneMarker because the stats request started from
                // updateView answers later and expands the sheet only when isUp is false.
                isUp = false;
                break;
            case R.id.device_right:
                img_target.setImageResource(R.drawable.ic_target_press);
                img_target.setSelected(view.isSelected());

                showOneMarker(true);
                isUp = false;
                break;

            case R.id.img_map_switch:
                // A selected switch returns the map to normal; otherwise it shows satellite. The
                // selected flag then flips.
                if (view.isSelected()) {
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else
                    gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                view.setSelected(!view.isSelected());
                break;
            case R.id.image_traffic:
                // Traffic is turned on when the button was not yet selected, then the flag flips.
                if (gMap != null)
                    gMap.setTrafficEnabled(!view.isSelected());

                view.setSelected(!view.isSelected());
                break;

            case R.id.img_dashboard_target:
                view.setSelected(!view.isSelected());
                if (view.isSelected())
                    img_target.setImageResource(R.drawable.ic_target_press);
                else
                    img_target.setImageResource(R.drawable.ic_target_normal);
                // With a focused vehicle, the camera returns to the overview and focus is cleared.
                // Otherwise the first step of showOneMarker starts focus mode.
                if (mLastMarker != null) {
                    recenter();
                    mLastMarker.hideInfoWindow();
                    mLastMarker = null;
                } else {
                    // The index is reset to 0 and then stepped forward. With three ids, the
                    // vehicle at idList position 1 is focused first; with one id, the step wraps
                    // back to 0.
                    mMarkerIndex = 0;
                    showOneMarker(true);
                }


                break;
            case R.id.img_dashboard_refresh:
                // Refresh refetches the devices; it is skipped offline or during a camera fly.
                initializeVehicle();
                break;
            case R.id.imgCloseMap:
                // Closing the map returns to the compact layout.
                isUp = true;
                slideTopBar();
                break;
        }
    }

    /**
     * Moves the index one step through idList, wrapping at both ends. It then focuses that
     * vehicle: opens its info window, fills the sheet and flies the camera there.
     */
    private void showOneMarker(boolean moveNext) {
        Log.e("AnimateMarker", "False");
        if (moveNext) {
            // With three ids, moving forward from 2 goes to 0 and from 0 goes to 1.
            if (mMarkerIndex >= idList.size() - 1) {
                mMarkerIndex = 0;
            } else {
                mMarkerIndex = mMarkerIndex + 1;
            }
        } else {

            // Moving back from 0 wraps to the last index, 2 for three ids. With an empty list this
            // gives -1, and the size check below skips the focus step.
            if (mMarkerIndex <= 0) {
                mMarkerIndex = idList.size() - 1;
            } else {
                --mMarkerIndex;
            }

        }

        if (idList.size() != 0) {
            // Marker updates stop during the fly. Both onFinish and onCancel turn them back on, so
            // an interrupted animation does not leave them paused.
            animateMarker = false;
            Marker marker = mapMarker.get(idList.get(mMarkerIndex));
            focusDevice = markerDeviceMap.get(marker.getId());
            marker.showInfoWindow();
            mLastMarker = marker;
            updateView(focusDevice);
            // Flies to the marker at zoom level 14 over 1000 ms.
            gMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(marker.getPosition(), 14)), 1000, new GoogleMap.CancelableCallback() {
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

    }


    /**
     * Fills the sheet from one vehicle. The vehicle image changes only when an icon file name is
     * present; otherwise the previous image stays.
     */
    public void updateView(Vehicle vehicle) {
        if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {
            String vehicleIcon = vehicle.getIcon_file();
            vehicleIcon = vehicleIcon.contains(".") ? vehicleIcon.substring(0, vehicleIcon.lastIndexOf(".")) : vehicleIcon;
            imageView.setImageResource(Util.getDrawableFromName(mContext, vehicleIcon));
        }
        txt_device.setText(vehicle.getName());
        txt_last_connection.setText(vehicle.getDt_tracker());
        txt_device_speed.setText(vehicle.getSpeed());
        txt_device_status.setText(vehicle.getStatus());
        txt_device_address.setText(vehicle.getAddress());
        txt_unit_of_speed.setText(vehicle.getUnit_of_speed());

        // A new adapter is set on each call, so the layout manager's scroll state is saved and
        // restored around the swap to keep the sensor strip's scroll position.
        recyclerViewState = sensor_recycler_view.getLayoutManager().onSaveInstanceState();
        sensor_recycler_view.setAdapter(new VehicleSensorAdapter(mContext, vehicle, sensorsList));
        sensor_recycler_view.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        if (vehicle.getIgnition_status() == 1) {
            image_ignition_status.setImageResource(R.drawable.ic_iginition_on);
        } else
            image_ignition_status.setImageResource(R.drawable.ic_iginition_off);

        // The defence image is visible only when the defence value is 1.
        if (vehicle.getDefence() == 1) {
            img_defence.setVisibility(View.VISIBLE);
        } else
            img_defence.setVisibility(View.GONE);

        // Connection value 2 shows green, 1 shows orange, and any other value shows grey.
        if (vehicle.getConnection() == 2) {
            img_connection_status.setImageResource(R.drawable.connection_green);
        } else if (vehicle.getConnection() == 1) {
            img_connection_status.setImageResource(R.drawable.connection_orange);
        } else
            img_connection_status.setImageResource(R.drawable.connection_grey);
        // Every call starts a stats request, including each refresh of a focused vehicle through
        // onFocus.
        initializeStat(vehicle);
    }

    /**
     * Requests the vehicle's stats for the date range set in onCreate. Each missing key shows
     * "NA", an invalid status shows "NA" in all five fields, and both failure paths leave the
     * fields unchanged.
     */
    public void initializeStat(Vehicle vehicle) {
        AppService service = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = service.getStats("Bearer " + Util.getApiKey(mContext),
                vehicle.getId(), from_date, to_date);
        call.enqueue(new DataCallback<JsonObject>(mContext, true, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject responseData = response.body();
                if (Util.validateResponseStatus(responseData, mContext)) {
                    if (Util.validateResponseKey(responseData, "distance_travelled"))
                        txt_distance_travelled.setText(responseData.get("distance_travelled").getAsString());
                    else
                        txt_distance_travelled.setText("NA");
                    if (Util.validateResponseKey(responseData, "drives_duration"))
                        txt_drives_duration.setText(responseData.get("drives_duration").getAsString());
                    else
                        txt_drives_duration.setText("NA");
                    if (Util.validateResponseKey(responseData, "stops_duration"))
                        txt_stops_duration.setText(responseData.get("stops_duration").getAsString());
                    else
                        txt_stops_duration.setText("NA");
                    if (Util.validateResponseKey(responseData, "top_speed"))
                        txt_top_speed.setText(responseData.get("top_speed").getAsString());
                    else
                        txt_top_speed.setText("NA");
                    if (Util.validateResponseKey(responseData, "avg_speed"))
                        txt_average_speed.setText(responseData.get("avg_speed").getAsString());
                    else
                        txt_average_speed.setText("NA");
                } else {
                    txt_distance_travelled.setText("NA");
                    txt_drives_duration.setText("NA");
                    txt_stops_duration.setText("NA");
                    txt_top_speed.setText("NA");
                    txt_average_speed.setText("NA");
                }

                // When the stats arrive, the sheet is expanded only in full-screen mode.
                if (!isUp && vehicleInfoSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    vehicleInfoSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            }

            @Override
            protected void failure(Throwable t) {

            }

            @Override
            protected void failure(Response<JsonObject> response) {

            }
        });
    }

    /**
     * Applies the layout for the current isUp value and then refetches devices, so the next marker
     * update redraws the icons at the size for that mode.
     */
    public void slideTopBar() {


        // Compact mode: shows the stats bar, hides the full-screen controls, leaves focus mode and
        // collapses the sheet.
        if (isUp) {
            slideDown(app_bar_layout);
            device_left.setVisibility(View.GONE);
            device_right.setVisibility(View.GONE);
            linearControls.setVisibility(View.GONE);
            imgCloseMap.setVisibility(View.GONE);
            txt_eagle_title.setVisibility(View.GONE);
            img_target.setSelected(false);
            if (mLastMarker != null) {
                mLastMarker.hideInfoWindow();

                mLastMarker = null;
            }
            if (vehicleInfoSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                vehicleInfoSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            // The card gets margins of 32 px on the sides, 20 px on top and 30 px at the bottom,
            // with a radius of 15. The non-zero radius is what the map click handler checks.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mapCardView.getLayoutParams();
            int margin = 32;
            int bmargin = 30;
            int tmargin = 20;
            params.setMargins(margin, tmargin, margin, bmargin);
            mapCardView.requestLayout();
            mapCardView.setRadius(15);
            if (gMap != null) {
                gMap.getUiSettings().setZoomControlsEnabled(false);
                gMap.getUiSettings().setMapToolbarEnabled(false);
            }
        } else {

            // Full-screen mode: zero margins and zero radius let the map fill the card's parent,
            // the map's zoom controls and toolbar are turned on, and the stats bar is hidden.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mapCardView.getLayoutParams();
            int margin = 0;
            int bmargin = 0;
            int tmargin = 0;
            params.setMargins(margin, tmargin, margin, bmargin);
            mapCardView.requestLayout();
            mapCardView.setRadius(0);
            if (gMap != null) {
                gMap.getUiSettings().setZoomControlsEnabled(true);
                gMap.getUiSettings().setMapToolbarEnabled(true);
            }
            imgCloseMap.setVisibility(View.VISIBLE);
            device_left.setVisibility(View.VISIBLE);
            device_right.setVisibility(View.VISIBLE);
            linearControls.setVisibility(View.VISIBLE);
            txt_eagle_title.setVisibility(View.VISIBLE);
            slideUp(app_bar_layout);

        }
        initializeVehicle();
    }


    // hides the view
    public void slideUp(View view) {
        view.setVisibility(View.GONE);


    }

    // shows the view
    public void slideDown(View view) {
        view.setVisibility(View.VISIBLE);

    }
}
