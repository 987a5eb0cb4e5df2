/*
 * Lets the user draw a geofenced point of interest on a Google map, as either a circle or a tapped
 * polygon, and then saves it as new or updates an existing one through the app's API. A serialized
 * POI in the "poi" extra starts the screen in edit mode; without it, the circle starts at the
 * device's GPS location. Map setup finishes in onMapReady, and the drawing methods all need
 * mGoogleMap by then. The isCircle flag picks which map objects are shown, which controls are
 * visible and which fields loadData sends. The seek bar, the plus/minus controls, marker drags and
 * map taps all redraw through drawCircle or onMapClick.
 */
package com.veltarel.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.AppLocationService;
import com.veltarel.R;
import com.veltarel.model.PointOfInterest;
import com.veltarel.util.Constants;
import com.veltarel.util.Util;
import com.veltarel.util.dialog.DialogSavePOI;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class POISaveAndUpdate extends BaseActivity implements View.OnClickListener,
        GoogleMap.OnMarkerDragListener, OnMapReadyCallback,
        GoogleMap.OnMapClickListener, SeekBar.OnSeekBarChangeListener {

    ImageView imgPlus;
    ImageView imgMinus;
    ImageView imgEllipsis;
    private TextView mMinus, mPlus;
    /**
     * Current circle radius in meters, shared by the seek bar, the plus/minus listeners and every
     * drawCircle call. It starts at 100 and is replaced by a saved POI's radius.
     */
    private int radius = 100;
    private GoogleMap mGoogleMap = null;
    /**
     * Last GPS position found by onMyLocation or the permission callback. It stays null when no
     * fix was found, and resetMapToStart then does nothing for a new POI.
     */
    private LatLng mLatLng;
    private Circle mBaseCircle;
    private SeekBar seekBarRadius;
    private SupportMapFragment mMapFragment;
    ImageView locationSearch;
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    PointOfInterest pointOfInterest;
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Mode flag: true for circle, false for polygon. It decides what loadData sends and what map
     * taps do.
     */
    boolean isCircle = true;
    private LinearLayout seek_layout;
    private RelativeLayout rl_seekbaar;
    /**
     * One marker per tapped polygon vertex, kept in tap order so reSetEfenceTypeNow can show or
     * hide them together.
     */
    private List<Marker> mDbxMarkers = null;
    /**
     * Polygon vertices in tap order. Their order becomes the polygon's outline and the order of
     * the saved vertices.
     */
    private List<LatLng> mDbxDatas = null;

    PlacesClient placesClient;
    String TAG="Google";
    /**
     * Address of the last place picked in autocomplete. It is handed to the save dialog and stays
     * null until a place is picked.
     */
    String address;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poisave_and_update);
        // Initialize Places.
        Places.initialize(getApplicationContext(), getResources().getString(R.string.google_api_key));

        // Create a new Places client instance.
        placesClient = Places.createClient(this);
        locationSearch = findViewById(R.id.img_topbar_search);
        locationSearch.setOnClickListener(this);
        imgEllipsis=findViewById(R.id.img_ellipsis);
        imgEllipsis.setOnClickListener(this);
        seek_layout=findViewById(R.id.seek_layout);
        findViewById(R.id.tv_reset).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);
        // A null POI means a new entry is being created. Otherwise its shape, radius and vertices
        // seed the screen.
        pointOfInterest = (PointOfInterest) getIntent().getSerializableExtra("poi");
        mDbxDatas = new ArrayList<>();
        mDbxMarkers = new ArrayList<>();

        this.mMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady, so nothing can be drawn here. Every drawing method
        // that uses mGoogleMap depends on that callback having run.
        mMapFragment.getMapAsync(this);

        this.mPlus = findViewById(R.id.fence_plus);
        this.mMinus= findViewById(R.id.fence_minus);
        mMinus.setText(getString(R.string.fence_min_meter, 100));
        mPlus.setText(getString(R.string.fence_min_meter, Constants.DeviceConfig.EfenceCircleRMax));
        mPlus.setOnClickListener(new MaxRadiusListener());
        mMinus.setOnClickListener(new MinRadiusListener());
        this.seekBarRadius = findViewById(R.id.seek_gf_circle_radius);
        this.seekBarRadius.setMax(Constants.DeviceConfig.EfenceCircleRMax);

        // The listener is attached only further down, so these setProgress calls move the thumb
        // without triggering a redraw.
        this.seekBarRadius.setProgress(this.radius);
        // A new POI, or a saved circle, starts in circle mode with the saved radius on the seek
        // bar. Any other shape string switches to polygon mode and hides the radius controls.
        if(pointOfInterest==null||pointOfInterest.getShape().equals("circle")){
            if(pointOfInterest!=null)
                this.seekBarRadius.setProgress(Integer.parseInt(pointOfInterest.getRadius()));
        }else {
            isCircle=false;
        }
        seekLayoutVisibility(isCircle);
        this.seekBarRadius.setOnSeekBarChangeListener(this);
        imgMinus=findViewById(R.id.imgMinus);
        imgMinus.setOnClickListener(new MinRadiusListener());
        imgPlus=findViewById(R.id.imgPlus);
        imgPlus.setOnClickListener(new MaxRadiusListener());
    }

