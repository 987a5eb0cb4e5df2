/*
 * Shows one vehicle on a map and keeps it up to date by polling a server. onCreate fixes today's
 * date range and the sensor keys. onCreateView takes the vehicle from the hosting activity's
 * intent, binds the views and asks for the map. onMapReady configures the map and starts two
 * timers: a 10-second tracking poll that replaces the vehicle, redraws the sensor list and hands
 * the new position to animateMarker, and a 2-minute poll that fills in today's totals.
 * animateMarker updates the card, moves the camera, creates the marker and its trail on the first
 * fix, and lets movePosition slide the marker so that each frame also lengthens the trail. The
 * floating menu's optional rows depend on flags that menuCheck sets from polled data, and onPause
 * and onResume stop and restart both polls.
 */
package com.veltarel.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.activities.LockActivity;
import com.veltarel.activities.SetDestinationActivity;
import com.veltarel.adapters.VehicleSensorAdapter;
import com.veltarel.model.Vehicle;
import com.veltarel.util.DialogFineTuneAddress;
import com.veltarel.util.Util;
import com.veltarel.util.Utility;
import com.veltarel.util.dialog.DialogNearBy;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

/**
 * Acts as the click listener for every button, as the map-ready callback, and as the location
 * listener whose GPS fixes are kept in myLocation.
 */
