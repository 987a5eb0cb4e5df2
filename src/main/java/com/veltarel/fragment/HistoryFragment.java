/*
 * Shows one vehicle's recorded route on a Google map and plays it back by moving a marker from
 * point to point. onRefresh receives the history JSON and filters its route down to moving points
 * and stop points in cordArray. It then posts a message to CustomHandler, which clears the map and
 * draws the start, end, stop and moving markers plus the route line. The play button drives
 * traverse and animateMarker in a loop: each segment animates the marker and the camera, and its
 * last frame calls traverse for the next segment while isPlaying holds. The seek bar shares
 * currentIndex with that loop and, when playback is not running, jumps the marker to the chosen
 * point. Drawing needs both the map from onMapReady and the data, and it happens when the second
 * of the two arrives.
 */
package com.veltarel.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Playback state lives in isPlaying, isAnimating, blockSeekBar and currentIndex, and the map holds
 * the markers that CustomHandler rebuilds for each new route.
 */
public class HistoryFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {


    /**
     * Filtered route that playback, the seek bar and the drawing all index into; it is replaced
     * each time onRefresh gets a non-empty route.
     */
    JsonArray cordArray;
    /**
     * Last history received, kept so that onMapReady can draw it if the data came first.
     */
    JsonObject history;
    TextView txt_average_speed, txt_top_speed, txt_distance, txt_drives_duration, txt_stops_duration, txt_time, txt_time_2, txt_speed, txt_history_speed;
    View markerView;
    Marker movedMarker;
    TextView markerText, txt_unit_of_speed;
    String history_date, unit_of_speed = "-";
    SeekBar seekBar;
    /**
     * Index of the point the marker stands at or is leaving; traverse advances it by one per
     * segment, and the seek bar sets it directly.
     */
    int currentIndex = 0;
    LinearLayout linearSpeed;
    private GoogleMap gMap;
    private Handler customHandler;
    /**
     * Points for the route line, cleared and refilled on each draw.
     */
    List<LatLng> polyList;
    Context mContext;
    Vehicle device;
    Menu mainMenu = null;
    ImageView img_play, img_map_switch;
    boolean isPlaying = false;
    /**
     * True while a playback segment moves the marker; its end plays the next one.
     */
    private boolean isAnimating = false;
    /**
     * While true, the seek bar's touch listener consumes touches, so the user cannot drag the bar
     * during playback.
     */
    private boolean blockSeekBar = false;

    /**
     * Maps a map marker id to that stop's event JSON; the info window reads it, and getAddress
     * adds an address into the same object.
     */
    Map<String, JsonObject> stopsByMarkerId;
    /**
     * Milliseconds per playback segment, used for both the marker and the camera; a smaller value
     * plays faster.
     */
    private int routeMapperSpeed;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stopsByMarkerId = new HashMap<String, JsonObject>();
        polyList = new ArrayList<>();

