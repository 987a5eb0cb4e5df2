/*
 * Walks one vehicle's screen the way a user does: sign in, open the vehicle list in MainActivity,
 * tap the first card, and build TrackingActivity from the Intent that tap recorded. The main and
 * tracking controllers are kept in fields so helpers can pause, stop, resume and destroy them to
 * act out leaving and returning. tab switches the bottom navigation and returns the fragment in
 * frameLayout. Many checks read private fields of fragments, map objects and the test backend
 * through field, and alter backend data (tracks, vehicles, services, icons) to build a case. The
 * tests cover live tracking, follow, engine lock, history playback, analytics, service reminders
 * and vehicle settings.
 */
package com.veltarel;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapOverlays;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltarel.activities.LockActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.ServiceSaveAndUpdateActivity;
import com.veltarel.activities.SetDestinationActivity;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.adapters.VehicleSensorAdapter;
import com.veltarel.model.Analytics;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One vehicle's screen, TrackingActivity, opened from the vehicle list with the vehicle,
 * and the rules these jobs rest on.
 */
public class VehicleScreenJobsTest extends JobTestBase {

    /**
     * Kept after openVehicle so vehicleSettings can return to the list by starting and resuming
     * this same controller once tracking is destroyed.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set by openVehicle; tab, back, editService and the tests all act on it, so openVehicle must
     * run first in each test.
     */
    private ActivityController<TrackingActivity> tracking;