@Override
public void onMapReady(GoogleMap googleMap) {
    this.mGoogleMap = googleMap;
    this.mGoogleMap.setOnMarkerDragListener(this);
    this.mGoogleMap.setOnMapClickListener(this);
    // A satellite preference is shown as hybrid, which is satellite imagery with labels. Every
    // other stored type is applied as it is.
    if (Util.getMapType(getApplicationContext()) == GoogleMap.MAP_TYPE_SATELLITE) {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    } else {
        mGoogleMap.setMapType(Util.getMapType(getApplicationContext()));
    }
    // An existing POI is drawn from its saved data. A new one is centered on the device location.
    if (pointOfInterest != null) {
        initializePOI();
    } else
        onMyLocation();
}

    /**
     * Draws the saved POI and switches the visible objects to its shape. It does nothing before
     * the map is ready. A shape other than "circle" or "polygon" draws nothing.
     */
    public void initializePOI() {
        if (this.mGoogleMap != null) {
            if (pointOfInterest.getShape().equals("circle")) {
                // The assignment inside the argument also stores the saved radius in the field, so
                // later seek bar and drag redraws keep it.
                this.drawCircle(new LatLng(Double.parseDouble(pointOfInterest.getLatitude()), Double.parseDouble(pointOfInterest.getLongitude())),
                        radius = Integer.parseInt(pointOfInterest.getRadius()));
                // The listener is attached by now, so this setProgress calls onProgressChanged,
                // which redraws the same circle once more at its current center.
                this.seekBarRadius.setProgress(radius);
                this.reSetEfenceTypeNow(true);
            } else if (pointOfInterest.getShape().equals("polygon")) {
                isCircle=false;
                drawPolygon(pointOfInterest.getVertices());
                reSetEfenceTypeNow(false);
            }
        }
    }

    /**
     * Polygon drawn from the saved POI's vertices. It is kept apart from mBasePolygon, which holds
     * the polygon built by taps.
     */
    Polygon savedPolygon;

    /**
     * Parses the vertices JSON, draws it as savedPolygon and moves the camera to it. Example:
     * ["10.0,20.0","10.5,20.5"] gives two points, the bounds branch runs and the camera fits both.
     */
    public void drawPolygon(String vertices) {
        if (savedPolygon != null)
            savedPolygon.remove();
        // Each element is a "latitude,longitude" string, which is the same format getParam
        // produces when saving.
        String[] split = splitJsonArray(vertices);
        PolygonOptions polygonOptions = new PolygonOptions();
        LatLngBounds.Builder latLongBuilder = LatLngBounds.builder();
        LatLng last = null;
        int count = 0;
        if (split != null) {
            for (String s : split) {
                String[] latlong = s.split(",");
                last = new LatLng(Util.nullToDouble(latlong[0]), Util.nullToDouble(latlong[1]));
                polygonOptions.add(last);
                latLongBuilder.include(last); //Taking points
                count++;
            }
            polygonOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
            polygonOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
            polygonOptions.strokeWidth(3);
            polygonOptions.visible(true);
            // Any earlier savedPolygon was removed at the top, so only one saved polygon is on the
            // map at a time.
            savedPolygon = mGoogleMap.addPolygon(polygonOptions);
            // Two or more points can form a bounds box to fit. A single point is zoomed to at
            // level 15. With no points, an empty polygon is added and the camera stays where it
            // is.
            if (count >= 2) {
                final LatLngBounds latLngBounds = latLongBuilder.build();
                // Bounds updates with no map size throw IllegalStateException if the map view has
                // not been laid out yet. The catch retries once layout has happened.
                try {
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
                } catch (IllegalStateException e) {
                    final View mapView = mMapFragment.getView();
                    if (mapView.getViewTreeObserver().isAlive()) {
                        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onGlobalLayout() {

                                // The listener removes itself on its first call, so the camera
                                // moves only once and later layout passes do nothing.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }

                                // This fallback uses 14 pixels of padding, where the first attempt
                                // used 0.
                                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 14));
                            }
                        }); // To move Focus on POLYGON.
                    }

                }

            } else if (count == 1) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(last, 15f));
            }
        }
    }

    /**
     * Draggable marker at the circle center. It is created once and then moved and shown again, so
     * there is never more than one.
     */
    Marker circleMarker;

    /**
     * Replaces the circle with a new one at latLng with the given radius in meters, moves the
     * center marker there and zooms to fit. Called on every seek bar change, drag step and tap in
     * circle mode.
     */
    public void drawCircle(LatLng latLng, int radius) {
        if (mBaseCircle != null)
            mBaseCircle.remove();
        // Reusing the marker instead of adding a new one keeps it as the object being dragged
        // while onMarkerDrag calls this method again.
        if (circleMarker == null)
            circleMarker = mGoogleMap.addMarker(new MarkerOptions().draggable(true).position(latLng));
        else {
            circleMarker.setVisible(true);
            circleMarker.setPosition(latLng);
        }
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng);
        circleOptions.radius(radius);
        circleOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
        circleOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
        circleOptions.strokeWidth(3);
        circleOptions.visible(true);
        mBaseCircle = mGoogleMap.addCircle(circleOptions);
        // The zoom is derived from the radius. Example: radius 1000 gives level 14, as traced in
        // getZoomLevel.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mBaseCircle.getCenter(), getZoomLevel(mBaseCircle)));
    }

    /**
     * Centers the map on the GPS location and draws the default circle there. It needs both
     * location permissions, and otherwise requests them with code 123, which
     * onRequestPermissionsResult handles.
     */
    public void onMyLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            AppLocationService appLocationService = new AppLocationService(this);
            LocationManager locationManager = (LocationManager) getSystemService(this.LOCATION_SERVICE);
            // The dialog only offers the location settings screen. The lookup below still runs at
            // once, whatever the user chooses.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // notify user
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("GPS Disabled!");
                dialog.setMessage("Please enable your GPS to continue");
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);

                    }
                });
                dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    }
                });
                dialog.show();
            }
            Location gpsLocation = appLocationService
                    .getLocation(LocationManager.GPS_PROVIDER);
            // With no fix, no circle is drawn and mLatLng keeps its earlier value.
            if (gpsLocation != null) {

                double latitude = gpsLocation.getLatitude();
                double longitude = gpsLocation.getLongitude();
                mLatLng = new LatLng(latitude, longitude);
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 14f));
                drawCircle(mLatLng, radius);
            }
        }
        else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
        }


    }

    /**
     * Switches between circle mode and polygon mode by showing one set of map objects and hiding
     * the other. savedPolygon is drawn from the saved POI, and mBasePolygon with its markers is the
     * one drawn by taps.
     */
    public void reSetEfenceTypeNow(boolean isCircle) {
        this.isCircle = isCircle;
        if (isCircle) {
            if (mBaseCircle != null)
                mBaseCircle.setVisible(true);
            if (circleMarker != null)
                circleMarker.setVisible(true);
            if (mBasePolygon != null)
                mBasePolygon.setVisible(false);
            if (savedPolygon != null)
                savedPolygon.setVisible(false);
            // The tapped vertex markers belong to polygon mode, so they follow mBasePolygon's
            // visibility.
            for (int i = 0; i < mDbxMarkers.size(); i++) {
                mDbxMarkers.get(i).setVisible(false);
            }
        } else {

            if (savedPolygon != null)
                savedPolygon.setVisible(true);


            if (mBaseCircle != null)
                mBaseCircle.setVisible(false);
            if (circleMarker != null)
                circleMarker.setVisible(false);
            if (mBasePolygon != null)
                mBasePolygon.setVisible(true);

            for (int i = 0; i < mDbxMarkers.size(); i++) {
                mDbxMarkers.get(i).setVisible(true);
            }
        }
        // For an existing POI this applies the circle or tap-polygon visibility a second time. For
        // a new POI it does nothing.
        reSetBaseVisable();
    }


    /**
     * Only takes effect when editing a saved POI. It sets mBaseCircle and mBasePolygon to match
     * isCircle and leaves savedPolygon and the markers unchanged.
     */
    private void reSetBaseVisable() {
        if (pointOfInterest != null) {
            if (this.isCircle) {
                if (this.mBaseCircle != null)
                    this.mBaseCircle.setVisible(true);
                if (this.mBasePolygon != null)
                    this.mBasePolygon.setVisible(false);
            } else {
                if (this.mBaseCircle != null)
                    this.mBaseCircle.setVisible(false);
                if (this.mBasePolygon != null)
                    this.mBasePolygon.setVisible(true);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Every button here is ignored until onMapReady has stored the map.
        if (mGoogleMap != null) {
            switch (view.getId()) {
                case R.id.img_topbar_search: {
                    // These are the place fields asked for. The result comes back in
                    // onActivityResult, which uses the address and LatLng.
                    List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG,Place.Field.ADDRESS);

                    Intent intent = new Autocomplete.IntentBuilder(
                            AutocompleteActivityMode.FULLSCREEN, fields)
                            .build(this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);


                }
                break;

                // Popup for switching between circle and polygon. Each choice updates both the
                // visible map objects and the radius controls.
                case R.id.img_ellipsis: {
                    PopupMenu popup = new PopupMenu(this, view);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_geo_circle:
                                    POISaveAndUpdate.this.reSetEfenceTypeNow(true);
                                    POISaveAndUpdate.this.seekLayoutVisibility(true);
                                    return true;
                                case R.id.action_geo_polygon:
                                    POISaveAndUpdate.this.seekLayoutVisibility(false);
                                    POISaveAndUpdate.this.reSetEfenceTypeNow(false);
                                    return true;
                            }
                            return false;
                        }
                    });
                    popup.inflate(R.menu.poi_menu);
                    popup.setGravity(Gravity.END);
                    popup.show();
                    break;
                }

                // Clears the tapped polygon and goes back to the starting shape; see
                // resetMapToStart.
                case R.id.tv_reset: {
                    this.resetMapToStart();
                    break;
                }

                case R.id.tv_setting: {
                    // A polygon needs at least three tapped points, and a circle must be on the map,
                    // before the save dialog opens.
                    if (!isCircle && (mDbxDatas == null || mDbxDatas.size() <= 2) || isCircle && mBaseCircle == null) {
                        Toast.makeText(this, "Setting", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The dialog gets the current POI and the last picked address. Its savePOI
                    // callback passes id 0 for a new POI and the existing id otherwise, and
                    // savePOI in this class uses that id to choose between the create and update
                    // calls.
                    DialogSavePOI dialogSavePOI = new DialogSavePOI(this, pointOfInterest,address) {
                        @Override
                        protected void savePOI(String name, String address, String type) {
                            if (POISaveAndUpdate.this.pointOfInterest == null)
                                POISaveAndUpdate.this.loadData(name, 0, address, type);
                            else
                                POISaveAndUpdate.this.loadData(name, POISaveAndUpdate.this.pointOfInterest.getId(), address, type);

                        }
                    };
                    dialogSavePOI.showDialog();
                    break;
                }

            }
        }
    }

    /**
     * Builds the request fields from the current mode and hands them to savePOI. In polygon mode
     * the center is the middle of the vertices' bounding box, the vertices are the tapped points
     * and the radius is the integer 0.
     */
    private void loadData(String name, int id, String address, String type) {
        LatLng centerPoint;
        HashMap<String, Object> poiData = new HashMap<>();
        poiData.put("name", name);
        // The shape strings match the ones onCreate and initializePOI test when loading a POI.
        poiData.put("shape", isCircle ? "circle" : "polygon");
        poiData.put("type", type);
        if (!isCircle) {
            centerPoint = getPolygonCenterPoint(mDbxDatas);
            poiData.put("vertices", getParam());
            poiData.put("radius", 0);
        } else {
            // In circle mode the save dialog opens only once mBaseCircle exists, and its center and
            // radius are what get saved. The vertices are sent as an empty array.
            centerPoint = mBaseCircle.getCenter();
            poiData.put("vertices", new JsonArray());
            poiData.put("radius", mBaseCircle.getRadius());
        }
        poiData.put("latitude", centerPoint.latitude);
        poiData.put("longitude", centerPoint.longitude);
        poiData.put("address", address);
        savePOI(id, poiData);
    }

    /**
     * Returns the center of the bounding box, not the average of the points. Example: (0,0), (0,2)
     * and (4,0) give the box 0..4 by 0..2, whose center is (2,1). The list must not be empty,
     * because building bounds from no points throws.
     */
    private LatLng getPolygonCenterPoint(List<LatLng> polygonPointsList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < polygonPointsList.size(); i++) {
            builder.include(polygonPointsList.get(i));
        }
        LatLngBounds bounds = builder.build();
        return bounds.getCenter();
    }

    /**
     * Turns the tapped vertices into a JSON array of "lat,lng" strings, the format drawPolygon
     * reads back. Example: one vertex at 10.0, 20.0 gives ["10.0,20.0"].
     */
    private JsonArray getParam() {
        JsonArray jsonArray = new JsonArray();
        if (isCircle)
            return null;
        else {
            for (int i = 0; i < mDbxDatas.size(); i++) {
                LatLng vertex = mDbxDatas.get(i);
                jsonArray.add(vertex.latitude + "," + vertex.longitude);
            }
        }
        return jsonArray;
    }

    /**
     * Discards the tapped polygon and its markers, then restores the starting state for the
     * current mode.
     */
    private void resetMapToStart() {
        mDbxDatas.clear();
        for (int i = 0; i < mDbxMarkers.size(); i++) {
            mDbxMarkers.get(i).remove();
        }
        if (mBasePolygon != null)
            mBasePolygon.remove();
        // A new POI goes back to the circle at the last device location, or to the camera at that
        // location in polygon mode; with no device location found there is nothing to go back to.
        // An existing POI is redrawn from its saved data.
        if (pointOfInterest == null) {
            if (mLatLng == null)
                return;
            if (isCircle)
                drawCircle(mLatLng, radius);
            else
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, this.getZoomLevel(mBaseCircle)));
        } else {
            initializePOI();
            reSetEfenceTypeNow(this.isCircle);
        }
    }

    /**
     * Also runs when setProgress is called from code, such as by the plus/minus listeners or
     * initializePOI, so all radius changes go through this method.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.radius = progress;
        // The seek bar keeps the current center and only the radius changes. Before any circle
        // exists only the radius is kept, for the circle drawn next.
        if (this.mBaseCircle != null)
            this.drawCircle(this.mBaseCircle.getCenter(), this.radius);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only circleMarker is created draggable, so drags come from the center marker. The circle is
     * redrawn under it at each step.
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        this.drawCircle(marker.getPosition(), this.radius);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    /**
     * Decrement control, attached to both the minus text and the minus icon. Example: radius 150
     * gives 100, radius 300 gives 200. The change reaches the circle through onProgressChanged.
     */
    class MinRadiusListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // This lowers the radius by 100, but not below 100.
            int value = radius - 100 < 100 ? 100 : radius - 100;
            seekBarRadius.setProgress(value);
        }
    }

    /**
     * Increment control, attached to both the plus text and the plus icon. It sets the seek bar,
     * whose onProgressChanged redraws the circle.
     */
    class MaxRadiusListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // This raises the radius by 100, but not above 5000, the seek bar maximum.
            int value = radius + 100 > Constants.DeviceConfig.EfenceCircleRMax ? Constants.DeviceConfig.EfenceCircleRMax : radius + 100;
            seekBarRadius.setProgress(value);
        }
    }

    /**
     * Polygon built from the tapped points in mDbxDatas. It is rebuilt on every tap.
     */
    Polygon mBasePolygon;

    @Override
    public void onMapClick(LatLng latLng) {

        // In polygon mode a tap adds a vertex and rebuilds the whole polygon. In circle mode it
        // moves the circle to the tap with the current radius.
        if (!isCircle) {
            if (mBasePolygon != null) {
                mBasePolygon.remove();
                mBasePolygon = null;
            }
            mDbxDatas.add(latLng);
            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.addAll(mDbxDatas);
            polygonOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
            polygonOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
            polygonOptions.strokeWidth(3);
            polygonOptions.visible(true);
            mBasePolygon = mGoogleMap.addPolygon(polygonOptions);
            // Each vertex also gets a marker, kept in mDbxMarkers, so the taps stay visible before
            // three points make a filled shape.
            addMarker(latLng, false);
        } else
            this.drawCircle(latLng, this.radius);
    }

    private void addMarker(LatLng latLng, boolean hidden) {
        MarkerOptions mOptions = new MarkerOptions();
        mOptions.position(latLng);
        mOptions.rotation(0f);
        // The marker is created without draggable, so only circleMarker triggers onMarkerDrag.
        mDbxMarkers.add(mGoogleMap.addMarker(mOptions));
    }

    /**
     * Maps a circle's radius to a zoom level so that the circle fits on screen; a null circle
     * gives 14. Example: radius 100 gives 150/500 = 0.3, and 16 - log2(0.3) ≈ 17.74, which
     * truncates to 17.
     */
    public int getZoomLevel(Circle circle) {
        int zoomLevel = 14;
        if (circle != null) {
            double radius = circle.getRadius() + circle.getRadius() / 2;
            double scale = radius / 500;
            // Each zoom level doubles the scale, so the base-2 log of the scale is subtracted from
            // 16. The int cast truncates toward zero.
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;

    }

    /**
     * Reads a JSON array of strings into a Java array of the same length. Input that is not a JSON
     * array makes Gson's getAsJsonArray throw.
     */
    public String[] splitJsonArray(String jsonString) {
        JsonParser jsonParser = new JsonParser();
        JsonArray jsonArray = jsonParser.parse(jsonString).getAsJsonArray();
        String[] split = new String[jsonArray.size()];
        for (int i = 0; i < jsonArray.size(); i++)
            split[i] = jsonArray.get(i).getAsString();
        return split;
    }

    /**
     * Sends poiData to the API asynchronously with a bearer token and the mobile id. An id of 0
     * creates a new POI and any other id updates that POI. Each value is sent as its toString
     * text, so a JsonArray goes as JSON text, such as [] for a circle.
     */
    public void savePOI(final int id,HashMap<String, Object> poiData) {


        AppService appService = ServiceLoader.createService(AppService.class);
        retrofit2.Call<JsonObject> call = id == 0 ? appService.savePOI("Bearer " + Util.getApiKey(this),
                poiData.get("name").toString(), poiData.get("shape").toString(),
                poiData.get("type").toString(), poiData.get("latitude").toString(),
                poiData.get("longitude").toString(), poiData.get("radius").toString(),
                poiData.get("vertices").toString(), poiData.get("address").toString(),Util.getMobileId(this)) :
                appService.updatePOI("Bearer " + Util.getApiKey(this), id,
                        poiData.get("name").toString(), poiData.get("shape").toString(),
                        poiData.get("type").toString(), poiData.get("latitude").toString(),
                        poiData.get("longitude").toString(), poiData.get("radius").toString(),
                        poiData.get("vertices").toString(), poiData.get("address").toString(),Util.getMobileId(this));
        // Runs in the background through Retrofit. The callback methods run only after the request
        // finishes, and the screen stays open either way.
        call.enqueue(new DataCallback<JsonObject>(this, true, false) {
            @Override
            protected void failure(Throwable t) {
            }

            @Override
            protected void failure(Response<JsonObject> response) {

            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                // The server's message is shown only if both Util checks pass on the response
                // body.
                if (Util.validateResponseStatus(jsonObject, POISaveAndUpdate.this))
                    if (Util.validateResponseKey(jsonObject, "message")) {
                        Toast.makeText(POISaveAndUpdate.this, jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();

                    }
            }
        });
    }

    /**
     * Shows or hides the radius seek bar area. The menu and onCreate call it when the mode
     * changes.
     */
    public void seekLayoutVisibility(boolean isVisible) {
        if (isVisible)
            seek_layout.setVisibility(View.VISIBLE);
        else
            seek_layout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the autocomplete screen that the search icon starts. A picked place moves the
        // circle there with the current radius and keeps its address for saving.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                address=String.valueOf(place.getAddress());
                drawCircle(place.getLatLng(), this.radius);
                Log.i(TAG, "Place: " + place.getName());
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(data);
            }
        }
    }

    /**
     * Continues onMyLocation after the user answers the request made with code 123, showing the
     * same GPS prompt and then drawing the circle at the fix.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

                    LocationManager locationManager = (LocationManager) getSystemService(this.LOCATION_SERVICE);
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // notify user
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setTitle("GPS Disabled!");
                        dialog.setMessage("Please enable your GPS to continue");
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(myIntent);

                            }
                        });
                        dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            }
                        });
                        dialog.show();
                    }
                    Location gpsLocation = new AppLocationService(this)
                            .getLocation(LocationManager.GPS_PROVIDER);
                    if (gpsLocation != null) {

                        double latitude = gpsLocation.getLatitude();
                        double longitude = gpsLocation.getLongitude();
                        mLatLng = new LatLng(latitude, longitude);
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 14f));
                        drawCircle(mLatLng, radius);
                    }

                }
            }
        }
    }
}
