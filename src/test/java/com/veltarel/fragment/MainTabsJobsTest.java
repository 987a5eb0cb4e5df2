/*
 * Robolectric tests that sign in, open MainActivity against the local backend held in the
 * inherited backend field, and drive each bottom-navigation tab: dashboard, vehicle list, alerts,
 * reports and settings. openMain must run first, because it sets controller and main, which every
 * helper reads. current() finds the fragment in frameLayout at each call, so view() and text()
 * always search whichever tab or list is shown after a click. Clicks that load data are followed
 * by the inherited settle() or waitFor() before assertions. Started screens are read back with
 * shadowOf(...).getNextStartedActivity().
 */
package com.veltarel.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapOverlays;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.veltarel.JobTestBase;
import com.veltarel.R;
import com.veltarel.activities.AboutUsActivity;
import com.veltarel.activities.ChangePasswordActivity;
import com.veltarel.activities.ConfigAlertsActivity;
import com.veltarel.activities.EventViewerActivity;
import com.veltarel.activities.ExpiryVehicleListActivity;
import com.veltarel.activities.FuelGraphActivity;
import com.veltarel.activities.GeneralReportActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.ManageAccountActivity;
import com.veltarel.activities.MapActivity;
import com.veltarel.activities.PointOfInterestActivity;
import com.veltarel.activities.ShareLinkListActivity;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.adapters.MessageListAdapter;
import com.veltarel.adapters.VehicleListAdapter;
import com.veltarel.model.Message;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's tabs, driven through MainActivity as a signed-in user reaches it.
 */
public class MainTabsJobsTest extends JobTestBase {

    /**
     * Kept so a test can drive the lifecycle after setup, as the alerts test does with pause,
     * stop, restart and resume; null until openMain runs.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The activity under test; current(), view(), text() and tab() all go through it, so calling
     * them before openMain throws a NullPointerException.
     */
    private MainActivity main;