public class TrackingFragment extends BaseFragment implements View.OnClickListener,
        OnMapReadyCallback, LocationListener {

    /**
     * Bottom-sheet behaviour of the vehicle card; onCreateView expands it once.
     */
    BottomSheetBehavior trackingBottomSheetBehaviour;
    TextView txt_device;
    TextView txt_device_speed, txt_device_status, txt_device_address, txt_unit_of_speed;
    TextView txt_distance_travelled, txt_drives_duration, txt_stops_duration, txt_top_speed, txt_average_speed;
    ImageView image_ignition_status, img_connection_status;
    ImageView img_defence;
    ImageView img_map_switch, image_traffic, imageView;
    LinearLayout linearFuel, linearTemperature;
    TextView txt_last_connection;
    boolean moveWithPreviousPosition;
    /**
     * fineAddress, lock and locate are only ever set to true, by menuCheck, and nothing here
     * resets them, so a row that has appeared once stays available. toggleFabMode reads them to
     * decide which optional rows to show.
     */
    boolean fineAddress;
    boolean lock;
    boolean locate;
    /**
     * Both dates hold today in yyyy-MM-dd form. The stats poll adds the times of day so that the
     * range covers the whole day.
     */
    String from_date, to_date;
    SimpleDateFormat serverDateFormat;

    /**
     * Starts as the parcelable from the activity's intent and is replaced by each successful
     * tracking poll; clicks, the info window and stats requests all read this field.
     */
    private Vehicle device;
    /**
     * Holds the sensor list's scroll position while its adapter is swapped, so the list keeps its
     * place across polls.
     */
    private Parcelable recyclerViewState;
    /**
     * Null until onMapReady, which is also where polling starts.
     */
    private GoogleMap gMap;
    LinearLayout vehicleinfoCard;
    Context mContext;
    /**
     * Created by animateMarker on the first fix and null before it, which is why the follow button
     * checks it before moving the camera.
     */
    Marker busMarker;
    /**
     * The vehicle's trail: it is created together with the marker, and updatePolyLine appends one
     * point per animation frame.
     */
    Polyline line;
    List<Polyline> polylines = new ArrayList<>();
    /**
     * Template for the trail: 5 px wide, blue, geodesic. createThePolyLine adds the marker's
     * starting point to it before drawing.
     */
    PolylineOptions options = new PolylineOptions().width(5).color(Color.BLUE).geodesic(true);
    boolean removeLine = false;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment. Timer tasks run on the Timer's own thread, and they post their work here so that
     * views and the map are touched on that looper.
     */
    final Handler handler = new Handler();
    final Handler statHandler = new Handler();
    /**
     * True until the first fix has created the marker and the trail; it chooses between the two
     * branches of animateMarker.
     */
    boolean firstTime = true;
    /**
     * Raw coordinate strings from the last poll that had a position; the fine-address button needs
     * both to be non-null and non-empty.
     */
    String mLat = null, mLng = null;
    /**
     * A null timer means tracking polling is stopped; stoptimertask sets it to null and onResume
     * checks it before starting again.
     */
    Timer timer;
    TimerTask timerTask;
    Timer statTimer;
    TimerTask statTimerTask;
    RelativeLayout map_container;
    private LinearLayout lyt_share_location, lyt_locate, lyt_lock, lyt_direction, lyt_fine_address, lyt_antitheft, lyt_near_by;
    private LinearLayout lyt_follow, lyt_destination;
    private View back_drop;
    private FloatingActionButton fab_fine_address, fab_share_location, fab_locate, fab_lock, fab_direction, fab_near_by,
            fab_antitheft, fab_follow, fab_destination;
    /**
     * Equatorial radius in kilometres, so getDistance returns kilometres.
     */
    private static double EARTH_RADIUS = 6378.137;
    FloatingActionButton fab_add;
    Menu mainMenu = null;
    /**
     * Flipped by each tap on the map or the marker. It is read only when a poll arrives, which
     * then opens the info window if it is true.
     */
    boolean showInfoWindow = false;
    /**
     * Whether the floating menu is open; toggleFabMode flips it.
     */
    private boolean rotate = false;
    private RecyclerView sensor_recycler_view;
    /**
     * Sensor keys handed to VehicleSensorAdapter, in the order filled in by onCreate.
     */
    ArrayList<String> sensorsList = new ArrayList<>();

    /**
     * The phone's latest GPS fix. It stays null until the last known location or a callback
     * supplies one, and while it is null the distance row and the phone's point in the follow
     * bounds are left out.
     */
    Location myLocation;
    Calendar calendar = Calendar.getInstance();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        // Zeroing the time does not change the yyyy-MM-dd text. Both ends of the range are the
        // same day, and the stats poll supplies the times of day itself.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        from_date = serverDateFormat.format(calendar.getTime());
        to_date = serverDateFormat.format(calendar.getTime());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracking, container, false);
        vehicleinfoCard = view.findViewById(R.id.vehicleinfoCard);
        back_drop = view.findViewById(R.id.back_drop);

        //make phone don't go to sleep.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The vehicle has to arrive as a parcelable extra named "device" in the hosting activity's
        // intent, not in the fragment's arguments.
        Bundle bundle = getActivity().getIntent().getExtras();
        map_container = view.findViewById(R.id.map_container);
        device = bundle.getParcelable("device");

        image_ignition_status = view.findViewById(R.id.image_ignition_status);
        img_defence = view.findViewById(R.id.img_defence);
        img_connection_status = view.findViewById(R.id.img_connection_status);
        txt_device = view.findViewById(R.id.txt_device);
        txt_last_connection = view.findViewById(R.id.txt_last_connection);
        txt_device_speed = view.findViewById(R.id.txt_device_speed);
        txt_device_status = view.findViewById(R.id.txt_device_status);
        txt_device_address = view.findViewById(R.id.txt_device_address);
        txt_device_address.setSelected(true);
        txt_unit_of_speed = view.findViewById(R.id.txt_unit_of_speed);
        image_traffic = view.findViewById(R.id.image_traffic);
        img_map_switch = view.findViewById(R.id.img_map_switch);
        img_map_switch.setOnClickListener(this);
        imageView = view.findViewById(R.id.image);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        image_traffic.setOnClickListener(this);
        linearTemperature = view.findViewById(R.id.linearTemperature);
        linearFuel = view.findViewById(R.id.linearFuel);

        // The map is a child fragment. getMapAsync calls onMapReady later, and polling starts
        // there rather than here.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        fab_near_by = view.findViewById(R.id.fab_near_by);
        fab_near_by.setOnClickListener(this);
        fab_fine_address = view.findViewById(R.id.fab_fine_address);
        fab_fine_address.setOnClickListener(this);
        fab_antitheft = view.findViewById(R.id.fab_antitheft);
        fab_antitheft.setOnClickListener(this);
        // Before the first poll, the anti-theft icon reflects the defence value that came with the
        // intent.
        if (device.getDefence() == 0) {
            fab_antitheft.setImageResource(R.drawable.ic_antitheft_disable);
        } else {
            fab_antitheft.setImageResource(R.drawable.ic_antitheft_enable);
        }
        fab_share_location = view.findViewById(R.id.fab_share_location);
        fab_share_location.setOnClickListener(this);
        fab_locate = view.findViewById(R.id.fab_locate);
        fab_locate.setOnClickListener(this);
        fab_lock = view.findViewById(R.id.fab_lock);
        fab_lock.setOnClickListener(this);
        fab_follow = view.findViewById(R.id.fab_follow);
        fab_follow.setOnClickListener(this);
        fab_direction = view.findViewById(R.id.fab_direction);
        fab_direction.setOnClickListener(this);
        fab_destination = view.findViewById(R.id.fab_destination);
        fab_destination.setOnClickListener(this);

        lyt_fine_address = view.findViewById(R.id.lyt_fine_address);
        lyt_near_by = view.findViewById(R.id.lyt_near_by);
        lyt_antitheft = view.findViewById(R.id.lyt_antitheft);
        lyt_share_location = view.findViewById(R.id.lyt_share_location);
        lyt_locate = view.findViewById(R.id.lyt_locate);
        lyt_lock = view.findViewById(R.id.lyt_lock);
        lyt_direction = view.findViewById(R.id.lyt_direction);
        lyt_follow = view.findViewById(R.id.lyt_follow);
        lyt_destination = view.findViewById(R.id.lyt_destination);

        // Each option row starts hidden, transparent and shifted down, the same state showOut ends
        // in, so the first showIn animates in from a matching start.
        initShowOut(lyt_fine_address);
        initShowOut(lyt_antitheft);
        initShowOut(lyt_share_location);
        initShowOut(lyt_locate);
        initShowOut(lyt_near_by);
        initShowOut(lyt_lock);
        initShowOut(lyt_direction);
        initShowOut(lyt_follow);
        initShowOut(lyt_destination);

        // The backdrop appears only while the menu is open; tapping it closes the menu.
        back_drop.setVisibility(View.GONE);
        fab_add = view.findViewById(R.id.fab_more);
        fab_add.setOnClickListener(this);
        back_drop.setOnClickListener(this);
        txt_distance_travelled = view.findViewById(R.id.txt_distance_travelled);
        txt_drives_duration = view.findViewById(R.id.txt_drives_duration);
        txt_stops_duration = view.findViewById(R.id.txt_stops_duration);
        txt_top_speed = view.findViewById(R.id.txt_top_speed);
        txt_average_speed = view.findViewById(R.id.txt_average_speed);

        sensor_recycler_view = view.findViewById(R.id.sensor_recycler_view);
        // mContext is already set at this point because onAttach runs before onCreateView.
        sensor_recycler_view.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // This first adapter shows the intent's vehicle; every poll replaces it with one built
        // from the new data.
        sensor_recycler_view.setAdapter(new VehicleSensorAdapter(mContext, device, sensorsList));

        // The card starts expanded so that the live details are visible at once.
        trackingBottomSheetBehaviour = BottomSheetBehavior.from(vehicleinfoCard);
        if (trackingBottomSheetBehaviour.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            trackingBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped view; ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.fab_locate: {
                // Sends a locate command for this vehicle; the server's reply is shown as a toast.
                locateCommand(mContext, device.getId());
                break;
            }
            case R.id.fab_lock: {
                // The lock screen receives the current vehicle under the same "device" key this
                // fragment reads.
                Intent intent = new Intent(getActivity(), LockActivity.class);
                intent.putExtra("device", device);
                startActivity(intent);
                break;
            }
            case R.id.fab_destination: {
                startActivity(new Intent(getActivity(), SetDestinationActivity.class));
                break;
            }
            case R.id.fab_antitheft: {
                // Flips defence on the local copy, changes the icon, then sends the new value, 1
                // or 0, through Utility.updateDeviceAlert. The next poll replaces the local copy
                // with whatever the server returns.
                if (device.getDefence() == 0) {
                    device.setDefence(1);
                    fab_antitheft.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_antitheft_enable));
                    Utility.updateDeviceAlert(mContext, "Bearer " + Util.getApiKey(mContext), device.getId(), "defence", "", 1);
                } else {
                    device.setDefence(0);
                    fab_antitheft.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_antitheft_disable));
                    Utility.updateDeviceAlert(mContext, "Bearer " + Util.getApiKey(mContext), device.getId(), "defence", "", 0);
                }
                fab_antitheft.setSelected(!fab_antitheft.isSelected());
                break;
            }
            case R.id.fab_share_location: {
                // Shares plain text made of name, address, last report time and a map link built
                // from the raw coordinate strings.
                String uri = "http://maps.google.com/maps?q=loc:" + device.getLatitude() + "," + device.getLongitude();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "Vehicle Name" + " - " + device.getName() + "\n" +
                        "Location" + " - " + device.getAddress() + "\n" +
                        "Date" + " - " + device.getDt_tracker() + "\n" +
                        "Map" + " - " + Uri.parse(uri));
                startActivity(intent);
                break;
            }
            case R.id.fab_direction: {
                // The coordinates are parsed to doubles, so text that is not numeric throws here.
                // The intent is aimed at the maps app's activity by class name.
                String uri = "http://maps.google.com/maps?f=d&daddr=" + Double.parseDouble(device.getLatitude()) + "," + Double.parseDouble(device.getLongitude()) + "&dirflg=d&layer=t";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
                break;
            }
            case R.id.fab_fine_address: {
                // Before the first poll with a position, both are null and the tap does nothing.
                if (mLat != null && mLng != null) {
                    if (mLat.length() > 0 && mLng.length() > 0) {
                        getFineAddress(mLat, mLng);
                    }
                }
                break;
            }
            case R.id.fab_near_by: {
                // Opens the nearby-places dialog centred on the vehicle's current coordinates.
                DialogNearBy dialogNearBy = new DialogNearBy(mContext,
                        Double.parseDouble(device.getLatitude()),
                        Double.parseDouble(device.getLongitude()));
                dialogNearBy.showDialog();
                break;
            }
            case R.id.fab_follow: {
                fab_follow.setSelected(!fab_follow.isSelected());
                if (fab_follow.isSelected()) {
                    fab_follow.setImageResource(R.drawable.ic_follow_enable);
                    // Fits the phone's location, when known, and the vehicle into view with 220 px
                    // padding. Turning follow off zooms back to the vehicle at level 15. Before
                    // the first poll has placed the vehicle, only the mode changes.
                    if (busMarker != null) {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        if (myLocation != null)
                            builder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                        builder.include(busMarker.getPosition());
                        LatLngBounds bounds = builder.build();
                        int padding = 220;
                        gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                    }
                } else {
                    fab_follow.setImageResource(R.drawable.ic_follow_disable);
                    if (busMarker != null)
                        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(busMarker.getPosition(), 15));
                }
                // Choosing follow also closes the menu.
                toggleFabMode(fab_add);
                break;
            }
            case R.id.fab_more: {
                // Here view is fab_add itself, so the same button rotates.
                toggleFabMode(view);
                break;
            }
            case R.id.back_drop:
                toggleFabMode(fab_add);
                break;
            case R.id.img_map_switch: {
                // The selected state means satellite is showing, so a tap on a selected button
                // returns to the normal map and a tap on an unselected one switches to satellite.
                if (view.isSelected()) {
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                view.setSelected(!view.isSelected());
                break;
            }
            case R.id.image_traffic: {
                // gMap is null until the map is ready; the selected state flips either way.
                if (gMap != null) {
                    gMap.setTrafficEnabled(!view.isSelected());
                }
                view.setSelected(!view.isSelected());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        // A stored satellite preference is shown as hybrid, which is satellite imagery with
        // labels; other stored types are used as they are.
        if (Util.getMapType(mContext) == GoogleMap.MAP_TYPE_SATELLITE) {
            gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            gMap.setMapType(Util.getMapType(mContext));
        }
        gMap.setTrafficEnabled(false);
        gMap.setIndoorEnabled(false);
        gMap.setBuildingsEnabled(true);
        gMap.getUiSettings().setMapToolbarEnabled(false);
        gMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Map taps and marker taps both flip showInfoWindow, and the next poll acts on the result.
        gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                showInfoWindow = !showInfoWindow;
            }
        });

        gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                showInfoWindow = !showInfoWindow;
                // Returning false keeps the map's default marker-tap behaviour, which centres on
                // the marker and opens its info window.
                return false;
            }
        });

        // getInfoWindow supplies the whole window. When it returns null the map calls
        // getInfoContents, and because that also returns null the default window is used.
        gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker arg0) {
                // Inflating needs the fragment to be attached to its activity; when it is not, the
                // default window appears.
                if (isAdded() && getActivity() != null) {
                    View v = getLayoutInflater().inflate(R.layout.eagle_marker_infowindow_view, null);
                    LinearLayout layout_distance = v.findViewById(R.id.layout_distance);
                    TextView txt_device = v.findViewById(R.id.txt_device);
                    TextView txt_device_status = v.findViewById(R.id.txt_device_status);
                    TextView txt_device_time = v.findViewById(R.id.txt_device_time);
                    TextView txt_device_target = v.findViewById(R.id.txt_device_target);
                    TextView txt_device_ignition = v.findViewById(R.id.txt_device_ignition);
                    TextView txt_distance = v.findViewById(R.id.txt_distance);
                    // The distance row needs both the phone's fix and the vehicle's coordinates;
                    // getDistance returns kilometres, which Util.formatDistance turns into text.
                    if (device != null && myLocation != null && device.getLatitude() != null &&
                            device.getLongitude() != null) {
                        txt_distance.setText(Util.formatDistance(getDistance(myLocation.getLatitude(),
                                myLocation.getLongitude(),
                                Double.parseDouble(device.getLatitude()),
                                Double.parseDouble(device.getLongitude()))));
                        layout_distance.setVisibility(View.VISIBLE);
                    } else {
                        layout_distance.setVisibility(View.GONE);
                    }
                    if (device != null) {
                        txt_device.setText(device.getName());
                        txt_device_status.setText(device.getStatus());
                        txt_device_time.setText(device.getDt_tracker());
                        txt_device_target.setText(device.getInfo());
                        // An ignition status of 1 reads On and any other value reads Off.
                        if (device.getIgnition_status() == 1) {
                            txt_device_ignition.setText("On");
                        } else {
                            txt_device_ignition.setText("Off");
                        }
                    }
                    return v;
                }
                return null;
            }

            @Override
            public View getInfoContents(Marker arg0) {
                return null;
            }
        });

        // Polling starts only once the map exists, because animateMarker draws on gMap.
        if (device != null) {
            startTimer();
            startStatsTimer();
        }
    }

    /**
     * Each call creates a new Timer and TimerTask. onResume calls it only when timer is null, so
     * two tracking polls do not run at once.
     */
    public void startTimer() {
        //set a new Timer
        timer = new Timer();
        //initialize the TimerTask's job
        initializeTimerTask();
        //schedule the timer, after the first 100ms the TimerTask will run every 10000ms-10sec
        timer.schedule(timerTask, 100, 10000);
    }

    /**
     * cancel stops future runs; a runnable already posted to the handler can still execute once.
     * Setting the field to null is what lets onResume restart polling.
     */
    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The task runs on the Timer thread and only posts to handler, so the request and all view
     * updates start on the handler's looper.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                //use a handler to poll the tracking data on the main thread
                handler.post(new Runnable() {
                    public void run() {
                        // When there is no connection the tick is skipped entirely, and the
                        // phone's location is not refreshed either.
                        if (Util.isConnectedToInternet()) {
                            // Refreshes the phone's fix before each request, so the follow bounds
                            // and the info window distance use a recent position.
                            getMyLocationCall();
                            ((AppService) ServiceLoader.createService(AppService.class)).getTracking("Bearer " + Util.getApiKey(mContext),
                                    device.getId(),
                                    Util.getAndriodId(mContext))
                                    .enqueue(new DataCallback<JsonObject>(mContext, true, false) {
                                        @Override
                                        protected void success(Response<JsonObject> response) {
                                            JsonObject json = response.body();
                                            String value = json.toString();
                                            // The reply must pass the status check and contain a
                                            // "device" key. The whole device field is then
                                            // replaced, so the other handlers see the polled data.
                                            if (Util.validateResponseStatus(json, mContext)) {
                                                if (Util.validateResponseKey(json, "device")) {
                                                    device = Util.convert(Util.json(json.get("device").getAsJsonObject()), Vehicle.class);
                                                    // Both coordinates must be non-null and non-blank;
                                                    // otherwise this poll changes only the device field
                                                    // and nothing on screen.
                                                    if (device.getLongitude() != null && device.getLatitude() != null &&
                                                            device.getLongitude().trim().length() > 0 && device.getLatitude().trim().length() > 0) {
                                                        Log.e("Value", device.getLatitude() + "-" + device.getLatitude());
                                                        mLat = device.getLatitude();
                                                        mLng = device.getLongitude();
                                                        // Defence 1 sets the enabled icon.
                                                        if (device.getDefence() == 1) {
                                                            fab_antitheft.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_antitheft_enable));
                                                        }
                                                        // A value of 1 here turns on the matching menu row
                                                        // for the rest of the fragment's life.
                                                        menuCheck(device.getFine_address(), "fine_address");
                                                        menuCheck(device.getFuel_cut(), "fuel_cut");
                                                        // properties can be null, and in that case the
                                                        // locate flag is left as it is.
                                                        if (device.getProperties() != null) {
                                                            menuCheck(device.getProperties().getLocateable(), "locate");
                                                        }

                                                        // Text that is not numeric throws
                                                        // NumberFormatException at this point.
                                                        double latitude = Double.parseDouble(device.getLatitude());
                                                        double longitude = Double.parseDouble(device.getLongitude());

                                                        LatLng latLng = new LatLng(latitude, longitude);
                                                        // Saves the scroll state, swaps in an adapter built
                                                        // from the new vehicle, and restores the state so
                                                        // the horizontal list does not jump back to its
                                                        // start.
                                                        recyclerViewState = sensor_recycler_view.getLayoutManager().onSaveInstanceState();
                                                        sensor_recycler_view.setAdapter(new VehicleSensorAdapter(mContext, device, sensorsList));
                                                        sensor_recycler_view.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                                                        // On the first poll busMarker is still null;
                                                        // animateMarker's firstTime branch creates it.
                                                        animateMarker(device, busMarker, latLng, false);
                                                        removeLine = true;
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        protected void failure(Response<JsonObject> response) {

                                        }

                                        @Override
                                        protected void failure(Throwable error) {

                                        }
                                    });
                        }
                    }
                });
            }
        };
    }

    /**
     * Same pattern as startTimer, but the stats poll repeats every two minutes.
     */
    public void startStatsTimer() {
        //set a new Timer
        statTimer = new Timer();
        //initialize the TimerTask's job
        initializeStatsTimerTask();
        //schedule the timer, after the first 100ms the TimerTask will run every 120000ms-2min
        statTimer.schedule(statTimerTask, 100, 120000);
    }

    /**
     * Null-safe, so calling it from both onPause and onDestroy is harmless.
     */
    public void stopStatsTimerTask() {
        //stop the timer, if it's not already null
        if (statTimer != null) {
            statTimer.cancel();
            statTimer = null;
        }
    }

    /**
     * The task only posts to statHandler, so the request starts on the handler's looper and the
     * text views are updated from there.
     */
    public void initializeStatsTimerTask() {
        statTimerTask = new TimerTask() {
            public void run() {
                //use a handler to poll the stats on the main thread
                statHandler.post(new Runnable() {
                    public void run() {
                        if (Util.isConnectedToInternet()) {
                            ((AppService) ServiceLoader.createService(AppService.class))
                                    .getStats("Bearer " + Util.getApiKey(mContext),
                                            device.getId(),
                                            from_date + " 00:00:00",
                                            to_date + " 23:59:59")
                                    .enqueue(new DataCallback<JsonObject>(mContext, true, false) {
                                        @Override
                                        protected void success(Response<JsonObject> response) {
                                            JsonObject json = response.body();
                                            // Each total is written only when its key is present,
                                            // so a missing key leaves the previous text on screen.
                                            // The values are shown exactly as the server formats
                                            // them.
                                            if (Util.validateResponseStatus(json, mContext)) {
                                                if (Util.validateResponseKey(json, "distance_travelled")) {
                                                    txt_distance_travelled.setText(json.get("distance_travelled").getAsString());
                                                }
                                                if (Util.validateResponseKey(json, "drives_duration")) {
                                                    txt_drives_duration.setText(json.get("drives_duration").getAsString());
                                                }
                                                if (Util.validateResponseKey(json, "stops_duration")) {
                                                    txt_stops_duration.setText(json.get("stops_duration").getAsString());
                                                }
                                                if (Util.validateResponseKey(json, "top_speed")) {
                                                    txt_top_speed.setText(json.get("top_speed").getAsString());
                                                }
                                                if (Util.validateResponseKey(json, "avg_speed")) {
                                                    txt_average_speed.setText(json.get("avg_speed").getAsString());
                                                }
                                            }
                                        }

                                        @Override
                                        protected void failure(Response<JsonObject> response) {

                                        }

                                        @Override
                                        protected void failure(Throwable error) {

                                        }
                                    });
                        }
                    }
                });
            }
        };
    }

    /**
     * Refreshes the card from the given vehicle, moves the camera, then creates the marker on the
     * first fix or updates and slides it on later ones. marker is busMarker as passed by the poll.
     */
    public void animateMarker(final Vehicle device, final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {

        if (device.getIgnition_status() == 1)
            image_ignition_status.setImageResource(R.drawable.ic_iginition_on);
        else
            image_ignition_status.setImageResource(R.drawable.ic_iginition_off);
        // Card image: a drawable whose name matches the icon file, otherwise the server icon at
        // the base URL through Glide, otherwise the default icon for the vehicle's state, which is
        // also used when loading fails.
        if (device.getIcon_file() != null && device.getIcon_file().trim().length() > 0) {
            String name = device.getIcon_file();
            // Strips the extension so the name matches a drawable; for example, "car.png" becomes
            // "car"; a name without a dot is used as it is.
            name = name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name;
            // A result above zero is taken to mean that a drawable with that name exists.
            if (Util.getDrawableFromName(mContext, name) > 0)
                imageView.setImageResource(Util.getDrawableFromName(mContext, name));
            else {
                if (device.getIcon() != null) {
                    Glide.with(mContext).load(Util.getBaseUrl(mContext) + device.getIcon()).apply(new RequestOptions()
                            .error(Util.changeDefaultIconId(mContext, device.getState())))
                            .into(imageView);
                } else {
                    Glide.with(mContext).load(Util.changeDefaultIconId(mContext, device.getState())).apply(new RequestOptions()
                            .error(Util.changeDefaultIconId(mContext, device.getState())))
                            .into(imageView);
                }
            }
        }
        txt_device.setText(device.getName());
        txt_last_connection.setText(device.getDt_tracker());
        txt_device_speed.setText(device.getSpeed());
        txt_device_status.setText(device.getStatus());
        txt_device_address.setText(device.getAddress());
        txt_unit_of_speed.setText(device.getUnit_of_speed());
        if (device.getDefence() == 1) {
            img_defence.setVisibility(View.VISIBLE);
        } else {
            img_defence.setVisibility(View.GONE);
        }
        // A connection value of 2 shows green, 1 shows orange, and any other value shows grey.
        if (device.getConnection() == 2) {
            img_connection_status.setImageResource(R.drawable.connection_green);
        } else if (device.getConnection() == 1) {
            img_connection_status.setImageResource(R.drawable.connection_orange);
        } else {
            img_connection_status.setImageResource(R.drawable.connection_grey);
        }

        // A null position updates only the card.
        if (toPosition == null) {
            return;
        } else {
            if (fab_follow.isSelected()) {
                // A new builder each fit, so the bounds cover the phone and the vehicle as they
                // are now, not their earlier positions.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                if (myLocation != null)
                    builder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                builder.include(toPosition);
                LatLngBounds bounds = builder.build();
                int padding = 220;
                gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            } else {
                // Pans over 10000 ms, the same duration as the marker slide, so the camera keeps
                // pace with the marker.
                gMap.animateCamera(CameraUpdateFactory.newLatLng(toPosition), 10000, null);
            }
            // A new camera animation replaces the one just started, so on the first fix the view
            // ends centred on the vehicle at zoom level 15.
            if (firstTime) {
                gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(toPosition, 15));
                // A flat marker anchored at its centre turns around its middle and lies on the
                // map, with its rotation set to the vehicle's heading.
                busMarker = gMap.addMarker(new MarkerOptions().position(toPosition).flat(true));
                busMarker.setAnchor(0.5f, 0.5f);
                busMarker.setRotation(device.getAngle());
                if (showInfoWindow) {
                    busMarker.showInfoWindow();
                }
                // Marker icon: the named drawable scaled to 40 by 80 if one exists, otherwise the
                // server icon loaded by Picasso. The state's default marker is set while that
                // loads and again if the load fails.
                if (device.getIcon_file() != null && device.getIcon_file().trim().length() > 0) {
                    String name = device.getIcon_file();
                    name = name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name;
                    if (Util.getMarkerIconFromDrawable(mContext, name, 40, 80) != null)
                        busMarker.setIcon(Util.getMarkerIconFromDrawable(mContext,
                                name, 40, 80));
                    else {
                        Picasso.with(mContext).load(Util.getBaseUrl(mContext) + device.getIcon()).into(new Target() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 40, 80, false);
                                busMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                // This reads the field rather than the parameter, so the default
                                // chosen reflects the newest poll when the callback fires.
                                Util.changeDefaultMarker(mContext, busMarker, TrackingFragment.this.device.getState(), 40, 80);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                Util.changeDefaultMarker(mContext, busMarker, TrackingFragment.this.device.getState(), 40, 80);
                            }
                        });
                    }
                } else {
                    Util.changeDefaultMarker(mContext, busMarker, device.getState(), 40, 80);
                }
                // A moving vehicle on the first fix is placed at its last reported position and
                // slid to the current one, so it is seen moving. The speed must parse as an
                // integer and both last coordinates must be above zero.
                if (device.getSpeed() != null && Integer.parseInt(device.getSpeed()) > 0) {
                    if (device.getLast_latitude() != null && device.getLast_longitude() != null) {
                        if (Double.parseDouble(device.getLast_latitude()) > 0 && Double.parseDouble(device.getLast_longitude()) > 0) {
                            busMarker.setPosition(new LatLng(Double.parseDouble(device.getLast_latitude()),
                                    Double.parseDouble(device.getLast_longitude())));
                            movePosition(busMarker, toPosition);
                        }
                    }
                }
                // This must run before the slide's first frame, which updatePolyLine uses. That
                // frame is posted and so runs after this method returns. The trail starts at the
                // marker's position at this point, which is the last position when the vehicle is
                // moving.
                line = createThePolyLine(busMarker);
                firstTime = false;
            } else {
                // Later fixes choose the icon again on every poll, so a change of state also
                // changes the marker.
                if (device.getIcon_file() != null && device.getIcon_file().trim().length() > 0) {
                    String name = device.getIcon_file();
                    name = name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name;
                    if (Util.getMarkerIconFromDrawable(mContext, name, 40, 80) != null)
                        busMarker.setIcon(Util.getMarkerIconFromDrawable(mContext,
                                name, 40, 80));
                    else {
                        Picasso.with(mContext).load(Util.getBaseUrl(mContext) + device.getIcon()).into(new Target() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 40, 80, false);
                                busMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                Util.changeDefaultMarker(mContext, busMarker, TrackingFragment.this.device.getState(), 40, 80);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                Util.changeDefaultMarker(mContext, busMarker, TrackingFragment.this.device.getState(), 40, 80);
                            }
                        });
                    }
                } else
                    Util.changeDefaultMarker(mContext, busMarker, device.getState(), 40, 80);
                if (showInfoWindow) {
                    busMarker.showInfoWindow();
                }
                // Slides from wherever the marker now is, including partway through the previous
                // slide, to the new fix.
                movePosition(marker, toPosition);
            }
        }
    }

    /**
     * Moves the marker from its current position to toPosition over 10000 ms with an
     * accelerate-decelerate curve, posting a frame about every 16 ms until t reaches 1. For
     * example, at 5000 ms t is 0.5, the interpolation is 0.5, and the marker is drawn at the
     * midpoint.
     */
    public void movePosition(final Marker marker, final LatLng toPosition) {
        synchronized ("moving") {
            final LatLng startPosition = marker.getPosition();
            // A new Handler bound to the calling thread's looper, which for the polling path is
            // the handler's looper.
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final Interpolator interpolator = new AccelerateDecelerateInterpolator();
            final float durationInMs = 10000;
            handler.post(new Runnable() {
                long elapsed;
                float t;
                float v;

                public void run() {
                    // Calculate progress using interpolator
                    elapsed = SystemClock.uptimeMillis() - start;
                    t = elapsed / durationInMs;
                    v = interpolator.getInterpolation(t);
                    double lat = (toPosition.latitude - startPosition.latitude) * v
                            + startPosition.latitude;
                    double lng = (toPosition.longitude - startPosition.longitude) * v
                            + startPosition.longitude;
                    marker.setAnchor(0.5f, 0.5f);
                    // The bearing is taken from the marker's present point toward the target
                    // before the marker moves, so the icon points along the path.
                    marker.setRotation((float) getBearing(marker.getPosition(), toPosition));
                    marker.setPosition(new LatLng(lat, lng));
                    // Each frame adds one point to the trail, which is about 625 points for a full
                    // 10-second slide.
                    updatePolyLine(new LatLng(lat, lng));

                    if (t < 1) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }
    }

    /**
     * Initial great-circle bearing from begin to end, in degrees clockwise from north in the range
     * 0 to 360. For example, from (0,0) to (0,1) x is 0 and y is positive, giving 90, which is
     * east; a result of -90 becomes 270, which is west.
     */
    public static double getBearing(LatLng begin, LatLng end) {
        double lat1 = degreeToRadians(begin.latitude);
        double lon1 = degreeToRadians(begin.longitude);
        double lat2 = degreeToRadians(end.latitude);
        double lon2 = degreeToRadians(end.longitude);
        double dLon = lon2 - lon1;
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);
        double brng = Math.atan2(y, x);
        brng = radiansToDegree(brng);
        if (brng < 0)
            return 360 + brng;
        return brng;
    }

    private static double degreeToRadians(double degree) {
        return degree * Math.PI / 180;
    }

    private static double radiansToDegree(double radian) {
        return radian * 180 / Math.PI;
    }

    /**
     * Adds the marker's position to the shared options object and draws the trail from it. The
     * options keep their points afterwards, which is why this is called only once, on the first
     * fix.
     */
    private Polyline createThePolyLine(Marker marker) {
        options.add(marker.getPosition());
        return gMap.addPolyline(options);
    }

    /**
     * Reads the current points, appends the new one and writes the list back with setPoints so
     * that the map redraws the longer trail.
     */
    private void updatePolyLine(final LatLng latLngPoint) {
        final List<LatLng> points;
        points = line.getPoints();
        points.add(latLngPoint);
        line.setPoints(points);
    }

    /**
     * Starts both polls again after a pause; the first start waits for onMapReady.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A non-null timer means polling is already running, so no second pair of timers is
        // created.
        if (gMap != null && timer == null) {
            startTimer();
            startStatsTimer();
        }
    }

    /**
     * Stops both polls and the phone's GPS updates while the fragment is paused; the first poll
     * after onResume asks for GPS updates again.
     */
    @Override
    public void onPause() {
        super.onPause();
        stoptimertask();
        stopStatsTimerTask();
        ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onDestroy() {
        // Both stop methods do nothing when the timer is already null, so stopping again after
        // onPause is harmless.
        super.onDestroy();
        stoptimertask();
        stopStatsTimerTask();
    }

    /**
     * Only turns flags on. A status other than 1 leaves the flag unchanged, and an unknown key is
     * ignored.
     */
    public void menuCheck(int status, String key) {
        if (key.equals("fine_address")) {
            if (status == 1) {
                fineAddress = true;
            }
        } else if (key.equals("fuel_cut")) {
            if (status == 1) {
                lock = true;
            }
        } else if (key.equals("locate")) {
            if (status == 1) {
                locate = true;
            }
        }
    }

    /**
     * Asks the server for an address at the given coordinates. On success it writes the address to
     * the card and shows it in a dialog; a reply without an address shows "Address not found". The
     * card text lasts only until the next poll, because animateMarker writes the polled address.
     */
    private void getFineAddress(String latitude, String longitude) {
        ((AppService) ServiceLoader.createService(AppService.class))
                .getFineAddress("Bearer " + Util.getApiKey(mContext),
                        latitude, longitude, 1)
                .enqueue(new DataCallback<JsonObject>(mContext, true, false) {
                    @Override
                    protected void success(Response<JsonObject> response) {
                        JsonObject json = response.body();
                        if (Util.validateResponseStatus(json, mContext) && Util.validateResponseKey(json, "address")) {
                            txt_device_address.setText(json.get("address").getAsString());
                            DialogFineTuneAddress dialogFineTuneAddress =
                                    new DialogFineTuneAddress(getActivity(),
                                            json.get("address").getAsString());
                            dialogFineTuneAddress.showDialog();
                        } else {
                            DialogFineTuneAddress dialogFineTuneAddress =
                                    new DialogFineTuneAddress(getActivity(),
                                            "Address not found");
                            dialogFineTuneAddress.showDialog();
                        }
                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {
                    }

                    @Override
                    protected void failure(Throwable error) {
                    }
                });
    }

    /**
     * Sends a "locate" command for the vehicle id together with the phone's id. A valid reply that
     * contains a message is shown as a short toast; failures show nothing.
     */
    public void locateCommand(final Context context, final int id) {
        ((AppService) ServiceLoader.createService(AppService.class))
                .command("Bearer " + Util.getApiKey(context),
                        id, "locate", Util.getAndriodId(context))
                .enqueue(new DataCallback<JsonObject>(context, true, false) {
                    @Override
                    protected void success(Response<JsonObject> response) {
                        JsonObject json = response.body();
                        if (Util.validateResponseStatus(json, mContext)) {
                            if (Util.validateResponseKey(json, "message")) {
                                Toast.makeText(mContext, json.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {

                    }

                    @Override
                    protected void failure(Throwable throwable) {

                    }
                });
    }

    /**
     * Haversine distance. For example, from (0,0) to (0,1) a is 0 and b is 0.017453 rad, so s
     * equals b, and multiplying by 6378.137 gives about 111.32 km.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        // Parameters are in degrees; the result is in kilometres
        double radLat1 = lat1 * Math.PI / 180;
        double radLat2 = lat2 * Math.PI / 180;
        double a = radLat1 - radLat2;
        double b = (lng1 - lng2) * Math.PI / 180;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }

    /**
     * Opening shows the six fixed rows and the backdrop, then the fine-address, locate and lock
     * rows only if their flags are set. Closing runs showOut on all nine rows, and each one ends
     * in the GONE state.
     */
    private void toggleFabMode(View v) {
        rotate = rotateFab(v, !rotate);
        if (rotate) {
            showIn(lyt_share_location);
            showIn(lyt_direction);
            showIn(lyt_antitheft);
            showIn(lyt_follow);
            showIn(lyt_destination);
            showIn(lyt_near_by);
            back_drop.setVisibility(View.VISIBLE);
            if (fineAddress)
                showIn(lyt_fine_address);
            if (locate)
                showIn(lyt_locate);
            if (lock)
                showIn(lyt_lock);
        } else {
            back_drop.setVisibility(View.GONE);
            showOut(lyt_direction);
            showOut(lyt_antitheft);
            showOut(lyt_fine_address);
            showOut(lyt_near_by);
            showOut(lyt_share_location);
            showOut(lyt_locate);
            showOut(lyt_lock);
            showOut(lyt_follow);
            showOut(lyt_destination);
        }
    }

    /**
     * Rotates the button over 200 ms to 180 degrees when opening and back to 0 when closing. It
     * returns the flag it was given, so the caller can store the new state in one step.
     */
    public static boolean rotateFab(final View v, boolean rotate) {
        v.animate().setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .rotation(rotate ? 180f : 0f);
        return rotate;
    }

    /**
     * Starts the row transparent and shifted down by its own height, then slides it up and fades
     * it in over 200 ms. A row that has not been laid out has a height of 0 and only fades in.
     */
    public static void showIn(final View v) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(0f);
        v.setTranslationY(v.getHeight());
        v.animate()
                .setDuration(200)
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .alpha(1f)
                .start();
    }

    /**
     * Puts the row in the same hidden state that showOut leaves it in, without any animation.
     */
    public static void initShowOut(final View v) {
        v.setVisibility(View.GONE);
        v.setTranslationY(v.getHeight());
        v.setAlpha(0f);
    }

    /**
     * Reverses showIn. The row is made visible so the fade-out can be seen, then set to GONE at
     * the end so that it takes no space and receives no taps.
     */
    public static void showOut(final View v) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(1f);
        v.setTranslationY(0);
        v.animate()
                .setDuration(200)
                .translationY(v.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setVisibility(View.GONE);
                        super.onAnimationEnd(animation);
                    }
                }).alpha(0f)
                .start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every request, dialog and system-service call in this class uses this context.
        mContext = context;
    }

    /**
     * Runs only when both location permissions are granted. It turns on the map's own location
     * layer when the map exists, then starts GPS updates; without the permissions nothing happens.
     */
    public void getMyLocationCall() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (gMap != null)
                gMap.setMyLocationEnabled(true);
            getMyLocation();
        }
    }

    /**
     * Uses only the GPS provider. It asks for updates every 1 ms and 1 m to this listener, and
     * copies the last known fix at once so that myLocation can be set before the first callback;
     * that fix may be null.
     */
    public void getMyLocation() {
        LocationManager locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSEnabled) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 1, 1, this);
            Log.d("GPS Enabled", "GPS Enabled");
            if (locationManager != null) {
                myLocation = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps only the newest fix; the info window and the follow bounds read it the next time
        // they are built.
        this.myLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Only request code 123 is handled, and only its first result is checked; a grant retries
        // getMyLocationCall.
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getMyLocationCall();
                }
        }
    }

    /**
     * Maps place-type keys to display labels; because it is a HashMap, iteration order is not
     * fixed.
     */
    Map<String, String> nearByList() {
        Map<String, String> labels = new HashMap<>();
        labels.put("hospital", "Hospitals");
        labels.put("shopping_malls", "Shopping malls");
        return labels;
    }
}
