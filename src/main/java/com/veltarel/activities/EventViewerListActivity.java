/*
 * Shows a list of events that the caller stored in the static eventInfoList before starting this
 * screen, and puts a tapped event's location on a map. It makes no network call: onCreate converts
 * eventInfoList once, builds the EventAdapter and sets a row listener. That listener copies
 * coordinates and an address into fields read by setUpMap and EventInfoWindowAdapter. The vehicle
 * named in the info window comes from the "device" parcelable extra, and the map is only used
 * after onMapReady stores it.
 */
package com.veltarel.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.R;
import com.veltarel.adapters.EventAdapter;
import com.veltarel.model.EventInfo;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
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
import com.google.gson.JsonArray;

public class EventViewerListActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnMapReadyCallback {
    /**
     * Vehicle from the "device" extra; it supplies the info window's title and fallback location.
     */
    private Vehicle device;

    EventAdapter eventAdapter;
    private GoogleMap gMap;
    /**
     * Must be filled by the caller before this activity starts; onCreate reads it once, so later
     * changes do not reach the list.
     */
    public static JsonArray eventInfoList;

    /**
     * Position and address of the last tapped event, written by the row listener and read by
     * setUpMap and the info window.
     */
    private double lat, lng;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_viewer_list);

        device = getIntent().getExtras().getParcelable("device");

        SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFrag.getMapAsync(this);
        try {
            // When Play Services is unavailable, finish() is called, but onCreate keeps running
            // and still builds the list.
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


        ListView list = findViewById(R.id.list);
        list.setOnItemClickListener(this);

        EventInfo[] eventInfos = Util.convert(Util.json(eventInfoList), EventInfo[].class);
        String type = getIntent().getStringExtra("type");
        // type only changes the dividers here and is passed on to EventAdapter; "trip summary"
        // rows get 2-pixel grey separators.
        if (type.equals("trip summary")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                list.setDivider(new ColorDrawable(getResources().getColor(R.color.material_grey_300, getTheme())));
            } else {
                list.setDivider(new ColorDrawable(getResources().getColor(R.color.material_grey_300)));
            }
            list.setDividerHeight(2);
        }
        eventAdapter = new EventAdapter(EventViewerListActivity.this, R.layout.overspeed_row_layout, eventInfos, type);
        list.setAdapter(eventAdapter);
        // Replaces the listener set on the list earlier in onCreate; each tap moves the grey
        // highlight and places the marker.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
                // Latitude, longitude and address each fall back on their own to the start_ value,
                // so a row that has only start coordinates can still be mapped.
                if (lat == null || lat.trim().length() == 0) {
                    lat = info.getStart_latitude();
                }
                if (lng == null || lng.trim().length() == 0) {
                    lng = info.getStart_longitude();
                }
                if (address == null || address.trim().length() == 0) {
                    address = info.getStart_address();
                }
                // Both coordinate strings must be non-blank before parsing; otherwise the user
                // gets a toast instead of a marker.
                if (lat != null && lat.trim().length() > 0 && lng != null && lng.trim().length() > 0) {
                    EventViewerListActivity.this.lat = Double.parseDouble(lat);
                    EventViewerListActivity.this.lng = Double.parseDouble(lng);
                    setUpMap();
                } else {
                    Toast.makeText(EventViewerListActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Row currently highlighted; the next tap clears it by setting background resource 0.
     */
    private View highlightedRow;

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
     * Clears earlier markers, adds one at the stored point with its info window open, and animates
     * the camera to zoom 10; it does nothing before onMapReady.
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
     * getInfoWindow returns null, so the map keeps its frame and uses getInfoContents. The title
     * prefers the device's title over its name, and the location prefers the event address over
     * the device's address.
     */
    class EventInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker arg0) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            String title = device.getName(), loc = device.getAddress();
            if (device.getTitle() != null && device.getTitle().trim().length() > 0) {
                title = device.getTitle();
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
                // Zero specs mean UNSPECIFIED, so the view is sized to its content before layout
                // and cache building.
                v.measure(0, 0);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                v.buildDrawingCache();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A failed inflate leaves v null, which makes the map show its default contents.
            return v;
        }
    }
}