    /**
     * setup() takes the activity through create, start and resume with the signed-in intent;
     * settle() then lets the first loads finish before any assertion reads the screen.
     */
    private void openMain() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, signIn()).setup();
        main = controller.get();
        settle();
    }

    /**
     * Looked up on each call rather than cached: a tab or tile click replaces the fragment in
     * frameLayout, so a stored reference would point at the old one.
     */
    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * Searches only the current fragment's view, not the whole activity, so ids in the bottom
     * navigation must be found through main instead.
     */
    private View view(int id) {
        return current().getView().findViewById(id);
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The navigation bar belongs to the activity, so the item is found through main; settle() lets
     * the new tab's fragment attach before view() is used.
     */
    private void tab(int id) throws Exception {
        main.findViewById(id).performClick();
        settle();
    }

    /** Lays the list out and returns the text of the given view in each shown row (null where a row has none). */
    private static List<String> rows(RecyclerView list, int id) {
        // A RecyclerView has no children until measured and laid out; the fixed 720 by 1280 pass
        // creates the row views, and rows below that height are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<String> texts = new ArrayList<>();
        // Children come back in layout order, so index 0 is the top row shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    /**
     * Camera targets are computed in floating point, so coordinates are compared within 1e-6
     * degrees rather than exactly.
     */
    private static void assertNear(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-6);
        assertEquals(expected.longitude, actual.longitude, 1e-6);
    }

    /**
     * Only valid while the vehicle list is the current fragment; otherwise view() returns null and
     * the cast or layout fails.
     */
    private List<String> vehicleRows() {
        return rows((RecyclerView) view(R.id.vehicleRecyclerView), R.id.txt_device);
    }

    // ------------------------------------------------------------------ dashboard

    @Test
    public void dashboardShowsCountsMapFocusAndOpensTheListPerTile() throws Exception {
        openMain();
        // Only the shown tab is checked in the bottom navigation.
        ViewGroup items = (ViewGroup) ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(0);
        // Child 0 of the navigation view holds the item views; only item 0, the dashboard, may
        // report selected.
        for (int i = 0; i < items.getChildCount(); i++) assertEquals(i == 0, items.getChildAt(i).isSelected());
        final DashboardFragment dashboard = (DashboardFragment) current();
        // Markers are placed after the vehicles load and the map is ready, so the test waits for
        // all five instead of asserting right away.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dashboard.mapMarker.size() == 5;
            }
        });
        // Each of the four state counts is 1; the tile loop below shows that KA03 EF 9012 falls
        // under none of the four tiles.
        assertEquals(Arrays.asList("1", "1", "1", "1"), Arrays.asList(text(R.id.txt_moving_device),
                text(R.id.txt_stopped_device), text(R.id.txt_offline_device), text(R.id.txt_inyard_device)));
        // The bounds over every marker give the expected camera centre when all vehicles are
        // shown.
        LatLngBounds.Builder all = new LatLngBounds.Builder();
        for (Marker marker : dashboard.mapMarker.values()) {
            Vehicle vehicle = dashboard.markerDeviceMap.get(marker.getId());
            // Each marker must sit exactly at its vehicle's latitude and longitude strings, parsed
            // as doubles.
            assertEquals(new LatLng(Double.parseDouble(vehicle.getLatitude()), Double.parseDouble(vehicle.getLongitude())), marker.getPosition());
            all.include(marker.getPosition());
        }
        LatLngBounds bounds = all.build();
        assertNear(bounds.getCenter(), dashboard.gMap.getCameraPosition().target);

        // Focus: the target button steps to a vehicle and fills its stats and sensor cards.
        view(R.id.img_dashboard_target).performClick();
        settle();
        // One tap from the overview focuses the vehicle whose id is at index 1 of idList, found
        // through its marker.
        Vehicle focused = dashboard.markerDeviceMap.get(dashboard.mapMarker.get(dashboard.idList.get(1)).getId());
        assertEquals(focused.getName(), text(R.id.txt_device));
        assertTrue(text(R.id.txt_distance_travelled).endsWith("km"));
        assertEquals(10, ((RecyclerView) view(R.id.sensor_recycler_view)).getAdapter().getItemCount());
        // Focusing zooms to 14; the recenter check below relies on the overview zoom being lower.
        assertEquals(14f, dashboard.gMap.getCameraPosition().zoom, 0.01);

        // The switch toggles: one tap gives satellite, a second goes back to normal.
        view(R.id.img_map_switch).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, dashboard.gMap.getMapType());
        view(R.id.img_map_switch).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, dashboard.gMap.getMapType());

        // Recenter: the target button again goes back to all vehicles.
        view(R.id.img_dashboard_target).performClick();
        settle();
        // Recentering both zooms out below the focus level and returns to the centre of all
        // markers.
        assertTrue(dashboard.gMap.getCameraPosition().zoom < 14f);
        assertNear(bounds.getCenter(), dashboard.gMap.getCameraPosition().target);

        // tiles and shown line up by index: tile i must list exactly shown[i].
        int[] tiles = {R.id.reltvMoving, R.id.reltvStopped, R.id.reltvOffline, R.id.reltvYard};
        String[] shown = {"KA01 AB 1234", "KA02 CD 5678", "KA04 GH 3456", "KA05 JK 7890"};
        for (int i = 0; i < tiles.length; i++) {
            view(tiles[i]).performClick();
            settle();
            // A tile replaces the dashboard with the vehicle list in the same container and shows
            // the back arrow.
            assertTrue(current() instanceof VehicleListFragment);
            assertEquals(View.VISIBLE, view(R.id.backArrow).getVisibility());
            assertEquals(Arrays.asList(shown[i]), vehicleRows());
            // Back returns to a dashboard before the next tile is tried, so each tile is clicked
            // from the same starting screen.
            view(R.id.backArrow).performClick();
            settle();
            assertTrue(current() instanceof DashboardFragment);
        }

        // Back on the dashboard's new view: its map shows the five vehicles, a refresh lists each once, and a focused
        // vehicle shows its ten sensor cards.
        assertEquals(5, ((MapOverlays) field(dashboard.gMap, "overlays")).shapes().size());
        // The refresh must not add ids twice: idList stays at the five vehicles.
        view(R.id.img_dashboard_refresh).performClick();
        settle();
        assertEquals(5, dashboard.idList.size());
        // A focus after the return and refresh still fills all ten sensor cards.
        view(R.id.img_dashboard_target).performClick();
        settle();
        assertEquals(10, ((RecyclerView) view(R.id.sensor_recycler_view)).getAdapter().getItemCount());
    }

    /** Rule: the dashboard waits for the first vehicle with a position, also when the target button is tapped before it. */
    @Test
    public void dashboardWaitsForTheFirstPosition() throws Exception {
        // Icon files named without an extension are looked up as they are.
        for (JsonElement icon : (JsonArray) field(backend, "icons")) {
            // Changes the backend's icon data before the screen opens, so the dashboard sees names
            // without the extension.
            icon.getAsJsonObject().addProperty("default", icon.getAsJsonObject().get("default").getAsString().replace(".png", ""));
        }
        // A copy holds the original track lists so they can be put back once the screen has opened
        // with empty ones.
        Map<Integer, List<Object>> tracks = field(backend, "tracks");
        Map<Integer, List<Object>> kept = new HashMap<>(tracks);
        // Every vehicle gets an empty track, so no vehicle has a position when the dashboard first
        // loads.
        for (Integer id : kept.keySet()) {
            tracks.put(id, new ArrayList<Object>());
        }
        openMain();
        DashboardFragment dashboard = (DashboardFragment) current();
        // Tapped while no marker exists; the test only goes on if this does not throw.
        view(R.id.img_dashboard_target).performClick();
        // Positions are restored and a refresh makes them reach the dashboard, which must then
        // place all five markers.
        tracks.putAll(kept);
        view(R.id.img_dashboard_refresh).performClick();
        settle();
        assertEquals(5, dashboard.mapMarker.size());
    }

    // ------------------------------------------------------------------ vehicle list

    @Test
    public void vehicleListShowsRenewForTheExpiredAndOpensTracking() throws Exception {
        openMain();
        tab(R.id.navigation_vehicles);
        RecyclerView list = (RecyclerView) view(R.id.vehicleRecyclerView);
        // The list shows all five vehicles in this order with no filter.
        assertEquals(Arrays.asList("KA01 AB 1234", "KA02 CD 5678", "KA03 EF 9012", "KA04 GH 3456", "KA05 JK 7890"), vehicleRows());
        // Only row 3, KA04 GH 3456, is expired; its renew click below carries vehicle id 104.
        for (int i = 0; i < 5; i++) {
            assertEquals(i == 3, list.getChildAt(i).findViewById(R.id.txt_renew).getVisibility() == View.VISIBLE);
        }
        // Renew shows from the expiry day itself on, in place of the stats; not without an expiry date.
        String[] dates = {new SimpleDateFormat("yyyy-MM-dd").format(new Date()), null};
        List<Vehicle> vehicles = new ArrayList<>();
        for (String date : dates) {
            // The expiration_date property is left out entirely, not set to null, when date is
            // null.
            vehicles.add(Util.convert("{\"id\":1,\"name\":\"V\",\"state\":\"stopped\",\"speed\":\"0\",\"dt_tracker\":\"2026-01-01 10:00:00\""
                    + (date == null ? "" : ",\"expiration_date\":\"" + date + "\"") + "}", Vehicle.class));
        }
        RecyclerView made = new RecyclerView(main);
        made.setLayoutManager(new LinearLayoutManager(main));
        made.setAdapter(new VehicleListAdapter(main, main, vehicles));
        // Called only to lay the rows out; its returned texts are not needed.
        rows(made, R.id.txt_device);
        for (int i = 0; i < dates.length; i++) {
            View row = made.getChildAt(i);
            // The date is the failure message; row 0 shows renew and hides stats, row 1 the
            // reverse.
            assertEquals(dates[i], i == 0, row.findViewById(R.id.txt_renew).getVisibility() == View.VISIBLE);
            assertEquals(dates[i], i != 0, row.findViewById(R.id.layoutStats).getVisibility() == View.VISIBLE);
        }

        // One card rebound: an icon file name without extension still names the icon; no icon file leaves none.
        VehicleListAdapter icons = new VehicleListAdapter(main, main, Arrays.asList(
                Util.convert("{\"icon_file\":\"car_1_red\"}", Vehicle.class),
                Util.convert("{\"icon_file\":\"\"}", Vehicle.class)));
        // One holder is bound twice, so the second bind must clear the drawable left by the first.
        VehicleListAdapter.ViewHolder card = icons.createViewHolder(made, 0);
        icons.bindViewHolder(card, 0);
        ImageView icon = card.itemView.findViewById(R.id.image);
        // The drawable must come from the car_1_red resource, found from a name with no extension.
        assertEquals(R.drawable.car_1_red, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icons.bindViewHolder(card, 1);
        assertNull(icon.getDrawable());

        // Tapping renew starts the expiry screen with the row's vehicle under "vehicle".
        list.getChildAt(3).findViewById(R.id.txt_renew).performClick();
        Intent renew = shadowOf(main).getNextStartedActivity();
        assertEquals(ExpiryVehicleListActivity.class.getName(), renew.getComponent().getClassName());
        assertEquals(104, ((Vehicle) renew.getParcelableExtra("vehicle")).getId());

        // Tapping the card starts tracking with the vehicle under "device", here the second row,
        // id 102.
        list.getChildAt(1).findViewById(R.id.vehicleinfoCard).performClick();
        Intent tracking = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackingActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals(102, ((Vehicle) tracking.getParcelableExtra("device")).getId());
    }

    @Test
    public void vehicleListStateTabsAndSearchCombine() throws Exception {
        openMain();
        tab(R.id.navigation_vehicles);
        TextView search = (TextView) view(R.id.txt_topbar_search_field);

        // Tab filters apply at once to the loaded list; no settle is needed.
        view(R.id.txt_moving).performClick();
        assertEquals(Arrays.asList("KA01 AB 1234"), vehicleRows());
        view(R.id.txt_offline).performClick();
        assertEquals(Arrays.asList("KA04 GH 3456"), vehicleRows());
        // Search alone matches the name or the address, in any case.
        view(R.id.txt_all).performClick();
        // Setting the text filters directly; lowercase "ka05" still matches "KA05 JK 7890".
        search.setText("ka05");
        assertEquals(Arrays.asList("KA05 JK 7890"), vehicleRows());
        // Matches KA03 EF 9012 by its address, not its name.
        search.setText("JAYANAGAR");
        assertEquals(Arrays.asList("KA03 EF 9012"), vehicleRows());
        // A tab keeps the search text: both must match.
        view(R.id.txt_stopped).performClick();
        // The stopped tab with the JAYANAGAR search matches nothing, so the list is empty.
        assertEquals(new ArrayList<String>(), vehicleRows());
        // With the stopped tab still chosen, "ka0" matches every name but leaves only the stopped
        // vehicle.
        search.setText("ka0");
        assertEquals(Arrays.asList("KA02 CD 5678"), vehicleRows());
        // The search is cleared first, or All would still be filtered by the text.
        search.setText("");
        view(R.id.txt_all).performClick();
        assertEquals(5, vehicleRows().size());
        // A refresh from the server keeps the chosen tab.
        view(R.id.txt_moving).performClick();
        // The refresh reloads from the server, then the moving filter is applied again to the new
        // data.
        view(R.id.img_refresh).performClick();
        settle();
        assertEquals(Arrays.asList("KA01 AB 1234"), vehicleRows());

        // Offline, a refresh waits for the connection, but not after the list is left; the alerts tab opens with its message.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the connection can be restored after the offline part.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Two taps while offline; leaving for the alerts tab afterwards must stop any waiting
        // refresh.
        view(R.id.img_refresh).performClick();
        view(R.id.img_refresh).performClick();
        tab(R.id.navigation_alert);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Cleared after reconnecting, so only requests made from now on count.
        backend.requests.clear();
        // The main looper is advanced five seconds so any delayed retry would have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        settle();
        assertFalse(backend.requests.toString().contains("/api/devices"));
    }

    // ------------------------------------------------------------------ alerts

    /** Binds every row of the alerts list as RecyclerView would; a loading row gives null. */
    private static List<String> boundAlerts(MessageListAdapter adapter, RecyclerView parent) {
        // Unlike rows(), this binds every position, not only those that fit the screen, using a
        // fresh holder of each position's view type.
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            MessageListAdapter.BaseViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            TextView date = holder.itemView.findViewById(R.id.txt_notification_date);
            // The key joins date, device name and description; a loading row has no date view and
            // gives null.
            keys.add(date == null ? null : date.getText() + " " + ((TextView) holder.itemView.findViewById(R.id.txt_device_name)).getText()
                    + " " + ((TextView) holder.itemView.findViewById(R.id.txt_notification_description)).getText());
        }
        return keys;
    }

    @Test
    public void alertsOpenTheMapWithAddressShareAndDirections() throws Exception {
        openMain();
        tab(R.id.navigation_alert);
        AlertsFragment alerts = (AlertsFragment) current();
        // Laid out so that child 0, the first alert row, exists to click.
        rows(alerts.recyclerView, R.id.txt_device_name);
        alerts.recyclerView.getChildAt(0).findViewById(R.id.main_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Message message = (Message) intent.getSerializableExtra("message");
        // Opens the map screen with the intent the alert row started.
        MapActivity map = open(intent);

        // The type has underscores replaced by spaces and is upper-cased, then "  |  " is
        // appended; a type "over_speed" would show "OVER SPEED  |  ".
        assertEquals(message.getType().replace("_", " ").toUpperCase() + "  |  ", ((TextView) map.findViewById(R.id.txt_device_status)).getText().toString());
        assertEquals(message.getDevice_name(), ((TextView) map.findViewById(R.id.txt_device_name)).getText().toString());
        assertEquals(message.getDescription(), ((TextView) map.findViewById(R.id.txt_description)).getText().toString());
        // The timestamp is converted from the server pattern to the display pattern.
        assertEquals(Util.formatDate(message.getTimestamp(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yy, hh:mm a"),
                ((TextView) map.findViewById(R.id.txt_time)).getText().toString());
        // The address is filled from the backend, which the offline case below depends on.
        String address = ((TextView) map.findViewById(R.id.txt_address)).getText().toString();
        assertTrue(address, address.contains("Bengaluru"));
        // A one-element array lets the anonymous callback hand the map back out.
        final GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                shown[0] = googleMap;
            }
        });
        // settle() lets getMapAsync deliver the map before it is read.
        settle();
        // The camera is centred on the alert's own coordinates.
        assertEquals(new LatLng(Double.parseDouble(message.getLat()), Double.parseDouble(message.getLng())), shown[0].getCameraPosition().target);

        map.findViewById(R.id.shareIV).performClick();
        Intent share = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the address shown on screen.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Location - " + address));
        map.findViewById(R.id.navigationIV).performClick();
        Intent directions = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions URI names the latitude as a destination, in the form Java gives the
        // parsed double.
        assertTrue(directions.getDataString().contains("daddr=" + Double.parseDouble(message.getLat())));

        // With no server the address cannot come, and the user is told; a share then names no null location.
        backend.stop();
        MapActivity offline = open(intent);
        backend = Backend.start(80);
        // The failed address lookup is reported by a toast beginning "Error: ".
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: "));
        offline.findViewById(R.id.shareIV).performClick();
        // With no address, the shared text must not contain the word null.
        assertFalse(shadowOf(offline).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("null"));
    }

    @Test
    public void alertsLoadPageByPageAndKeepTheListOnReturn() throws Exception {
        openMain();
        tab(R.id.navigation_alert);
        AlertsFragment alerts = (AlertsFragment) current();
        MessageListAdapter adapter = alerts.messageListAdapter;
        List<String> first = boundAlerts(adapter, alerts.recyclerView);
        // The first page gives ten alerts plus a trailing loading row, which binds to null.
        assertEquals(11, first.size());
        assertNull(first.get(10));
        // The ten alerts are all distinct.
        assertEquals(10, new HashSet<>(first.subList(0, 10)).size());

        // A page that does not arrive is asked for again on the next scroll to the end.
        backend.stop();
        // With the server down, this scroll asks for the next page and the request fails.
        alerts.recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        rows(alerts.recyclerView, R.id.txt_device_name);
        settle();
        backend = Backend.start(80);
        // Scrolling back to the top first, so the next scroll to the end reaches it again and asks
        // once more.
        alerts.recyclerView.scrollToPosition(0);
        rows(alerts.recyclerView, R.id.txt_device_name);

        // Scrolling to the end asks for page 2; it replaces the loading row, which moves to the end.
        alerts.recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        rows(alerts.recyclerView, R.id.txt_device_name);
        final MessageListAdapter messages = adapter;
        // The page arrives asynchronously; the count passes 11 once its alerts are added.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.getItemCount() > 11;
            }
        });
        List<String> two = boundAlerts(adapter, alerts.recyclerView);
        // Twenty alerts plus the loading row, now at the end.
        assertEquals(21, two.size());
        assertNull(two.get(20));
        // Page 2 is appended: the first ten alerts keep their order.
        assertEquals(first.subList(0, 10), two.subList(0, 10));
        assertEquals(20, new HashSet<>(two.subList(0, 20)).size());
        // Page 2 is asked for after the last alert of page 1.
        List<Message> shown = field(adapter, "messages");
        assertTrue(backend.requests.contains("GET /api/notifications?last_id=" + shown.get(9).getId() + "&page=2"));

        // Back from another screen (MapActivity) the list stays as it was.
        controller.pause().stop();
        controller.restart().resume();
        settle();
        assertEquals(two, boundAlerts(adapter, alerts.recyclerView));
    }

    // ------------------------------------------------------------------ reports, settings

    @Test
    public void reportRowsOpenTheirScreensWithTheVehicles() throws Exception {
        openMain();
        tab(R.id.navigation_reports);
        ListView list = (ListView) view(R.id.list);
        Class<?>[] screens = {EventViewerActivity.class, EventViewerActivity.class, EventViewerActivity.class,
                FuelGraphActivity.class, GeneralReportActivity.class};
        String[] types = {"overspeed", "stoppage", "trip summary", "fuel", "general"};
        for (int i = 0; i < 5; i++) {
            // Position i stands for the row, so screens[i] and types[i] must match the list order.
            list.performItemClick(null, i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getStringExtra("type"));
            // Every report screen receives all five vehicles.
            assertEquals(5, Vehicle.toObjects(next.getParcelableArrayExtra("devices")).length);
        }
    }

    @Test
    public void settingsRowsOpenTheirScreensAndMuteIsStoredAndSent() throws Exception {
        openMain();
        tab(R.id.navigation_settings);
        // The name shown is the signed-in account's.
        assertEquals("Fleet Manager", text(R.id.txt_name));
        int[] rows = {R.id.shareLinks, R.id.change_password, R.id.config_alert_LinerLayout, R.id.expired_vehicle,
                R.id.point_of_interest, R.id.support, R.id.account};
        Class<?>[] screens = {ShareLinkListActivity.class, ChangePasswordActivity.class, ConfigAlertsActivity.class,
                ExpiryVehicleListActivity.class, PointOfInterestActivity.class, AboutUsActivity.class, ManageAccountActivity.class};
        for (int i = 0; i < rows.length; i++) {
            view(rows[i]).performClick();
            // Each call takes the next started screen off the queue, so each row's screen is
            // checked on its own.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        CompoundButton mute = (CompoundButton) view(R.id.switch_mute_notification);
        // Mute starts off for this account.
        assertFalse(mute.isChecked());
        mute.performClick();
        assertEquals("Successfully Updated", ShadowToast.getTextOfLatestToast());
        // The choice is stored locally as 1 at once; -1 would mean nothing was stored.
        assertEquals(1, Util.readInteger(main, "mute_notifications", -1));
        // The server update is asynchronous, so the test waits until the account on the backend
        // shows mute 1.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.account("fleet@example.com").get("mute").getAsInt() == 1;
            }
        });
    }
}