    /** Signs in, opens the vehicle list and taps the first vehicle (KA01 AB 1234), as a user does. */
    private TrackingActivity openVehicle() throws Exception {
        // setup runs the full create, start and resume sequence and makes the activity visible, so
        // the home screen is running before its navigation item is clicked.
        main = Robolectric.buildActivity(MainActivity.class, signIn()).setup();
        settle();
        final MainActivity home = main.get();
        home.findViewById(R.id.navigation_vehicles).performClick();
        // The list fills only after its data arrives, so the card is tapped once at least one row
        // view exists.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = home.findViewById(R.id.vehicleRecyclerView);
                return list != null && list.getChildCount() > 0;
            }
        });
        RecyclerView list = home.findViewById(R.id.vehicleRecyclerView);
        list.getChildAt(0).findViewById(R.id.vehicleinfoCard).performClick();
        // In Robolectric the tap only records the Intent. The tracking screen is then built from
        // that same Intent, so it gets whatever extras the list put on it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TrackingActivity.class.getName(), intent.getComponent().getClassName());
        // Main is paused and stopped before the new screen is set up, matching the lifecycle order
        // of a real switch.
        main.pause().stop();
        tracking = Robolectric.buildActivity(TrackingActivity.class, intent).setup();
        settle();
        return tracking.get();
    }

    /** Opens the tab as a user does and returns the fragment it shows. */
    private Fragment tab(int item) throws Exception {
        tracking.get().findViewById(item).performClick();
        settle();
        // The fragment is looked up after settle so the transaction started by the click has
        // already been applied.
        return tracking.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** The live tab once its first position has been drawn. */
    private Fragment liveTab() throws Exception {
        final Fragment live = tracking.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // busMarker stays null until the live tab has drawn a position, so waiting on it
                // means the map and the vehicle data are in place.
                return field(live, "busMarker") != null;
            }
        });
        return live;
    }

    /** Returns the activity the last click started, checking its class. */
    private static Intent started(android.app.Activity from, Class<?> type) {
        // getNextStartedActivity removes the Intent it returns, so successive calls see successive
        // starts. No start since the last call makes assertNotNull fail.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Leaves the screen on top and comes back to the vehicle's screen, as the back key does. */
    private void back(ActivityController<?> top) throws Exception {
        // The top screen goes through its full teardown, while tracking, which was left paused and
        // stopped, only gets resume.
        top.pause().stop().destroy();
        tracking.resume();
        settle();
    }

    private static void toast(final String part) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the newest toast is examined. An earlier matching toast that a later one
                // replaced before the check would not be seen.
                String text = ShadowToast.getTextOfLatestToast();
                return text != null && text.contains(part);
            }
        });
    }

    private static void advance(long millis) {
        // Moves the main looper's clock forward and runs every task due in that span, so timed
        // animations, steps and polls happen without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertAt(double lat, double lng, LatLng at) {
        // A 1e-6 degree tolerance, about a tenth of a metre, absorbs floating-point error from
        // interpolation and bounds arithmetic.
        assertEquals(lat, at.latitude, 1e-6);
        assertEquals(lng, at.longitude, 1e-6);
    }

    // ---------------------------------------------------------------- live tracking

    @Test
    public void liveTracking() throws Exception {
        TrackingActivity activity = openVehicle();
        Fragment live = liveTab();
        final View view = live.getView();
        Vehicle device = field(live, "device");
        assertEquals("KA01 AB 1234", text(view, R.id.txt_device));
        assertEquals(device.getSpeed(), text(view, R.id.txt_device_speed));
        assertTrue(text(view, R.id.txt_device_status).startsWith("Moving for"));
        assertEquals(device.getAddress(), text(view, R.id.txt_device_address));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(view, R.id.txt_distance_travelled).endsWith(" km");
            }
        });
        // The marker slides from the last position to the current one over the 10 s poll period.
        Marker marker = field(live, "busMarker");
        // 10500 ms covers the full slide plus 500 ms of margin, so the marker must end on the
        // device's reported coordinates.
        advance(10500);
        assertAt(Double.parseDouble(device.getLatitude()), Double.parseDouble(device.getLongitude()), marker.getPosition());

        GoogleMap map = field(live, "gMap");
        // fab_more opens the floating menu so its entries can be tapped. After follow, the camera
        // target must equal the marker's position.
        view.findViewById(R.id.fab_more).performClick();
        view.findViewById(R.id.fab_follow).performClick();
        assertAt(marker.getPosition().latitude, marker.getPosition().longitude, map.getCameraPosition().target);
        view.findViewById(R.id.img_map_switch).performClick();
        // The map type is read from the map object's private mapType field.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, (int) (Integer) field(map, "mapType"));

        view.findViewById(R.id.fab_fine_address).performClick();
        settle();
        Dialog address = ShadowDialog.getLatestDialog();
        // The dialog repeats the address line's text, and that text must differ from the vehicle's
        // stored address, so the tap fetched a new one.
        assertEquals(text(view, R.id.txt_device_address), ((TextView) address.findViewById(R.id.txt_address)).getText().toString());
        assertFalse(text(view, R.id.txt_device_address).equals(device.getAddress()));

        view.findViewById(R.id.fab_locate).performClick();
        // Locate and anti-theft are confirmed only through the toasts their commands produce.
        toast("KA01 AB 1234 reported its position");
        view.findViewById(R.id.fab_antitheft).performClick();
        toast("Anti Theft Alert On");

        view.findViewById(R.id.fab_share_location).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share Intent's text must contain a maps query built from the device's latitude
        // string exactly as the vehicle holds it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("maps.google.com/maps?q=loc:" + device.getLatitude()));

        view.findViewById(R.id.fab_near_by).performClick();
        ListView places = ShadowDialog.getLatestDialog().findViewById(R.id.listnearby);
        // The nearby dialog lists nine entries. Clicking position 0 must start a map search for
        // Hospital near the vehicle's latitude.
        assertEquals(9, places.getAdapter().getCount());
        places.performItemClick(null, 0, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().contains("q=Hospital&sll=" + device.getLatitude()));

        view.findViewById(R.id.fab_destination).performClick();
        started(activity, SetDestinationActivity.class);

        // A sensor card reused from ignition (On) for the AC, which this vehicle does not report, shows no value.
        RecyclerView sensors = view.findViewById(R.id.sensor_recycler_view);
        // The adapter is built over a vehicle whose sensors hold only ignition, sharing the live
        // fragment's sensor list.
        VehicleSensorAdapter cards = new VehicleSensorAdapter(activity, Util.convert("{\"sensors\":{\"ignition\":\"1\"}}", Vehicle.class), field(live, "sensorsList"));
        // One holder created with view type 0 and bound twice does by hand what RecyclerView does
        // on recycling. If a missing sensor did not clear the value, the second bind would still
        // read On.
        VehicleSensorAdapter.ViewHolder card = cards.createViewHolder(sensors, 0);
        cards.bindViewHolder(card, 1);
        assertEquals("On", text(card.itemView, R.id.txt_sensor_value));
        cards.bindViewHolder(card, 3);
        assertEquals("", text(card.itemView, R.id.txt_sensor_value));
    }

    /**
     * simulateLocation hands the fix to the GPS provider's registered listeners, so it only
     * reaches the app while the live tab listens.
     */
    private static void phoneAt(LocationManager gps, double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf(gps).simulateLocation(here);
    }

    /**
     * Rule: follow, also tapped before the vehicle has a position, frames the phone and the vehicle where they are
     * now; the phone's GPS is asked only while the live tab shows.
     */
    @Test
    public void followFramesThePhoneAndTheVehicle() throws Exception {
        // Permissions and an enabled GPS provider are set before the screen opens, so the live tab
        // can request the phone's position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        phoneAt(gps, 12.8, 77.4);
        Map<Integer, List<Object>> tracks = field(backend, "tracks");
        // Putting an empty track for vehicle 101 leaves the vehicle without a position while
        // follow is tapped. put returns the previous track, which is restored right after the
        // taps.
        List<Object> track = tracks.put(101, new ArrayList<Object>());
        final Fragment live = openVehicle().getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        live.getView().findViewById(R.id.fab_more).performClick();
        live.getView().findViewById(R.id.fab_follow).performClick();
        tracks.put(101, track);
        // Pausing must leave no GPS listener registered.
        tracking.pause();
        assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());

        tracking.resume();
        liveTab();
        // The phone's new fix arrives while the live tab listens. The pause and resume that follow
        // check that follow still frames both after a return to the screen.
        phoneAt(gps, 13.1, 77.8);
        tracking.pause().resume();
        final Vehicle device = field(live, "device");
        final GoogleMap map = field(live, "gMap");
        // Waits for a device object newer than the one read above, then expects the camera target
        // at the centre of the bounds holding the phone and the vehicle. Example: phone at 13.1,
        // 77.8 and vehicle at 12.9, 77.6 give a centre of 13.0, 77.7.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Vehicle now = field(live, "device");
                LatLng center = new LatLngBounds.Builder().include(new LatLng(13.1, 77.8))
                        .include(new LatLng(Double.parseDouble(now.getLatitude()), Double.parseDouble(now.getLongitude()))).build().getCenter();
                return now != device && Math.abs(center.latitude - map.getCameraPosition().target.latitude) < 1e-6
                        && Math.abs(center.longitude - map.getCameraPosition().target.longitude) < 1e-6;
            }
        });
    }

    // ---------------------------------------------------------------- engine lock

    private static void password(String password) throws Exception {
        // Fills the password field of the newest alert dialog and confirms through its ok view.
        // settle lets the request that follows run before the caller checks its toast.
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.txt_password)).setText(password);
        dialog.findViewById(R.id.txt_ok).performClick();
        settle();
    }

    @Test
    public void engineLockAndLiveTrackingAfterIt() throws Exception {
        TrackingActivity activity = openVehicle();
        final Fragment live = liveTab();
        live.getView().findViewById(R.id.fab_more).performClick();
        // 300 ms of looper time lets the menu finish opening before its last entry is measured.
        advance(300);
        // Lock, the menu's last entry, can be brought into the tab's area above the bottom navigation.
        View lockEntry = live.getView().findViewById(R.id.fab_lock);
        // With immediate set to true, the entry's parents are asked to scroll it into view at
        // once. getGlobalVisibleRect must then cover its whole height, so no part of it is
        // clipped.
        lockEntry.requestRectangleOnScreen(new Rect(0, 0, lockEntry.getWidth(), lockEntry.getHeight()), true);
        settle();
        Rect seen = new Rect();
        assertTrue(lockEntry.getGlobalVisibleRect(seen) && seen.height() == lockEntry.getHeight());
        lockEntry.performClick();
        Intent intent = started(activity, LockActivity.class);
        // Tracking is paused and stopped so it lies beneath the lock screen, as after a real
        // start.
        tracking.pause().stop();
        ActivityController<LockActivity> lock = Robolectric.buildActivity(LockActivity.class, intent).setup();
        CompoundButton engine = lock.get().findViewById(R.id.engine_access_switch);
        // The switch starts unchecked for a vehicle that is not blocked. The click only opens the
        // password dialog.
        assertFalse(engine.isChecked());
        engine.performClick();
        password("fleet123");
        toast("Engine lock command sent to KA01 AB 1234");

        // Back on the live tab, polling goes on and brings the vehicle's new state.
        back(lock);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // getBlocked becoming 1 on the fragment's device object shows a later poll fetched
                // the vehicle as blocked.
                return ((Vehicle) field(live, "device")).getBlocked() == 1;
            }
        });
        live.getView().findViewById(R.id.fab_lock).performClick();
        LockActivity again = Robolectric.buildActivity(LockActivity.class, started(activity, LockActivity.class)).setup().get();
        // A lock screen opened after that poll must start checked.
        assertTrue(((CompoundButton) again.findViewById(R.id.engine_access_switch)).isChecked());
    }

    /**
     * Rule: checked sends fuel_off (engine lock above), unchecked fuel_on; nothing is sent without the right password. A flip
     * whose command is not applied puts the switch back.
     */
    @Test
    public void lockSwitchSendsTheCommandOfItsState() throws Exception {
        TrackingActivity activity = openVehicle();
        Fragment live = liveTab();
        live.getView().findViewById(R.id.fab_lock).performClick();
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, started(activity, LockActivity.class)).setup().get();
        CompoundButton engine = lock.findViewById(R.id.engine_access_switch);

        engine.performClick();
        // Cancelling through the dialog's cancel view leaves the switch unchecked.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_cancel).performClick();
        assertFalse(engine.isChecked());
        engine.performClick();
        // Cancelling the dialog itself, as a back press would, must also put the switch back.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        settle();
        assertFalse(engine.isChecked());

        engine.performClick();
        password("wrong-password");
        toast("Invalid username or password");
        assertFalse(engine.isChecked());
        // With the backend stopped the request fails. A fresh backend is started before the toast
        // is awaited, so the steps after it have a server, and the failure must show the generic
        // error with the switch off.
        backend.stop();
        engine.performClick();
        password("fleet123");
        backend = Backend.start(80);
        toast("Something went wrong.");
        assertFalse(engine.isChecked());

        // With the right password the first flip sends lock and the second unlock, so the switch
        // is unchecked again before the refused case.
        engine.performClick();
        password("fleet123");
        toast("Engine lock command sent to KA01 AB 1234");
        engine.performClick();
        password("fleet123");
        toast("Engine unlock command sent to KA01 AB 1234");

        // A command the server refuses (no engine cut on this vehicle).
        JsonArray vehicles = field(backend, "vehicles");
        // Setting fuel_cut to 0 on the backend's first vehicle is what makes the server refuse the
        // next lock.
        vehicles.get(0).getAsJsonObject().addProperty("fuel_cut", 0);
        engine.performClick();
        password("fleet123");
        toast("Something went wrong.");
        assertFalse(engine.isChecked());
    }

    // ---------------------------------------------------------------- history

    @Test
    public void history() throws Exception {
        openVehicle();
        final Fragment tab = tab(R.id.navigation_history);
        // Page 0 of this list is used as the route map and page 1 as the summary holding the event
        // list.
        List<Fragment> pages = field(tab, "mFragmentList");
        final Fragment route = pages.get(0);
        Fragment summary = pages.get(1);
        // movedMarker is set once the first route has been drawn.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return field(route, "movedMarker") != null;
            }
        });

        // A range without events (yesterday cut to its last standing report) shows no events and no route.
        List<Object> track = ((Map<Integer, List<Object>>) field(backend, "tracks")).get(101);
        // A copy of the whole track is kept so the backend's list can be cut for one case and
        // refilled afterwards.
        List<Object> whole = new ArrayList<Object>(track);
        // Midnight today in the default time zone, with milliseconds cleared, marks where
        // yesterday ends.
        Calendar midnight = Calendar.getInstance();
        midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DATE), 0, 0, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        Object standing = null;
        for (Object point : whole) {
            // Keeps the last point in list order that is before midnight with speed 0. If none
            // matches, standing stays null.
            standing = (Long) field(point, "time") < midnight.getTimeInMillis() && (Integer) field(point, "speed") == 0 ? point : standing;
        }
        // settle runs pending work on the full track before the backend's list is cut.
        settle();
        track.clear();
        track.add(standing);
        tab.getView().findViewById(R.id.linearDateSelect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yesterday).performClick();
        settle();
        RecyclerView events = summary.getView().findViewById(R.id.event_recycler);
        assertEquals(0, events.getAdapter().getItemCount());
        // With a single standing point, the summary has no event rows and the route map has no
        // overlays.
        assertTrue(((MapOverlays) field(field(route, "gMap"), "overlays")).shapes().isEmpty());
        track.clear();
        track.addAll(whole);

        // Another range: yesterday, a whole day of the track whatever the hour.
        final Marker today = field(route, "movedMarker");
        // The track is whole again; choosing yesterday again reloads the route, shown by
        // movedMarker becoming a new object.
        tab.getView().findViewById(R.id.linearDateSelect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yesterday).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return field(route, "movedMarker") != today;
            }
        });
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String day = new SimpleDateFormat("MMM dd").format(yesterday.getTime());
        // A one-day range shows the same month and day on both sides of the dash.
        assertEquals(day + " - " + day, text(tab.getView(), R.id.txt_toolbar_date));
        // The date dialog opens again on the range shown.
        tab.getView().findViewById(R.id.linearDateSelect).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        dates.findViewById(R.id.txt_custom).performClick();
        DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The custom range's first picker must open on the start day already shown.
        assertEquals(yesterday.get(Calendar.DAY_OF_MONTH), from.getDatePicker().getDayOfMonth());
        from.dismiss();
        dates.dismiss();
        JsonArray points = field(route, "cordArray");
        String first = points.get(0).getAsJsonObject().get("dt_tracker").getAsString();
        // The first point's dt_tracker begins with yesterday in yyyy-MM-dd, its first ten
        // characters.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()), first.substring(0, 10));
        View view = route.getView();
        assertTrue(text(view, R.id.txt_distance).endsWith(" km"));
        assertTrue(text(view, R.id.txt_drives_duration).length() > 0);
        assertTrue(events.getAdapter().getItemCount() > 0);
        // The route's line runs to its last point, where the end marker stands.
        Polyline line = null;
        Marker end = null;
        // Scans every overlay, keeping the last Polyline and the last marker titled Route End.
        for (Object shape : ((MapOverlays) field(field(route, "gMap"), "overlays")).shapes()) {
            line = shape instanceof Polyline ? (Polyline) shape : line;
            end = shape instanceof Marker && "Route End".equals(((Marker) shape).getTitle()) ? (Marker) shape : end;
        }
        JsonObject last = points.get(points.size() - 1).getAsJsonObject();
        assertAt(last.get("latitude").getAsDouble(), last.get("longitude").getAsDouble(), end.getPosition());
        // LatLng equality is exact, so the line's final point must be the end marker's position
        // itself, not just close to it.
        assertEquals(end.getPosition(), line.getPoints().get(line.getPoints().size() - 1));

        // Play one step, pause, then scrub with the seek bar.
        final Marker marker = field(route, "movedMarker");
        SeekBar seekBar = view.findViewById(R.id.seekBarRouteMapperSpeed);
        view.findViewById(R.id.img_play).performClick();
        advance(1100);
        assertTrue(seekBar.getProgress() >= 1);
        // A second tap pauses playback, and the play view's tag becomes Resume.
        view.findViewById(R.id.img_play).performClick();
        assertEquals("Resume", view.findViewById(R.id.img_play).getTag());
        JsonObject third = points.get(3).getAsJsonObject();
        // Setting progress 3 moves the marker onto cordArray point 3, so progress here indexes
        // points one to one.
        seekBar.setProgress(3);
        assertAt(third.get("latitude").getAsDouble(), third.get("longitude").getAsDouble(), marker.getPosition());
        // The server's times are 24-hour: a point at noon plays back as 12:mm:ss PM.
        points.get(4).getAsJsonObject().addProperty("dt_tracker", first.substring(0, 10) + " 12:54:00");
        seekBar.setProgress(4);
        assertEquals("12:54:00", text(view, R.id.txt_time));
        assertEquals("PM", text(view, R.id.txt_time_2));

        // A stop's window names the vehicle and its address.
        Map<String, JsonObject> stops = field(route, "stopsByMarkerId");
        // stopsByMarkerId maps a marker id to its stop record. The loop picks the last overlay
        // marker found in it.
        Marker stop = null;
        for (Object shape : ((MapOverlays) field(field(route, "gMap"), "overlays")).shapes()) {
            if (shape instanceof Marker && stops.containsKey(((Marker) shape).getId())) {
                stop = (Marker) shape;
            }
        }
        // The info window's texts are read from the route view, where the window's fields live.
        stop.showInfoWindow();
        settle();
        assertEquals("KA01 AB 1234", text(view, R.id.txt_marker_object));
        assertEquals(stops.get(stop.getId()).get("address").getAsString(), text(view, R.id.txt_marker_address));

        // Paused and resumed within a step, playback goes on one step at a time; leaving the tab stops it.
        View play = view.findViewById(R.id.img_play);
        // Playback is paused at progress 4, so these 1000 ms add nothing. The two running spans of
        // 500 and 600 ms, with a pause and resume between them, must take progress to exactly 6.
        advance(1000);
        play.performClick();
        advance(500);
        play.performClick();
        play.performClick();
        advance(600);
        assertEquals(6, seekBar.getProgress());
        // After the switch to analytics, 3000 more ms must leave the bar at 6.
        tab(R.id.navigation_analytics);
        advance(3000);
        assertEquals(6, seekBar.getProgress());
    }

    /** Rule: the playback's progress and time arithmetic in Util. */
    @Test
    public void playbackProgressAndTime() {
        // The expected values show timer results in whole seconds: full progress over 90500 ms
        // gives 90000. A quarter of 120000 maps to progress 2500, and the whole duration maps to
        // MAX_PROGRESS.
        assertEquals(22000, Util.progressToTimer(2500, 90500));
        assertEquals(90000, Util.progressToTimer(Util.MAX_PROGRESS, 90500));
        assertEquals(2500, Util.getProgressSeekBar(30000, 120000));
        assertEquals(Util.MAX_PROGRESS, Util.getProgressSeekBar(120000, 120000));
        // A leap-day time one step before midnight must survive the round trip through the long
        // value unchanged.
        String time = "2024-02-29 23:59:58";
        assertEquals(time, Util.getStringTimeByLong(Util.getLongByStringTime(time)));
        // Crossing from the leap day's last second into the next month must differ by exactly 1000
        // ms.
        assertEquals(1000, Util.getLongByStringTime("2024-03-01 00:00:00") - Util.getLongByStringTime("2024-02-29 23:59:59"));
        long before = System.currentTimeMillis();
        // An unparsable string yields a time no earlier than the clock reading taken before the
        // call.
        assertTrue(Util.getLongByStringTime("not a time") >= before);
    }

    // ---------------------------------------------------------------- analytics

    @Test
    public void analytics() throws Exception {
        openVehicle();
        final Fragment charts = tab(R.id.navigation_analytics);
        final RecyclerView list = charts.getView().findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // The fragment's analytics array is ordered so its last day is the one picked, today when
        // nothing has been picked yet.
        Analytics[] days = field(charts, "analytics");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()), days[days.length - 1].getDate());
        RecyclerView.Adapter adapter = list.getAdapter();
        // The adapter holds six chart cards.
        assertEquals(6, adapter.getItemCount());
        // The holder is created with view type 0 and bound at 0, then at 4, as a recycled card
        // would be. That is why the line chart from the first bind must be GONE afterwards.
        RecyclerView.ViewHolder idle = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(idle, 0);
        adapter.bindViewHolder(idle, 4);
        assertEquals("Idle time", text(idle.itemView, R.id.txt_title));
        View bars = idle.itemView.findViewById(R.id.bar_chart);
        assertEquals(View.VISIBLE, bars.getVisibility());
        // The card showed a line chart before; only its bar chart shows now.
        assertEquals(View.GONE, idle.itemView.findViewById(R.id.line_chart).getVisibility());
        // Reads the bar chart's private data, its first data set and that set's entries. The y
        // values must equal each day's idle_time parsed as a float, in day order.
        List<?> values = field(((List<?>) field(field(bars, "data"), "dataSets")).get(0), "values");
        List<Float> shown = new ArrayList<Float>();
        List<Float> idleTimes = new ArrayList<Float>();
        for (int i = 0; i < days.length; i++) {
            shown.add((Float) field(values.get(i), "y"));
            idleTimes.add(Float.parseFloat(days[i].getIdle_time()));
        }
        assertEquals(idleTimes, shown);

        // A day without its date leaves the chart empty; the card still binds.
        days[0].setDate(null);
        // A new holder is used so the chart starts without data from an earlier bind.
        RecyclerView.ViewHolder undated = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(undated, 4);
        // The chart's data stays null, and the bind does not throw.
        assertEquals(null, field(undated.itemView.findViewById(R.id.bar_chart), "data"));

        // Another day from the picker.
        charts.getView().findViewById(R.id.linearDateSelect).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -3);
        // updateDate followed by the positive button picks the day three days back, as a user
        // would.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        // The reload is complete once the last day of the array equals the picked date. The header
        // then shows that day as month and day.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Analytics[] now = field(charts, "analytics");
                return now[now.length - 1].getDate().equals(date);
            }
        });
        assertEquals(new SimpleDateFormat("MMM dd").format(day.getTime()), text(charts.getView(), R.id.txt_toolbar_date));
    }

    // ---------------------------------------------------------------- services

    private ListView services;

    /**
     * settle first lets a pending reload land. getView with a null convert view builds a fresh row
     * per position, and each row is read as "name: left text".
     */
    private List<String> serviceRows() throws Exception {
        settle();
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = services.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, services);
            rows.add(text(row, R.id.txt_service_name) + ": " + text(row, R.id.txt_left));
        }
        return rows;
    }

    /**
     * Lets each caller state what to change in the editor before editService saves.
     */
    private interface Change {
        void apply(ServiceSaveAndUpdateActivity editor);
    }

    /** Opens a service row in the editor, lets change alter it, saves and comes back to the list. */
    private void editService(int position, Change change, String message) throws Exception {
        // performItemClick with a null view calls the list's item click listener for that
        // position.
        services.performItemClick(null, position, 0);
        Intent intent = started(tracking.get(), ServiceSaveAndUpdateActivity.class);
        tracking.pause().stop();
        // The editor is built from the Intent the row click recorded, after tracking is paused and
        // stopped.
        ActivityController<ServiceSaveAndUpdateActivity> editor = Robolectric.buildActivity(ServiceSaveAndUpdateActivity.class, intent).setup();
        settle();
        change.apply(editor.get());
        editor.get().findViewById(R.id.btnsave).performClick();
        toast(message);
        back(editor);
    }

    @Test
    public void services() throws Exception {
        openVehicle();
        Fragment list = tab(R.id.navigation_services);
        services = list.getView().findViewById(R.id.list);
        List<String> rows = serviceRows();
        // Seed order: the two due services come first, then tyre rotation with days left.
        assertEquals("Engine oil change: Due", rows.get(0));
        assertEquals("Insurance renewal: Due", rows.get(1));
        assertTrue(rows.get(2), rows.get(2).matches("Tyre rotation: \\d+ days left"));

        // Add.
        list.getView().findViewById(R.id.floating_button).performClick();
        Intent intent = started(tracking.get(), ServiceSaveAndUpdateActivity.class);
        tracking.pause().stop();
        ActivityController<ServiceSaveAndUpdateActivity> editor = Robolectric.buildActivity(ServiceSaveAndUpdateActivity.class, intent).setup();
        settle();
        final ServiceSaveAndUpdateActivity add = editor.get();
        ((EditText) add.findViewById(R.id.txt_service_name)).setText("Battery check");
        ((EditText) add.findViewById(R.id.txt_interval)).setText("30");
        add.findViewById(R.id.btnsave).performClick();
        // The editor must be finishing right after save is clicked, before the confirmation toast
        // is awaited.
        assertTrue(add.isFinishing());
        toast("Service reminder saved");
        back(editor);
        rows = serviceRows();
        assertEquals(4, rows.size());
        // A new reminder with an interval of 30 shows 30 days left and, not being due, appears
        // last.
        assertTrue(rows.get(3), rows.get(3).equals("Battery check: 30 days left"));

        // Edit.
        editService(3, new Change() {
            @Override
            public void apply(ServiceSaveAndUpdateActivity editor) {
                ((EditText) editor.findViewById(R.id.txt_service_name)).setText("Battery and terminals");
            }
        }, "Service reminder updated");
        // Only the name is checked after the edit; the left part stays unchecked.
        assertTrue(serviceRows().get(3).startsWith("Battery and terminals: "));

        // Mark done from the row's menu.
        services.getOnItemLongClickListener().onItemLongClick(services, null, 0, 0);
        // The menu's entries are the children of the first child of the dialog's content view.
        // Entry 0 marks the service done.
        ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        menu.getChildAt(0).performClick();
        toast("Service marked as done");
        // Once engine oil is done it is no longer due, so insurance moves to the top.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serviceRows().get(0).equals("Insurance renewal: Due");
            }
        });
        rows = serviceRows();
        // The finished engine oil service now sits second with 5000 km left.
        assertEquals("Engine oil change: 5000 km left", rows.get(1));
    }

    /** Rule: a service is due while active and within its reminder margin; due ones come first, each group in server order. */
    @Test
    public void serviceDueRule() throws Exception {
        // The odometer one is stored without a unit: its editor opens all the same.
        ((JsonArray) field(backend, "services")).get(0).getAsJsonObject().remove("interval_unit");
        openVehicle();
        services = tab(R.id.navigation_services).getView().findViewById(R.id.list);
        // An inactive engine oil service is not due. It drops below insurance and still shows km
        // left.
        editService(0, new Change() {
            @Override
            public void apply(ServiceSaveAndUpdateActivity editor) {
                ((CompoundButton) editor.findViewById(R.id.switch_active)).setChecked(false);
            }
        }, "Service reminder updated");
        List<String> rows = serviceRows();
        assertEquals("Insurance renewal: Due", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).matches("Engine oil change: \\d+ km left"));
        assertTrue(rows.get(2), rows.get(2).matches("Tyre rotation: \\d+ days left"));

        // Position 2 is tyre rotation after that reorder. A reminder margin of 200 brings it
        // within margin, so it becomes due and moves above engine oil.
        editService(2, new Change() {
            @Override
            public void apply(ServiceSaveAndUpdateActivity editor) {
                ((EditText) editor.findViewById(R.id.txt_remind)).setText("200");
            }
        }, "Service reminder updated");
        rows = serviceRows();
        assertEquals("Insurance renewal: Due", rows.get(0));
        assertEquals("Tyre rotation: Due", rows.get(1));
        assertTrue(rows.get(2), rows.get(2).startsWith("Engine oil change: "));
    }

    // ---------------------------------------------------------------- vehicle settings

    @Test
    public void vehicleSettings() throws Exception {
        // The server lists its icons out of id order, and six of them.
        JsonArray serverIcons = field(backend, "icons");
        // For the first five icons, slot i gets seed entry 4 - i, reversing them. A copy of entry
        // 0 with id 9 is appended as the sixth.
        JsonArray seed = serverIcons.deepCopy();
        for (int i = 0; i < 5; i++) {
            serverIcons.set(i, seed.get(4 - i));
        }
        JsonObject sixth = seed.get(0).getAsJsonObject().deepCopy();
        sixth.addProperty("id", 9);
        serverIcons.add(sixth);
        openVehicle();
        final Fragment more = tab(R.id.navigation_more);
        final ViewGroup icons = more.getView().findViewById(R.id.linerLayout);
        // Icons come from the server, so the test waits until all six views exist.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icons.getChildCount() == 6;
            }
        });
        View view = more.getView();
        assertEquals("KA01 AB 1234", text(view, R.id.txt_name));
        // The vehicle's icon (id 2) is marked; a tap on the sixth marks that one.
        assertEquals(R.drawable.car_1_selected, shadowOf(((ImageView) icons.getChildAt(3)).getDrawable()).getCreatedFromResId());
        // Selection is checked through the drawable resource each ImageView was created from:
        // car_1_selected for the chosen icon.
        icons.getChildAt(5).performClick();
        assertEquals(R.drawable.car_1_selected, shadowOf(((ImageView) icons.getChildAt(5)).getDrawable()).getCreatedFromResId());
        ((EditText) view.findViewById(R.id.txt_name)).setText("KA01 AB 9999");
        ((EditText) view.findViewById(R.id.txt_odometer)).setText("50000");
        // A later tap on child 2 moves the mark there, so the save sends that icon with the new
        // name and odometer.
        icons.getChildAt(2).performClick();
        assertEquals(R.drawable.car_1_selected, shadowOf(((ImageView) icons.getChildAt(2)).getDrawable()).getCreatedFromResId());
        view.findViewById(R.id.btn_update).performClick();
        toast("Vehicle updated");

        // Back to the vehicle list, which shows the new name, icon and odometer.
        tracking.pause().stop().destroy();
        // The same main controller is started and resumed, and the list must reload to show the
        // saved name.
        main.start().resume();
        final MainActivity home = main.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = home.findViewById(R.id.vehicleRecyclerView);
                return list.getChildCount() > 0 && text(list.getChildAt(0), R.id.txt_device).equals("KA01 AB 9999");
            }
        });
        View row = ((RecyclerView) home.findViewById(R.id.vehicleRecyclerView)).getChildAt(0);
        // The row for the saved icon shows the car_1_yellow drawable.
        assertEquals(R.drawable.car_1_yellow, shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        // The list fragment's vehicles array must carry the new odometer as the string 50000.
        Vehicle[] vehicles = field(main.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout), "vehicles");
        assertEquals("50000", vehicles[0].getOdometer());
    }
}
