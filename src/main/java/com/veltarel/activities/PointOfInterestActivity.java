/*
 * Lists saved points of interest both on a map and in a horizontal list. Once the map fragment
 * reports ready, and again on each resume after that, getPOI fetches the points and rebuilds the
 * list adapter. It also clears the map, draws each point as a circle or a polygon, and moves the
 * camera to frame them all. The two buttons open DeviceGeofenceListActivity and POISaveAndUpdate.
 * The public methods focusOnPoi, editPoi and deletePOI each take a PointOfInterest, and deletePOI
 * refreshes through getPOI after a successful delete.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapters.PoiAdapter;
import com.veltarel.model.PointOfInterest;
import com.veltarel.util.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

public class PointOfInterestActivity extends BaseActivity implements OnMapReadyCallback {

    FloatingActionButton fab_car_poi,fab_poi;
    RecyclerView poiRecycler;
    /**
     * Set once in onMapReady; onResume fetches only after this is non-null, and getPOI's success
     * handler draws on it.
     */
    GoogleMap gMap;
    /**
     * A scratch value that getPOI overwrites for each polygon vertex; drawPolygon uses its own
     * local instead.
     */
    LatLng latLng;
    /**
     * Each circle that drawCircle adds to the map is appended here.
     */
    List<Circle> circleList = new ArrayList<>();
    /**
     * Each getPOI pass starts this builder afresh, so the frame covers the points of the last
     * list only.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    /**
     * Holds the last successfully parsed list; focusOnAllPois reads its length to choose between
     * single-point and multi-point framing.
     */
    PointOfInterest[] pointOfInterestsArray;
    public PoiAdapter poiListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_of_interest);

        fab_car_poi = findViewById(R.id.fab_car_poi);
        fab_car_poi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PointOfInterestActivity.this,DeviceGeofenceListActivity.class);
                startActivity(intent);
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getPOI is started from onMapReady, and again from onResume once gMap is set, because its
        // success handler draws on gMap.
        mapFragment.getMapAsync(this);

        fab_poi = findViewById(R.id.fab_poi);
        fab_poi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PointOfInterestActivity.this, POISaveAndUpdate.class);
                startActivity(intent);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        poiRecycler = findViewById(R.id.poiRecycler);
        poiRecycler.setLayoutManager(layoutManager);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the first map instance if this is called again; every call triggers a fetch.
        if (gMap == null)
            gMap = googleMap;
        getPOI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from POISaveAndUpdate shows what was saved there.
        if (gMap != null)
            getPOI();
    }

    public void getPOI() {

        AppService appService = ServiceLoader.createService(AppService.class);

        // Both failure handlers are empty, so a failed fetch leaves the map and the list as they
        // were.
        appService.getPOI("Bearer " +com.veltarel.util.Util.getApiKey(this)).enqueue(new DataCallback<JsonObject>(this, true, false) {
            @Override
            protected void failure(Throwable t) {
            }

            @Override
            protected void failure(Response<JsonObject> response) {
            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject responseBody = response.body();

                // The map is cleared before the status check, so a reply that fails validation
                // leaves the map empty while the list keeps its previous adapter.
                gMap.clear();

                if (Util.validateResponseStatus(responseBody, PointOfInterestActivity.this)) {
                    if (Util.validateResponseKey(responseBody, "point_of_interests")) {
                        JsonArray jsonArray = responseBody.get("point_of_interests").getAsJsonArray();
                        pointOfInterestsArray = Util.convert(Util.json(jsonArray), PointOfInterest[].class);

                        if (pointOfInterestsArray != null) {
                            // A new adapter is built for every fetch, replacing the previous one
                            // on the recycler.
                            poiListAdapter = new PoiAdapter(PointOfInterestActivity.this, PointOfInterestActivity.this, Arrays.asList(pointOfInterestsArray));
                            poiRecycler.setAdapter(poiListAdapter);
                            poiListAdapter.notifyDataSetChanged();

                            // focusOnAllPois is reached only with at least one POI.
                            // LatLngBounds.Builder.build throws IllegalStateException when nothing
                            // was included.
                            if (pointOfInterestsArray.length > 0) {

                                builder = new LatLngBounds.Builder();
                                for (PointOfInterest p : pointOfInterestsArray) {
                                    // The shape decides how a point is drawn. Only an exact
                                    // "circle" draws from a center and a radius; any other value
                                    // is treated as a polygon whose vertices field is a JSON array
                                    // of "lat,lng" strings.
                                    if (p.getShape().equals("circle")) {
                                        builder.include(new LatLng(
                                                Double.parseDouble(p.getLatitude()),
                                                (Double.parseDouble(p.getLongitude()))));

                                        LatLng center = new LatLng(Double.parseDouble(p.getLatitude()), (Double.parseDouble(p.getLongitude())));
                                        // The radius string must be an integer, or
                                        // Integer.parseInt throws (on "150.5", for example).
                                        // CircleOptions takes the value in meters.
                                        drawCircle(center, Integer.parseInt(p.getRadius()));
                                    } else {

                                        // A polygon adds only the center of its own bounding box
                                        // to the overall frame. For example, vertices (10,20) and
                                        // (12,24) add (11,22), so the outer edges of a large
                                        // polygon can fall beyond the framed area.
                                        final LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();

                                        String[] vertices = splitJsonArray(p.getVertices());

                                        for (String s : vertices) {
                                            String[] parts = s.split(",");
                                            // Each vertex string needs a comma; without one,
                                            // parts[1] is out of range.
                                            latLng = new LatLng(Util.nullToDouble(parts[0]), Util.nullToDouble(parts[1]));
                                            latLngBuilder.include(latLng);
                                        }
                                        // A polygon with an empty vertices array makes build
                                        // throw, because nothing was included.
                                        final LatLngBounds bounds = latLngBuilder.build();
                                        builder.include(bounds.getCenter());
                                        drawPolygon(p.getVertices());
                                    }
                                }
                                focusOnAllPois();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Pans to the point's stored latitude and longitude while keeping the current zoom; for a
     * polygon this is its stored coordinate, not its vertices.
     */
    public void focusOnPoi(PointOfInterest poi) {
        gMap.animateCamera(CameraUpdateFactory.newLatLng(
                new LatLng(Double.parseDouble(poi.getLatitude()), Double.parseDouble(poi.getLongitude()))));
    }


    /**
     * builder must hold at least one point, which getPOI ensures by calling this only for a
     * non-empty list.
     */
    private void focusOnAllPois() {
        final LatLngBounds bounds = builder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // On a 1080-pixel-wide screen the padding is 324 px on each side, leaving about 432 px
        // across for the bounds.
        int padding = (int) (width * 0.30); // offset from edges of the map 30% of screen

        CameraUpdate cu;

        // With a single point the bounds collapse to one spot, so the camera centers on it at zoom
        // 14 instead.
        if (pointOfInterestsArray.length > 0 && pointOfInterestsArray.length == 1)
            cu = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 14);
        else
            cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        gMap.animateCamera(cu);
    }

    /**
     * Sends the POI's id along with the string "DELETE". A valid reply clears the map, and only
     * when the reply carries a "message" key does the code show that key and refetch; otherwise
     * the map stays empty until the next resume.
     */
    public void deletePOI(PointOfInterest poi) {

        AppService appService = ServiceLoader.createService(AppService.class);

        appService.deletePOI("Bearer " + com.veltarel.util.Util.getApiKey(this), poi.getId(), "DELETE").enqueue(new DataCallback<JsonObject>(this, true, false) {
            @Override
            protected void failure(Throwable t) {
            }

            @Override
            protected void failure(Response<JsonObject> response) {
            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject responseBody = response.body();

                if (Util.validateResponseStatus(responseBody, PointOfInterestActivity.this)) {
                    gMap.clear();
                    if (Util.validateResponseKey(responseBody, "message")) {
                        Toasty.info(PointOfInterestActivity.this, responseBody.get("message").getAsString(), Toast.LENGTH_SHORT, true).show();
                        getPOI();
                    }
                }
            }
        });
    }

    /**
     * Called from getPOI's loop after the map has been cleared. It uses the same fill and stroke
     * colors as drawPolygon, so both shapes look alike.
     */
    public void drawCircle(LatLng point, int radius) {

        // Instantiating CircleOptions to draw a circle around the marker
        CircleOptions circleOptions = new CircleOptions();

        // Specifying the center of the circle
        circleOptions.center(point);

        // Radius of the circle
        circleOptions.radius(radius);

        // Fill color of the circle
        circleOptions.fillColor(getResources().getColor(R.color.efence_fill_color));

        // Border color of the circle
        circleOptions.strokeColor(getResources().getColor(R.color.efence_s_color));

        // Border width of the circle
        circleOptions.strokeWidth(3);

        circleOptions.visible(true);

        // Adding the circle to the GoogleMap
        Circle circle = gMap.addCircle(circleOptions);

        circleList.add(circle);
    }

    /**
     * Parses the vertices JSON again rather than reusing getPOI's loop, and adds the points in
     * array order; the Maps SDK closes the polygon automatically.
     */
    public void drawPolygon(String coordinates) {

        String[] vertices = splitJsonArray(coordinates);

        PolygonOptions polygonOptions = new PolygonOptions();

        LatLngBounds.Builder latLngBuilder = LatLngBounds.builder();

        if (vertices != null) {
            for (String s : vertices) {
                String[] parts = s.split(",");
                LatLng latLng = new LatLng(Util.nullToDouble(parts[0]), Util.nullToDouble(parts[1]));
                polygonOptions.add(latLng);
                latLngBuilder.include(latLng);
            }

            polygonOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
            polygonOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
            polygonOptions.strokeWidth(3);

            polygonOptions.visible(true);
            gMap.addPolygon(polygonOptions);
        }
    }

    /**
     * Turns JSON text such as ["10.1,20.2","10.3,20.4"] into the two strings "10.1,20.2" and
     * "10.3,20.4". Text that is not a JSON array makes getAsJsonArray throw, and each element must
     * be a primitive for getAsString to work.
     */
    public String[] splitJsonArray(String coordinates) {
        // Creating the JsonParser here
        JsonParser json = new JsonParser();

        // Create a JSonArray
        JsonArray array = json.parse(coordinates).getAsJsonArray();

        String[] coords = new String[array.size()];

        for (int i = 0; i < array.size(); i++) {

            coords[i] = array.get(i).getAsString();
        }
        return coords;
    }

    /**
     * Opens the same editor as fab_poi, but with the POI passed under the "poi" extra; onResume
     * refetches when the user comes back.
     */
    public void editPoi(PointOfInterest poi) {
        Intent intent = new Intent(PointOfInterestActivity.this, POISaveAndUpdate.class);
        intent.putExtra("poi", poi);
        startActivity(intent);
    }
}