        // getArguments() must be non-null here; device may come back null, and the info window
        // checks for that.
        history_date = getArguments().getString("history_date");
        device = getArguments().getParcelable("device");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_history, container, false);

        txt_unit_of_speed = mView.findViewById(R.id.txt_unit_of_speed);
        txt_time = mView.findViewById(R.id.txt_time);
        txt_time_2 = mView.findViewById(R.id.txt_time_2);
        txt_speed = mView.findViewById(R.id.txt_speed);
        img_play = mView.findViewById(R.id.img_play);
        img_play.setOnClickListener(this);
        // Playback starts at 1x, which is one second per segment.
        routeMapperSpeed = 1000;
        txt_history_speed = mView.findViewById(R.id.txt_history_speed);
        linearSpeed = mView.findViewById(R.id.linearSpeed);
        linearSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap steps to the next faster setting: 1000 ms gives 800 labelled 2x, 800
                // gives 400 (4x), 400 gives 200 (6x), and 200 or any other value goes back to 1000
                // (1x). animateMarker captures the value when a segment starts, so the new speed
                // applies from the next segment.
                if (routeMapperSpeed==1000){
                    routeMapperSpeed=800;
                    txt_history_speed.setText("2x");
                }else if(routeMapperSpeed==800){
                    routeMapperSpeed=400;
                    txt_history_speed.setText("4x");
                }else if (routeMapperSpeed==400){
                    routeMapperSpeed=200;
                    txt_history_speed.setText("6x");
                }else {
                    routeMapperSpeed=1000;
                    txt_history_speed.setText("1x");
                }
            }
        });

        // Created on the main thread, so its messages and posted runnables run there; it both
        // draws a new route and runs the animation frames.
        customHandler = new CustomHandler();
        txt_average_speed = mView.findViewById(R.id.txt_average_speed);
        txt_top_speed = mView.findViewById(R.id.txt_top_speed);
        txt_distance = mView.findViewById(R.id.txt_distance);
        txt_drives_duration = mView.findViewById(R.id.txt_drives_duration);
        txt_stops_duration = mView.findViewById(R.id.txt_stops_duration);

        SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady; until then onRefresh only stores its data.
        mapFrag.getMapAsync(this);
        seekBar = mView.findViewById(R.id.seekBarRouteMapperSpeed);
        seekBar.setProgress(0);

        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());

        // Returning true consumes the touch, so dragging is blocked while playing; returning false
        // lets the seek bar handle it.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return blockSeekBar;
            }
        });

        img_map_switch = mView.findViewById(R.id.img_map_switch);
        img_map_switch.setOnClickListener(this);

        return mView;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the first map instance if this callback fires again.
        if (gMap == null) {
            gMap = googleMap;
        }

        // A saved satellite type is shown as hybrid, which adds road and place labels over the
        // imagery.
        if (Util.getMapType(mContext) == GoogleMap.MAP_TYPE_SATELLITE) {
            gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            gMap.setMapType(Util.getMapType(mContext));
        }

        gMap.setTrafficEnabled(false);
        gMap.setIndoorEnabled(false);
        gMap.setBuildingsEnabled(true);
        gMap.getUiSettings().setZoomControlsEnabled(false);

        gMap.getUiSettings().setMapToolbarEnabled(false);

        gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker arg0) {

                // A new view is built on each call and forms the whole window; rows with no data
                // are hidden below.
                View v = getLayoutInflater().inflate(R.layout.marker_info_window, null);

                LinearLayout addressLinearLayout = v.findViewById(R.id.addressLinearLayout);
                LinearLayout arrivedLinearLayout = v.findViewById(R.id.arrivedLinearLayout);
                LinearLayout leftLinearLayout = v.findViewById(R.id.leftLinearLayout);
                LinearLayout durationLinearLayout = v.findViewById(R.id.durationLinearLayout);

                TextView txt_marker_address = v.findViewById(R.id.txt_marker_address);
                // The start, end and moving markers are not in stopsByMarkerId, so they get no entry
                // and the address row is hidden.
                JsonObject marker = stopsByMarkerId.get(arg0.getId());
                if (Util.validateResponseKey(marker, "address")) {
                    txt_marker_address.setText(marker.get("address").getAsString());
                } else {
                    if (marker != null) {
                        // With no address yet, getAddress fetches one and reopens this window,
                        // which then finds the address in the same JSON object.
                        getAddress(arg0, marker, marker.get("latitude").getAsString(), marker.get("longitude").getAsString());
                    } else {
                        addressLinearLayout.setVisibility(View.GONE);
                    }
                }

                if (device != null)
                    ((TextView) v.findViewById(R.id.txt_marker_object)).setText(device.getName());

                TextView markerCame = v.findViewById(R.id.txt_marker_came);
                // Times arrive as yyyy-MM-dd HH:mm:ss and are shown with the month name and AM/PM.
                if (Util.validateResponseKey(marker, "stop_start")) {
                    markerCame.setText(Util.formatDate(marker.get("stop_start").getAsString(),
                            "yyyy-MM-dd HH:mm:ss",
                            "dd-MMM-yyyy hh:mm:ss a"
                    ));
                } else {
                    arrivedLinearLayout.setVisibility(View.GONE);
                }
                TextView markerLeft = v.findViewById(R.id.txt_marker_left);
                if (Util.validateResponseKey(marker, "stop_end")) {
                    markerLeft.setText(Util.formatDate(marker.get("stop_end").getAsString(),
                            "yyyy-MM-dd HH:mm:ss",
                            "dd-MMM-yyyy hh:mm:ss a"
                    ));

                } else {
                    leftLinearLayout.setVisibility(View.GONE);
                }
                TextView markerDuration = v.findViewById(R.id.txt_marker_duration);
                if (Util.validateResponseKey(marker, "stop_duration")) {
                    markerDuration.setText(marker.get("stop_duration").getAsString());
                } else {
                    durationLinearLayout.setVisibility(View.GONE);
                }

                return v;
            }

            @Override
            public View getInfoContents(Marker arg0) {
                return null;
            }
        });
        // Draws data that reached onRefresh before the map was ready.
        if (history != null) {
            onRefresh(history);
        }
    }


    public void onRefresh(JsonObject jsonObject) {

        // Data arriving before the map is ready is kept, and onMapReady draws it.
        history = jsonObject;
        if (gMap != null) {
            // The response must contain a route array; an empty route leaves the previous drawing
            // and the stats as they are.
            JsonArray coordinates = jsonObject.get("route").getAsJsonArray();

            if (coordinates != null && !coordinates.isJsonNull() && coordinates.size() > 0) {


                // When the response has no unit, the previous value is kept, and it starts as "-".
                if (Util.validateResponseKey(jsonObject, "unit_of_speed"))
                    unit_of_speed = jsonObject.get("unit_of_speed").getAsString();

                txt_unit_of_speed.setText(unit_of_speed);
                txt_average_speed.setText(jsonObject.get("avg_speed") + " " + unit_of_speed);
                txt_top_speed.setText(jsonObject.get("top_speed") + " " + unit_of_speed);
                // Distance is always labelled km, whatever unit_of_speed says.
                txt_distance.setText(jsonObject.get("route_length") + " km");
                txt_drives_duration.setText(jsonObject.get("drives_duration").getAsString());
                txt_stops_duration.setText(jsonObject.get("stops_duration").getAsString());
                Log.i("data>>>>>",coordinates.toString());
                cordArray = new JsonArray();

                // Keep moving points and stationary points that mark a stop
                for (JsonElement coordinate : coordinates) {

                    JsonObject obj = (JsonObject) coordinate;

                    // A point with nonzero speed is kept here, and the check below only adds
                    // zero-speed points, so no point is added twice. For example, speeds 0, 30 and
                    // 0, with a stop event on the last point, keep the second and third points.
                    if (obj.get("speed").getAsInt() != 0) {
                        cordArray.add(coordinate);
                    }

                    if (obj.has("event") && !obj.get("event").isJsonNull()) {
                        JsonObject event = obj.get("event").getAsJsonObject();
                        if (obj.get("speed").getAsInt() == 0 && !event.isJsonNull() && event.get("event").getAsString().equals("stop")) {
                            cordArray.add(coordinate);
                        }
                    }
                }
                if (cordArray != null && cordArray.size() > 0) {
                    Message msg = new Message();
                    // The bar runs from 0 to size, one step per point, although the last valid
                    // index is size - 1.
                    seekBar.setMax(cordArray.size());
                    // Drawing is posted rather than done inline, and handleMessage reads cordArray
                    // as it stands when the message runs.
                    customHandler.sendMessage(msg);
                } else {
                    // Nothing to draw for this range, so the previous range's route goes.
                    gMap.clear();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.img_play:

                // The button tag holds the playback state. "Start" and "Resume" both begin
                // traverse from currentIndex, and "Pause" stops it after the current segment.
                // "Resume" before that segment ends lets it go on instead.
                if (view.getTag().equals("Start")) {

                    img_play.setTag("Pause");
                    linearSpeed.setVisibility(View.VISIBLE);
                    img_play.setImageResource(R.drawable.ic_pause);
                    isPlaying = true;
                    blockSeekBar = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        seekBar.setThumbTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.material_grey_200)));
                    }
                    traverse();

                } else if (view.getTag().equals("Pause")) {
                    isPlaying = false;
                    blockSeekBar = false;
                    img_play.setTag("Resume");
                    linearSpeed.setVisibility(View.GONE);
                    img_play.setImageResource(R.drawable.ic_play);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        seekBar.setThumbTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.colorPrimary)));
                    }
                } else if (view.getTag().equals("Resume")) {
                    isPlaying = true;
                    blockSeekBar = true;
                    linearSpeed.setVisibility(View.VISIBLE);
                    img_play.setTag("Pause");
                    img_play.setImageResource(R.drawable.ic_pause);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        seekBar.setThumbTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.material_grey_200)));
                    }
                    // A segment still moving from before the pause plays on from its end.
                    if (!isAnimating)
                        traverse();
                }

                break;
            // The button's selected state tracks the map type: selected shows satellite and
            // unselected shows normal.
            case R.id.img_map_switch:
                if (view.isSelected())
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                else
                    gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                view.setSelected(!view.isSelected());
                break;

        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for resources, preferences and inflating views outside the view callbacks.
        mContext = context;
    }

    /**
     * Playback and a pending route drawing stop with the view and the map they draw on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending message and runnable: the draw message and any queued
        // animation frame, which would otherwise touch the destroyed map.
        customHandler.removeCallbacksAndMessages(null);
        // Cleared so that a later Resume, which only calls traverse when no segment is animating,
        // is not blocked by a frame that will never run.
        isAnimating = false;
    }


    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        // Fixed 64 by 64 canvas: the drawable is drawn at its intrinsic size from the top-left
        // corner, so anything past 64 px is clipped and a smaller drawable leaves transparent
        // space.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    void traverse() {
        if (!isPlaying)
            return;
        // Needs at least two points and a next point after currentIndex. With five points, indices
        // 0 to 3 each start a segment; once currentIndex reaches 4 the call does nothing and the
        // marker stays on the last point.
        if (cordArray != null && !cordArray.isJsonNull() && cordArray.size() > 1 && currentIndex < cordArray.size()-1) {

            JsonObject jsonObject = cordArray.get(currentIndex).getAsJsonObject();

            // The readouts show the point being left, not the one being approached.
            txt_speed.setText(jsonObject.get("speed").getAsString());
            txt_time.setText(Util.formatDate(jsonObject.get("dt_tracker").getAsString(),
                    "yyyy-MM-dd HH:mm:ss",
                    "hh:mm:ss"
            ));
            txt_time_2.setText(Util.formatDate(jsonObject.get("dt_tracker").getAsString(),
                    "yyyy-MM-dd HH:mm:ss",
                    "a"
            ));
            JsonObject nextPoint = cordArray.get(currentIndex + 1).getAsJsonObject();

            LatLng origin = new LatLng(jsonObject.get("latitude").getAsDouble(), jsonObject.get("longitude").getAsDouble());

            LatLng dest = new LatLng(nextPoint.get("latitude").getAsDouble(), nextPoint.get("longitude").getAsDouble());
            // Starts the segment asynchronously; its last frame calls traverse again, so the lines
            // below run once per segment.
            animateMarker(origin, dest);
            currentIndex = currentIndex + 1;
            // This triggers onProgressChanged, which sets currentIndex to the same value and,
            // since isPlaying is true, does not jump the marker.
            seekBar.setProgress(currentIndex);


            // The marker faces along the next point's angle for the whole segment.
            movedMarker.setRotation(Float.parseFloat(nextPoint.get("angle").getAsString()));

            // Zoom stays where the user left it; tilt is 80 degrees, and the bearing follows the
            // segment's direction, only when the saved tilt and bearing settings equal 1.
            float zoom = gMap.getCameraPosition().zoom,
                    tiltToUse = (Util.readInteger(mContext, "tilt", 0) == 1) ? 80 : 0,
                    bearingToUse = (Util.readInteger(mContext, "bearing", 0) == 1) ? bearingBetweenLatLngs(origin, dest) : 0;


            CameraPosition camPos = new CameraPosition.Builder()
                    .target(dest)
                    .bearing(bearingToUse)
                    .zoom(zoom)
                    .tilt(tiltToUse)
                    .build();
            // The camera move lasts as long as the marker animation, so both reach dest together.
            gMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos), routeMapperSpeed, null);


        }
    }

    /**
     * Moves the marker in a straight line in lat/lng space over routeMapperSpeed ms, redrawing
     * about every 16 ms. At 1000 ms that is roughly 62 frames. The duration is captured here, so a
     * speed change takes effect from the next segment. Pausing lets the current segment finish;
     * the following traverse call then returns. The frames run on the view's customHandler, so
     * they end with the view.
     */
    public void animateMarker(final LatLng start, final LatLng toPosition) {
        final Handler handler = customHandler;
        final long startTime = SystemClock.uptimeMillis();
        final long duration = routeMapperSpeed;


        final Interpolator interpolator = new LinearInterpolator();
        Log.i("routeSpeednew>>>>>",String.valueOf(routeMapperSpeed));


        isAnimating = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                // A linear interpolator returns its input, so t is the fraction of the segment
                // elapsed: at 500 ms of a 1000 ms segment, t is 0.5 and the marker is halfway.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // Straight-line blend of the two coordinates, weighting the destination by t and
                // the start by 1 - t.
                double lng = t * toPosition.longitude + (1 - t) * start.longitude;
                double lat = t * toPosition.latitude + (1 - t) * start.latitude;
                // Each frame reads the field again, so it moves whichever marker is current.
                if (movedMarker != null)
                    movedMarker.setPosition(new LatLng(lat, lng));

                Log.i("routeSpeednew>t>t>t>t>",String.valueOf(t));
                // The frame where t reaches 1 ends the segment; clearing isAnimating first lets
                // traverse start the next segment and tells Resume that none is running.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // animation ended, move to the next point
                    isAnimating = false;
                    traverse();
                }
            }
        });
    }


    /**
     * Only points whose event is "stop" get a marker. jsonObject is replaced by the event object,
     * and that object is what stopsByMarkerId stores for the info window.
     */
    private void highLightMarker(JsonObject jsonObject) {


        // Points without an event are skipped; the event object, not the point, must carry
        // latitude, longitude and stop_start.
        if (Util.validateResponseKey(jsonObject, "event")) {
            jsonObject = jsonObject.get("event").getAsJsonObject();
            if (jsonObject.get("event").getAsString().equals("stop")) {
                if (Util.validateResponseKey(jsonObject, "stop_duration")) {
                    // Set before markerView is rendered below, so this stop's icon holds its own
                    // duration.
                    markerText.setText("Stoppage " + jsonObject.get("stop_duration").getAsString());
                }
                double lat = Double.parseDouble(jsonObject.get("latitude").getAsString());
                double lng = Double.parseDouble(jsonObject.get("longitude").getAsString());

                LatLng coordinate = new LatLng(lat, lng);
                Marker marker = gMap.addMarker(new MarkerOptions().position(coordinate)
                        .title("Time : " + jsonObject.get("stop_start").getAsString())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
                // use the rendered stop view as the marker icon
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(getBitmapFromView(markerView)));
                // Keyed by the map's marker id so that the info window adapter can find this
                // stop's data.
                stopsByMarkerId.put(marker.getId(), jsonObject);
            }
        }
    }

    private Location convertLatLngToLocation(LatLng latLng) {
        // The provider name is only a label; bearingTo uses only latitude and longitude.
        Location location = new Location("someLoc");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    private float bearingBetweenLatLngs(LatLng begin, LatLng end) {
        Location beginL = convertLatLngToLocation(begin);
        Location endL = convertLatLngToLocation(end);

        // Returns degrees east of true north, in the range -180 to 180, as Location.bearingTo
        // gives.
        return beginL.bearingTo(endL);

    }

    private void highLightEndMarker(JsonObject object) {
        double lat = Double.parseDouble(object.get("latitude").getAsString());
        double lng = Double.parseDouble(object.get("longitude").getAsString());

        LatLng location = new LatLng(lat, lng);
        Marker marker = gMap.addMarker(new MarkerOptions().position(location).title("Route End"));
        // The end and start icons are drawn at 80 by 80 from the named drawable resource.
        marker.setIcon(Util.getMarkerIconFromDrawable(mContext, "ic_route_end", 80, 80));

    }

    private void highLightStartMarker(JsonObject object) {
        double lat = Double.parseDouble(object.get("latitude").getAsString());
        double lng = Double.parseDouble(object.get("longitude").getAsString());

        LatLng location = new LatLng(lat, lng);
        Marker marker = gMap.addMarker(new MarkerOptions().position(location).title("Route Start"));
        marker.setIcon(Util.getMarkerIconFromDrawable(mContext, "ic_route_start", 80, 80));

    }

    public static Bitmap getBitmapFromView(View view) {
        // Measuring with an unspecified spec lets the view take the size it wants, and laying it
        // out at that size is needed before draw; a view that measures to zero in either dimension
        // makes Bitmap.createBitmap throw.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return returnedBitmap;
    }

    public void getAddress(final Marker marker, final JsonObject jsonObject, String latitude, String longitude) {

        AppService mApi = ServiceLoader.createService(AppService.class);

        // The auth header is built from the stored API key as a bearer token.
        String mApiKey = "Bearer " + Util.getApiKey(mContext);

        Call<JsonObject> call = mApi.getAddress(mApiKey, latitude, longitude);

        // The request runs asynchronously, and the window already shown stays without an address
        // until success reopens it.
        call.enqueue(new DataCallback<JsonObject>(mContext, false) {

            @Override
            protected void success(Response<JsonObject> res) {
                JsonObject jsonObj = res.body();

                if (Util.validateResponseStatus(jsonObj, mContext)) {
                    if (Util.validateResponseKey(jsonObj, "address")) {
                        // Writes into the same JSON object stored in stopsByMarkerId, so later
                        // openings of this window show the address without another request.
                        jsonObject.addProperty("address", jsonObj.get("address").getAsString());
                        // Reopening calls getInfoWindow again, which now takes the address branch.
                        marker.showInfoWindow();
                    }
                }
            }

            // Network errors are dropped, and the window simply stays without an address.
            @Override
            protected void failure(Throwable throwable) {

            }

            @Override
            protected void failure(Response<JsonObject> res) {

                JsonObject jsonObj = res.body();

                if (jsonObj != null && !jsonObj.isJsonNull()) {
                    // An error body must carry a message field.
                    Toast.makeText(mContext, "Error: " + jsonObj.get("message").getAsString(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    public void moveMarker(int index) {
        // The seek bar's top position equals cordArray.size(), one past the last point, and that
        // position is skipped here; before the first draw movedMarker is null and nothing happens.
        if (movedMarker != null && index < cordArray.size()) {
            JsonObject jsonObject = cordArray.get(index).getAsJsonObject();

            txt_speed.setText(jsonObject.get("speed").getAsString());
            txt_time.setText(Util.formatDate(jsonObject.get("dt_tracker").getAsString(),
                    "yyyy-MM-dd HH:mm:ss",
                    "hh:mm:ss"
            ));
            txt_time_2.setText(Util.formatDate(jsonObject.get("dt_tracker").getAsString(),
                    "yyyy-MM-dd HH:mm:ss",
                    "a"
            ));

            LatLng position = new LatLng(jsonObject.get("latitude").getAsDouble(), jsonObject.get("longitude").getAsDouble());
            // Jumps without animation and turns the marker to this point's own angle.
            movedMarker.setPosition(position);
            movedMarker.setRotation(Float.parseFloat(jsonObject.get("angle").getAsString()));
            // Centres the camera without changing zoom, tilt or bearing.
            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(jsonObject.get("latitude").getAsDouble(), jsonObject.get("longitude").getAsDouble()));
                gMap.moveCamera(center);

        }
    }

    class CustomHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Removes every marker and line of the previous route, including the moving marker,
            // which is rebuilt below.
            gMap.clear();
            polyList.clear();

            JsonObject jsonObject = cordArray.get(0).getAsJsonObject();

            txt_speed.setText(jsonObject.get("speed").getAsString());
            txt_time.setText(Util.formatDate(jsonObject.get("dt_tracker").getAsString(),
                    "yyyy-MM-dd HH:mm:ss",
                    "hh:mm:ss"
            ));
            txt_time_2.setText(Util.formatDate(jsonObject.get("dt_tracker").getAsString(),
                    "yyyy-MM-dd HH:mm:ss",
                    "a"
            ));

            // The start marker uses point 0, and the end marker uses the last point of the
            // filtered array.
            highLightStartMarker(jsonObject);

            jsonObject = cordArray.get(cordArray.size() - 1).getAsJsonObject();

            highLightEndMarker(jsonObject);

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh stop view for this route; highLightMarker renders it once per stop.
            markerView = inflater.inflate(R.layout.stop_marker_view, null);
            markerText = markerView.findViewById(R.id.tv_detail);


            jsonObject = cordArray.get(0).getAsJsonObject();
            LatLng latLng = new LatLng(Double.parseDouble(jsonObject.get("latitude").getAsString()), Double.parseDouble(jsonObject.get("longitude").getAsString()));

            // Flat keeps the marker lying on the map, so setRotation turns it relative to the
            // map's north as the camera rotates.
            movedMarker = gMap.addMarker(new MarkerOptions().position(latLng).flat(true).title("title").snippet("snippet"));
            if (Util.validateResponseKey(jsonObject, "icon_file") && jsonObject.get("icon_file").getAsString().trim().length() > 0) {
                String icon_file = jsonObject.get("icon_file").getAsString();
                // Drops everything from the last dot: a name such as car.png becomes car, the
                // drawable name that Util looks up, shown at 50 by 100.
                icon_file = icon_file.contains(".") ? icon_file.substring(0, icon_file.lastIndexOf(".")) : icon_file;
                movedMarker.setIcon(Util.getMarkerIconFromDrawable(mContext, icon_file, 50, 100));
            } else {
                Util.changeDefaultMarker(mContext, movedMarker, "moving", 50, 100);
            }
            // With one or two points, only the start, end and moving markers are drawn: no line,
            // no stop markers and no camera fit.
            if (cordArray.size() > 2) {

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                // The line and bounds cover points 0 to size - 2 here and the last point after the
                // loop, and stops are checked on points 1 to size - 1.
                for (int i = 0; i < cordArray.size() - 1; i++) {
                    JsonObject point = cordArray.get(i).getAsJsonObject();
                    JsonObject nextPoint = cordArray.get(i + 1).getAsJsonObject();
                    LatLng src = new LatLng(point.get("latitude").getAsDouble(), point.get("longitude").getAsDouble());
                    highLightMarker(nextPoint);
                    polyList.add(src);

                    builder.include(src);

                }
                JsonObject last = cordArray.get(cordArray.size() - 1).getAsJsonObject();
                LatLng end = new LatLng(last.get("latitude").getAsDouble(), last.get("longitude").getAsDouble());
                polyList.add(end);
                builder.include(end);
                gMap.addPolyline(new PolylineOptions()
                        .addAll(polyList)
                        .width(4));

                LatLngBounds bounds = builder.build();
                // Fits every route point on screen with 10 px of padding.
                gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
            }

        }
    }

    class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Also reached when traverse sets the progress, which keeps currentIndex and the bar
            // in step; a drag while paused sets the point where playback resumes.
            currentIndex = progress;
            // While playing, the animation loop owns the marker, so only the index changes here.
            if (!isPlaying) {
                moveMarker(currentIndex);
            }


        }
    }
}
