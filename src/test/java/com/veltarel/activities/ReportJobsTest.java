/*
 * Drives the Reports tab screens and the eagle view of a signed-in main screen, checking both what
 * they show and the requests they send to the test backend. That backend records each call as a
 * "GET path?query" string in backend.requests. The tests clear that log before a tap, then read it
 * back with lastRequest or assertReportAsked. Some tests stop the backend and start a new one
 * partway through to cover screens opened offline, so backend is reassigned and every later read
 * goes through the field. The map helper obtains the GoogleMap through getMapAsync followed by
 * settle().
 */
package com.veltarel.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.highsoft.highcharts.common.hichartsclasses.HISeries;
import com.veltarel.JobTestBase;
import com.veltarel.R;
import com.veltarel.model.EventInfo;
import com.veltarel.model.Vehicle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The report screens opened from the Reports tab, and the eagle view opened from the eye icon of the main
 * tabs' toolbar, each answered by the backend stand-in from its stored tracks.
 */
public class ReportJobsTest extends JobTestBase {

    /**
     * Both are computed once when the class loads, in the default time zone, as yyyy-MM-dd strings
     * in the same form as the dates in the request queries.
     */
    private static final String TODAY = day(0), YESTERDAY = day(-1);

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over months and years, so an offset of -1 on the first of a month
        // gives the last day of the month before.
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the view with that id is not a TextView, and
        // NullPointerException if the activity has no such view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in and opens the Reports tab of the main screen. */
    private MainActivity reportsTab() throws Exception {
        MainActivity main = open(signIn());
        // The Reports tab must be selected before tapRow, because tapRow expects R.id.list to be
        // that tab's list.
        main.findViewById(R.id.navigation_reports).performClick();
        settle();
        return main;
    }

