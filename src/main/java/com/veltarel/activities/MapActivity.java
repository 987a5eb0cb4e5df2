/*
 * Shows one notification message on a map. onCreate reads a serialized Message from the launching
 * intent under the key "message", fills the text views and the type icon through updateView, and
 * asks the map fragment for its map without waiting. updateView also sends a reverse-geocode
 * request, and its reply later fills the address view and the address field. When onMapReady
 * delivers the map, setUpMap drops a marker at the message's coordinates and zooms in on it. The
 * back, share and navigation icons all go through onClick, and sharing includes the address only
 * if the geocode reply has already arrived.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.model.Message;
import com.veltarel.util.Util;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import retrofit2.Response;

/**
 * The activity is its own map-ready callback and click listener, so the map fragment and all three
 * icons call back into this one instance.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

    TextView txt_device_status;
    TextView txt_device_name;
    TextView txt_time;
    TextView txt_description;
    TextView txt_address;

    ImageView backArrow;
    ImageView typeIcon;
    ImageView shareIV;
    ImageView navigationIV;
    TextView title;

    /**
     * Null until onMapReady runs; setUpMap, its only other user, is reached only from there.
     */
    private GoogleMap gMap;
    /**
     * Set once in onCreate from the intent extra; onMapReady draws the marker only when it is
     * non-null.
     */
    Message message;

    /**
     * Null until a geocode reply passes both checks in getAddress; shareLocation tests it to
     * decide whether to add a location line.
     */
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        message = (Message) getIntent().getSerializableExtra("message");

        txt_device_status = findViewById(R.id.txt_device_status);
        txt_device_name = findViewById(R.id.txt_device_name);
        txt_time = findViewById(R.id.txt_time);
        txt_description = findViewById(R.id.txt_description);
        txt_address = findViewById(R.id.txt_address);
        txt_address = findViewById(R.id.txt_address);
        backArrow = findViewById(R.id.backArrow);
        typeIcon = findViewById(R.id.typeIcon);
        shareIV = findViewById(R.id.shareIV);
        navigationIV = findViewById(R.id.navigationIV);
        title = findViewById(R.id.title);

        // getMapAsync returns at once and onMapReady runs later, so the views are filled and the
        // address request is sent before any marker exists.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        updateView();

        backArrow.setOnClickListener(this);
        shareIV.setOnClickListener(this);
        navigationIV.setOnClickListener(this);

    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        this.gMap = gMap;
        // The map type comes from a stored setting that Util.getMapType reads.
        this.gMap.setMapType(com.veltarel.util.Util.getMapType(getApplicationContext()));
        this.gMap.setTrafficEnabled(false);
        this.gMap.setIndoorEnabled(false);
        this.gMap.setBuildingsEnabled(true);
        this.gMap.getUiSettings().setZoomControlsEnabled(true);
        this.gMap.getUiSettings().setMapToolbarEnabled(false);

        if (message != null)

            setUpMap();
    }

    private void setUpMap() {
        // Coordinates arrive as strings, and only null is screened here; text that is not a number
        // makes Double.parseDouble throw.
        if (message.getLat() != null && message.getLng() != null) {


            double device_lat = Double.parseDouble(message.getLat());
            double device_long = Double.parseDouble(message.getLng());

            LatLng latLng = new LatLng(device_lat, device_long);
            gMap.addMarker(new MarkerOptions()
                    .position(latLng)).showInfoWindow();

            // Zoom 15 is street scale; animateCamera moves there from the map's starting view.
            gMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(15)
                    .build()));
        }
    }


    /**
     * Reverse-geocodes the point through the app's API. The reply fills both the address view and
     * the address field used by shareLocation, which stays null until a valid reply arrives (the
     * share then leaves the location line out).
     */
    public void getAddress(String lat, String lng) {
        // A service proxy is built on each call, and the bearer token comes from Util.getApiKey.
        AppService appService = ServiceLoader.createService(AppService.class);
        appService.getAddress("Bearer " + com.veltarel.util.Util.getApiKey(this), lat, lng).enqueue(new DataCallback<JsonObject>(this, false) {

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject responseBody = response.body();

                // Both checks must pass, the status check and the presence of an "address" key;
                // otherwise the view and the field keep their previous values.
                if (Util.validateResponseStatus(responseBody, MapActivity.this) && Util.validateResponseKey(responseBody, "address")) {
                    txt_address.setText(responseBody.get("address").getAsString());
                    address = responseBody.get("address").getAsString();
                }
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                // An error reply shows the server's "message" text only when a body exists and is
                // not JSON null.
                JsonObject responseBody = response.body();
                if (responseBody != null && !responseBody.isJsonNull()) {
                    Toast.makeText(MapActivity.this, "Error: " + responseBody.get("message").getAsString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void failure(Throwable t) {
                // Transport failures, such as no network, show the throwable's own message.
                Toast.makeText(MapActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void updateView() {
        // A type like "ignition_on" becomes "ignition on", then shows as "IGNITION ON  |  " in the
        // status view.
        String type = message.getType().replace("_"," ");
        txt_device_status.setText(type.toUpperCase() + "  |  ");
        txt_device_name.setText(message.getDevice_name());
        title.setText(message.getDevice_name());
        // Reparses the timestamp from "yyyy-MM-dd HH:mm:ss" into "dd-MMM-yy, hh:mm a" for display.
        txt_time.setText(Util.formatDate(message.getTimestamp(),"yyyy-MM-dd HH:mm:ss","dd-MMM-yy, hh:mm a"));
        txt_description.setText(message.getDescription());
        // The raw latitude and longitude strings from the message go straight to the geocode
        // request.
        getAddress(message.getLat(), message.getLng());

        // The icon comes from the first matching substring of the lowercased original type,
        // underscores kept, checked in this order. For example, "IGNITION_ON_ALERT" gets the
        // ignition_on icon, and a type matching none of the four gets the default icon.
        if (message.getType().toLowerCase().contains("ignition_on")) {
            typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ignition_on));
        } else if (message.getType().toLowerCase().contains("ignition_off")) {
            typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ignition_off));
        } else if (message.getType().toLowerCase().contains("idle")) {
            typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.idle));
        } else if (message.getType().toLowerCase().contains("overspeed")) {
            typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.overspeed));
        } else {
            typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.notifications_default));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the three icon ids registered in onCreate are handled; a click on any other view
        // does nothing.
        switch (view.getId()) {

            case R.id.backArrow:
                finish();
                break;

            case R.id.shareIV:
                shareLocation();
                break;

            case R.id.navigationIV:
                navigateToLocation();
                break;
        }
    }

    private void navigateToLocation() {


        // The coordinates are parsed to double and printed back into the URL, so non-numeric text
        // throws here; daddr carries the destination.
        String url = "http://maps.google.com/maps?f=d&daddr=" + Double.parseDouble(message.getLat()) + "," + Double.parseDouble(message.getLng()) + "&dirflg=d&layer=t";

        Intent navigation = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(url));
        // setClassName pins the intent to the Google Maps app's activity, and startActivity throws
        // ActivityNotFoundException when that app is absent.
        navigation
                .setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
        startActivity(navigation);
    }

    private void shareLocation() {

        // Unlike navigateToLocation, this puts the coordinates into the link as given, without
        // parsing them.
        String uri = "http://maps.google.com/maps?q=loc:" + message.getLat() + "," + message.getLng();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Builds one line each for "Vehicle Name - …", "Location - …" (only when address is set),
        // "Date - …" in the display format, and "Map - " with the link.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Vehicle Name - " + message.getDevice_name() + "\n" + (address != null ? "Location - " + address + "\n" : "") + "Date - " + Util.formatDate(message.getTimestamp(),"yyyy-MM-dd HH:mm:ss","dd-MMM-yy, hh:mm a") + "\n" + "Map - " + Uri.parse(uri));
        // A plain ACTION_SEND with no chooser, so the system decides which app receives the text.
        startActivity(shareIntent);

    }


}