    /** Taps the row at that position of the Reports tab; returns the intent it starts. */
    private static Intent tapRow(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.list);
        // The row view is built with adapter.getView rather than taken from the laid-out children,
        // so this works before the list has been laid out; position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // getNextStartedActivity removes the intent it returns, so it gives null if the row
        // started nothing or the intent was already taken.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void pickYesterday(Activity activity) throws Exception {
        activity.findViewById(R.id.linearDateSelect).performClick();
        // The date choices appear in the newest dialog, which clicking linearDateSelect must have
        // just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yesterday).performClick();
        settle();
    }

    private static void pickVehicle(Activity activity, PopupWindow dropdown, int position) throws Exception {
        activity.findViewById(R.id.linearLayoutForDropdown).performClick();
        // The popup's content view must be a ListView, or this cast fails.
        ListView list = (ListView) dropdown.getContentView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private String lastRequest(String path) {
        String last = null;
        // The loop walks a copy of the log, so requests added to backend.requests while it runs
        // cannot disturb it.
        for (String request : new ArrayList<String>(backend.requests)) {
            // The "?" is part of the prefix so that a path matches only itself. For example,
            // "/api/reports/fuel" does not match "GET /api/reports/fuel/graph?...". Because later
            // matches overwrite earlier ones, the latest request is returned, or null if there is
            // none.
            if (request.startsWith("GET " + path + "?")) {
                last = request;
            }
        }
        return last;
    }

    private static GoogleMap map(Activity activity) throws Exception {
        // The one-element array lets the anonymous callback hand the map back. If the callback has
        // not run by the time settle() returns, the result is null.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        settle();
        return map[0];
    }

    /**
     * Each row of the Reports tab opens its screen, which asks the server for that row's report and lists its events
     * in that report's row layout; a tapped event is shown on the map, and a trip, which has only start coordinates,
     * at its start.
     */
    @Test
    public void eachReportRowAsksForItsOwnReport() throws Exception {
        // Before the vehicles have come (no server), the fuel and general reports open without one.
        MainActivity offline = open(signIn());
        // The backend stops after sign-in, so the vehicle list cannot load. Rows 3 and 4 must
        // still open their screens without a vehicle.
        backend.stop();
        offline.findViewById(R.id.navigation_reports).performClick();
        settle();
        open(tapRow(offline, 3));
        open(tapRow(offline, 4));
        // Backend.start returns a new instance. Assigning it to the field is what lets later
        // helpers read the new request log.
        backend = Backend.start(80);
        MainActivity main = reportsTab();
        String[] titles = {"Overspeed Report", "Stoppage Report", "Trip Summary Report"};
        String[] paths = {"/api/reports/overspeed", "/api/reports/stoppage", "/api/reports/drives"};
        int[] fields = {R.id.txt_top_speed, R.id.txt_duration, R.id.start_address};
        // Rows 0 to 2 each open EventViewerActivity. titles, paths, fields and values are all
        // indexed by this row number.
        for (int row = 0; row < 3; row++) {
            // The log is cleared before each tap, so assertReportAsked sees only the request made
            // by this row's screen.
            backend.requests.clear();
            EventViewerActivity viewer = open(tapRow(main, row));
            assertEquals(titles[row], text(viewer, R.id.txt_dropdown_subtitle));
            assertEquals("KA01 AB 1234", text(viewer, R.id.txt_vehicle_name));
            assertReportAsked(paths[row]);

            pickYesterday(viewer);
            assertEquals(View.VISIBLE, viewer.list.getVisibility());
            EventInfo event = (EventInfo) viewer.list.getAdapter().getItem(0);
            View first = viewer.list.getAdapter().getView(0, null, viewer.list);
            String[] values = {event.getTop_speed(), event.getStop_duration(), event.getStart_address()};
            assertEquals(values[row], ((TextView) first.findViewById(fields[row])).getText().toString());
            if (row == 0) {
                // All non-digits are stripped before parsing, so a value such as "92 km/h" becomes
                // 92, which must be above 80.
                assertTrue(Integer.parseInt(event.getTop_speed().replaceAll("\\D", "")) > 80);
            }
            // The stoppage row is skipped here; only overspeed events and trips are tapped to
            // check the map.
            if (row != 1) {
                viewer.list.performItemClick(first, 0, 0);
                settle();
                assertEquals(BottomSheetBehavior.STATE_EXPANDED, viewer.mapSheetBehavior.getState());
                LatLng target = map(viewer).getCameraPosition().target;
                // An overspeed event is centred on its own latitude and longitude, and a trip on
                // its start coordinates. The tolerance is 1e-6 degrees.
                assertEquals(Double.parseDouble(row == 0 ? event.getLatitude() : event.getStart_latitude()), target.latitude, 1e-6);
                assertEquals(Double.parseDouble(row == 0 ? event.getLongitude() : event.getStart_longitude()), target.longitude, 1e-6);
                assertEquals(row == 0 ? event.getAddress() : event.getStart_address(), text(viewer, R.id.loc));
            }
        }
        backend.requests.clear();
        assertTrue(open(tapRow(main, 3)) instanceof FuelGraphActivity);
        assertReportAsked("/api/reports/fuel/graph");
        backend.requests.clear();
        assertTrue(open(tapRow(main, 4)) instanceof GeneralReportActivity);
        assertReportAsked("/api/history");
    }

    /** The one report request since the log was cleared is for that path and the first vehicle. */
    private void assertReportAsked(String path) {
        List<String> asked = new ArrayList<String>();
        for (String request : new ArrayList<String>(backend.requests)) {
            // Only report and history requests count. Other calls made while the screen opens,
            // such as the vehicle list, are ignored.
            if (request.startsWith("GET /api/reports/") || request.startsWith("GET /api/history?")) {
                asked.add(request);
            }
        }
        assertEquals(1, asked.size());
        // The request itself is the failure message. For the stoppage row, a passing value starts
        // "GET /api/reports/stoppage?device_id=101&".
        assertTrue(asked.get(0), asked.get(0).startsWith("GET " + path + "?device_id=101&"));
    }

    /** Each screen asks for whole days: today at first, then the picked range, kept when another vehicle is picked. */
    @Test
    public void eachReportScreenAsksForThePickedDaysWhole() throws Exception {
        MainActivity main = reportsTab();

        EventViewerActivity viewer = open(tapRow(main, 1));
        // When the stoppage screen opens, it asks for today as a whole day, from 00:00:00 to
        // 23:59:59.
        assertTrue(lastRequest("/api/reports/stoppage").contains(
                "start_date=" + TODAY + "&start_time=00:00:00&end_date=" + TODAY + "&end_time=23:59:59&"));
        pickYesterday(viewer);
        // The vehicle is picked after the date, which checks that picking another vehicle keeps
        // the chosen day rather than going back to today.
        pickVehicle(viewer, viewer.popupWindowDevice, 1);
        assertEquals("KA02 CD 5678", text(viewer, R.id.txt_vehicle_name));
        assertTrue(lastRequest("/api/reports/stoppage").contains("device_id=102&start_date=" + YESTERDAY
                + "&start_time=00:00:00&end_date=" + YESTERDAY + "&end_time=23:59:59&"));

        FuelGraphActivity fuel = open(tapRow(main, 3));
        // The fuel graph sends date and time joined by a space, with no separate time parameters.
        // The end date is the last parameter, hence endsWith.
        assertTrue(lastRequest("/api/reports/fuel/graph").endsWith(
                "start_date=" + TODAY + " 00:00:00&end_date=" + TODAY + " 23:59:59"));
        pickYesterday(fuel);
        pickVehicle(fuel, fuel.popupWindowDevice, 1);
        // substring(4) drops the "GET " prefix, so the whole path and query are compared exactly.
        assertEquals("/api/reports/fuel/graph?device_id=102&start_date=" + YESTERDAY + " 00:00:00&end_date="
                + YESTERDAY + " 23:59:59", lastRequest("/api/reports/fuel/graph").substring(4));

        GeneralReportActivity general = open(tapRow(main, 4));
        // The history request names its bounds from_date and to_date instead of start_date and
        // end_date.
        assertTrue(lastRequest("/api/history").contains(
                "from_date=" + TODAY + " 00:00:00&to_date=" + TODAY + " 23:59:59&"));
        pickYesterday(general);
        pickVehicle(general, general.popupWindowDevice, 1);
        assertTrue(lastRequest("/api/history").contains("device_id=102&from_date=" + YESTERDAY
                + " 00:00:00&to_date=" + YESTERDAY + " 23:59:59&"));
    }

    @Test
    public void fuelGraphChartsTheFuelOfThePickedDay() throws Exception {
        FuelGraphActivity fuel = open(tapRow(reportsTab(), 3));
        pickYesterday(fuel);
        assertEquals(View.VISIBLE, fuel.findViewById(R.id.fuelLayout).getVisibility());
        // The chart's options and series are private; field reads them by name.
        List<HISeries> series = field(field(fuel.chartView, "options"), "series");
        assertEquals(1, series.size());
        List<Object> points = series.get(0).getData();
        assertTrue(points.size() > 20);
        for (Object point : points) {
            // Each point is an array of epoch milliseconds and a fuel value. The time must fall on
            // yesterday in the default zone, and the value must lie in (0, 45].
            Number[] xy = (Number[]) point;
            assertEquals(YESTERDAY, new SimpleDateFormat("yyyy-MM-dd").format(new Date(xy[0].longValue())));
            assertTrue(xy[1].doubleValue() > 0 && xy[1].doubleValue() <= 45);
        }
    }

    @Test
    public void generalReportShowsTheTotalsOfThePickedDay() throws Exception {
        GeneralReportActivity general = open(tapRow(reportsTab(), 4));
        pickYesterday(general);
        assertTrue(Double.parseDouble(text(general, R.id.txt_route_length)) > 1);
        assertTrue(Integer.parseInt(text(general, R.id.txt_top_speed)) > 20);
        // A duration reads either hours and minutes, such as "1h 5min", or minutes and seconds,
        // such as "12min 30s". The text is also the failure message.
        assertTrue(text(general, R.id.txt_move_duration), text(general, R.id.txt_move_duration).matches("\\d+(h \\d+min|min \\d+s)"));
        assertTrue(text(general, R.id.txt_stop_duration), text(general, R.id.txt_stop_duration).matches("\\d+(h \\d+min|min \\d+s)"));

        // A vehicle with no history shows none of the figures of the one before.
        Map<Integer, List<?>> tracks = field(backend, "tracks");
        // Emptying vehicle 102's stored track in the backend leaves it with no history, so the
        // second vehicle must show "-" instead of the first vehicle's figures.
        tracks.get(102).clear();
        pickVehicle(general, general.popupWindowDevice, 1);
        assertEquals("-", text(general, R.id.txt_route_length));
        assertEquals("-", text(general, R.id.txt_top_speed));
    }

    @Test
    public void eagleViewShowsEveryVehicleAndStepsThroughThem() throws Exception {
        MainActivity main = open(signIn());
        // Opened while the server can't be reached and an arrow tapped: once the server is back, a refresh asks again.
        backend.stop();
        // The eagle view opens while the server is down, and the right arrow is tapped with no
        // vehicles loaded. That tap must not fail.
        main.findViewById(R.id.img_eagle).performClick();
        EagleViewActivity eagle = open(shadowOf(main).getNextStartedActivity());
        eagle.findViewById(R.id.device_right).performClick();
        backend = Backend.start(80);
        eagle.findViewById(R.id.img_refresh).performClick();
        settle();
        assertEquals("Eagle View", text(eagle, R.id.title));
        // With the server back, the refresh loads five vehicle ids.
        assertEquals(5, eagle.idList.size());
        GoogleMap map = map(eagle);

        backend.requests.clear();
        eagle.findViewById(R.id.img_refresh).performClick();
        settle();
        // The vehicle request asks for addresses, which the focused vehicle's sheet shows.
        assertTrue(lastRequest("/api/devices").endsWith("with_address=1"));
        assertEquals(5, eagle.mapMarker.size());

        eagle.findViewById(R.id.device_right).performClick();
        settle();
        // The right arrow moves from index 0 to index 1 of idList. The stats request that follows
        // covers today as both its from and to date.
        assertFocused(eagle, map, eagle.idList.get(1));
        assertEquals("/api/device/stats?device_id=" + eagle.idList.get(1) + "&from_date=" + TODAY + "&to_date=" + TODAY,
                lastRequest("/api/device/stats").substring(4));
        assertTrue(eagle.txt_distance_travelled.getText().toString().endsWith(" km"));
        // The left arrow steps back to the first vehicle.
        eagle.findViewById(R.id.device_left).performClick();
        settle();
        assertFocused(eagle, map, eagle.idList.get(0));

        // Tapping another vehicle's marker shows that vehicle in the sheet.
        Marker other = eagle.mapMarker.get(eagle.idList.get(3));
        // The camera is moved onto the fourth vehicle's marker and the map view is clicked. The
        // checks below expect the marker under the camera target to become the one shown in the
        // sheet.
        map.moveCamera(CameraUpdateFactory.newLatLng(other.getPosition()));
        eagle.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
        settle();
        assertEquals(eagle.markerDeviceMap.get(other.getId()).getName(), eagle.txt_device.getText().toString());
        assertTrue(other.isInfoWindowShown());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, eagle.vehicleInfoSheetBehavior.getState());

        // A refresh while the camera flies to a vehicle asks nothing and leaves no progress showing.
        eagle.findViewById(R.id.device_right).performClick();
        eagle.findViewById(R.id.img_refresh).performClick();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Tapped before the map is ready, the map type button does nothing.
        Robolectric.buildActivity(EagleViewActivity.class, new Intent(eagle, EagleViewActivity.class)).create().get()
                .findViewById(R.id.img_map_switch).performClick();
        // Where no vehicle has a position yet, the view opens on an empty map.
        Map<Integer, List<?>> tracks = field(backend, "tracks");
        // Emptying every stored track leaves no vehicle with a position, so a fresh eagle view has
        // no markers.
        for (List<?> track : tracks.values()) {
            track.clear();
        }
        assertEquals(0, ((EagleViewActivity) open(new Intent(eagle, EagleViewActivity.class))).mapMarker.size());
    }

    private static void assertFocused(EagleViewActivity eagle, GoogleMap map, int vehicleId) {
        // markerDeviceMap is keyed by marker id, so it ties the marker back to the vehicle it
        // stands for.
        Marker marker = eagle.mapMarker.get(vehicleId);
        Vehicle vehicle = eagle.markerDeviceMap.get(marker.getId());
        assertEquals(vehicleId, vehicle.getId());
        assertTrue(marker.isInfoWindowShown());
        assertEquals(vehicle.getName(), eagle.txt_device.getText().toString());
        assertEquals(vehicle.getAddress(), eagle.txt_device_address.getText().toString());
        // Only latitude is compared with the camera target. The zoom must be 14 within 0.01, and
        // the info sheet must be expanded.
        assertEquals(marker.getPosition().latitude, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(14f, map.getCameraPosition().zoom, 0.01);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, eagle.vehicleInfoSheetBehavior.getState());
    }
}
