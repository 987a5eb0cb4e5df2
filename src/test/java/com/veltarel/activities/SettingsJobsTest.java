/*
 * Drives the screens opened from the Settings tab by tapping through them against the test
 * backend. These cover points of interest, per-vehicle geofence alerts, share links, alert
 * thresholds, renewal with payment, and support details. To set up or check server state, tests
 * reach into the backend's private lists with field. The static helpers find views by their text
 * and pick rows in popups through the window manager's list of root views. They also get
 * RecyclerView rows by laying out or binding them directly, and poll with waitFor until a list
 * reaches the expected state. Tests that stop the backend start a new one and assign it to the
 * field. One test changes the default time zone and locale, then restores them.
 */
package com.veltarel.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapOverlays;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.razorpay.PaymentData;
import com.veltarel.JobTestBase;
import com.veltarel.R;
import com.veltarel.model.PointOfInterest;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens reached from the Settings tab, run against the backend stand-in.
 */
public class SettingsJobsTest extends JobTestBase {

    /** Signs in, opens the Settings tab of the main screen and taps one of its rows. */
    static <T extends Activity> T fromSettings(int row) throws Exception {
        MainActivity main = open(signIn());
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        settle();
        main.findViewById(row).performClick();
        // The return type is inferred from the caller, so a row that opens a different activity
        // fails with ClassCastException at the assignment.
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** Opens what the activity last started. */
    static <T extends Activity> T next(Activity from) throws Exception {
        // Each call takes the intent off the started-activity queue, so a second call with nothing
        // new started gets null.
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** The first view under root whose text is the given one. */
    static TextView withText(View root, String text) {
        // The search is depth-first and in view order, and the first exact match wins. Text must
        // match in full, including leading spaces such as " (Site visit)". Returns null if nothing
        // matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the button of the latest dialog that shows the label. */
    static void tapInDialog(String label) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If no view in the dialog shows the label, withText returns null and this click throws
        // NullPointerException.
        withText(dialog.getWindow().getDecorView(), label).performClick();
        settle();
    }

    /** Picks the row showing text in the newest popup list (popup menus and drop-down windows). */
    @SuppressWarnings("unchecked")
    static void pickInPopup(String text) throws Exception {
        // WindowManagerGlobal and its mViews field are not public API, so both are reached by
        // reflection. mViews lists the root view of each added window in order.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        // The newest window is the last entry, which is the popup just opened. If that window
        // holds no AdapterView, the list is null and the loop below throws.
        AdapterView<?> list = adapterView(roots.get(roots.size() - 1));
        for (int i = 0; i < list.getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (withText(item, text) != null) {
                // Only the first row showing the text is clicked. If no row matches, nothing is
                // clicked, but settle() still runs.
                list.performItemClick(item, i, list.getItemIdAtPosition(i));
                break;
            }
        }
        settle();
    }

    static AdapterView<?> adapterView(View root) {
        if (root instanceof AdapterView) {
            return (AdapterView<?>) root;
        }
        // The ViewGroup check is part of the loop condition, so a leaf view that is not an
        // AdapterView falls straight through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            AdapterView<?> found = adapterView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static int rows(final RecyclerView list) {
        // A list with no adapter yet counts as zero rows, so waitForRows can poll before the
        // screen has loaded anything.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static void waitForRows(final RecyclerView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == count;
            }
        });
    }

    /** A row of the list as the user sees it (a horizontal strip binds each card on its own). */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        // In a horizontal strip only the cards on screen have holders, so a fresh holder is
        // created and bound for the position. Nothing from the real layout is read.
        if (list.getLayoutManager().canScrollHorizontally()) {
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            return holder.itemView;
        }
        // The list is measured and laid out at 1080 by 20000 pixels, so every row within that
        // height gets a holder. A position beyond it has no holder, and .itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the lifecycle of a screen the user comes back to. */
    static void comeBack(Activity activity) throws Exception {
        // Pausing and then resuming mimics a return from a child screen. The tests afterwards wait
        // for the list to change, relying on the resume to reload it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        settle();
    }

    static void waitForText(final RecyclerView list, final int position, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row count is checked first, so row() is never asked for a position that does
                // not exist yet.
                return rows(list) > position && text.equals(text(row(list, position), id));
            }
        });
    }

    static String toast() {
        // Throws NullPointerException if no toast has been shown.
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /** Answers the place search of the POI screen with the given place. */
    static void searchPlace(POISaveAndUpdate screen, String name, String address, LatLng at) throws Exception {
        screen.findViewById(R.id.img_topbar_search).performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        // The place comes back as the result for the intent the search button started. Its name
        // doubles as its id.
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE,
                Place.builder().setId(name).setName(name).setAddress(address).setLatLng(at).build()));
    }

    /** Fills the save dialog of the POI screen and saves. */
    static void savePoi(POISaveAndUpdate screen, String name, int type) throws Exception {
        // tv_setting opens the save form. When no shape exists yet, the screen shows a "Setting"
        // toast instead, as the tests show.
        screen.findViewById(R.id.tv_setting).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.txt_name)).setText(name);
        // type is the id of a radio button in the form, which decides the saved POI type.
        form.findViewById(type).performClick();
        form.findViewById(R.id.txt_save).performClick();
        settle();
    }

    @Test
    public void pointsOfInterest() throws Exception {
        PointOfInterestActivity screen = fromSettings(R.id.point_of_interest);
        RecyclerView list = screen.findViewById(R.id.poiRecycler);
        waitForRows(list, 3);
        assertEquals("Central Depot", text(row(list, 0), R.id.txt_name));
        // Two of the three seeded points of interest are drawn as circles on the map.
        assertEquals(2, screen.circleList.size());

        // A tapped card takes the highlight.
        list.scrollToPosition(1);
        settle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        // getCreatedFromResId shows which drawable the card background was made from, proving the
        // tapped card now has the highlight.
        assertEquals(R.drawable.geofence_on_ring_list, shadowOf(list.findViewHolderForAdapterPosition(1).itemView.getBackground()).getCreatedFromResId());

        // A circle at a searched place, its address taken into the form.
        screen.findViewById(R.id.fab_poi).performClick();
        POISaveAndUpdate add = next(screen);
        // No device location, so no circle yet: the slider keeps the radius, reset and save wait for a circle.
        ((SeekBar) add.findViewById(R.id.seek_gf_circle_radius)).setProgress(150);
        add.findViewById(R.id.tv_reset).performClick();
        add.findViewById(R.id.tv_setting).performClick();
        assertEquals("Setting", toast());
        searchPlace(add, "Majestic", "Majestic Bus Stand, Bengaluru", new LatLng(12.9767, 77.5713));
        // Plus and minus step the radius by 100 m.
        add.findViewById(R.id.imgPlus).performClick();
        add.findViewById(R.id.imgPlus).performClick();
        add.findViewById(R.id.fence_minus).performClick();
        savePoi(add, "Bus Stand", R.id.radioButton2);
        assertEquals("Bus Stand saved", toast());
        add.finish();
        comeBack(screen);
        waitForRows(list, 4);
        assertEquals("Bus Stand", text(row(list, 3), R.id.txt_name));
        assertEquals("Majestic Bus Stand, Bengaluru", text(row(list, 3), R.id.txt_address));
        assertEquals("geofence", text(row(list, 3), R.id.txt_type));
        // Circle: its centre and the radius of the slider; no vertices.
        PointOfInterest circle = screen.pointOfInterestsArray[3];
        assertEquals("circle", circle.getShape());
        // Coordinates are stored with six decimals, so 12.9767 becomes "12.976700".
        assertEquals("12.976700", circle.getLatitude());
        assertEquals("77.571300", circle.getLongitude());
        assertEquals("250", circle.getRadius());
        assertEquals("[]", circle.getVertices());

        // Edit: the form comes filled from the saved POI.
        row(list, 3).findViewById(R.id.img_edit_poi).performClick();
        POISaveAndUpdate edit = next(screen);
        assertEquals("Update POI", text(edit.getWindow().getDecorView(), R.id.title));
        edit.findViewById(R.id.tv_setting).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("Bus Stand", ((EditText) form.findViewById(R.id.txt_name)).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.radioButton2)).isChecked());
        ((EditText) form.findViewById(R.id.txt_name)).setText("City Bus Stand");
        form.findViewById(R.id.txt_save).performClick();
        settle();
        assertEquals("City Bus Stand updated", toast());
        edit.finish();
        comeBack(screen);
        waitForText(list, 3, R.id.txt_name, "City Bus Stand");

        // Delete after the confirmation.
        row(list, 0).findViewById(R.id.img_delete_poi).performClick();
        tapInDialog("Yes");
        waitForRows(list, 3);
        assertEquals("Koramangala Warehouse", text(row(list, 0), R.id.txt_name));

        // Deleting the same row again: the server refuses, the map keeps its shapes.
        View stale = row(list, 0);
        stale.findViewById(R.id.img_delete_poi).performClick();
        tapInDialog("Yes");
        waitForRows(list, 2);
        MapOverlays shown = field(screen.gMap, "overlays");
        int shapes = shown.shapes().size();
        stale.findViewById(R.id.img_delete_poi).performClick();
        tapInDialog("Yes");
        // The server refuses the second delete, so the number of shapes on the map must not
        // change.
        assertEquals(shapes, shown.shapes().size());

        // With one POI left the map centres on it alone.
        row(list, 0).findViewById(R.id.img_delete_poi).performClick();
        tapInDialog("Yes");
        waitForRows(list, 1);
        // Only the POI at the searched bus stand remains, so the camera target equals its exact
        // coordinates.
        assertEquals(new LatLng(12.9767, 77.5713), screen.gMap.getCameraPosition().target);
    }

    @Test
    public void poiSaveFieldsForPolygon() throws Exception {
        PointOfInterestActivity screen = fromSettings(R.id.point_of_interest);
        screen.findViewById(R.id.fab_poi).performClick();
        POISaveAndUpdate add = next(screen);
        searchPlace(add, "Hebbal", "Hebbal, Bengaluru", new LatLng(13.0358, 77.597));

        // Polygon: the tapped points; its centre is the middle of their bounds, radius 0.
        add.findViewById(R.id.img_ellipsis).performClick();
        // The shape is chosen from the ellipsis popup menu, which pickInPopup finds as the newest
        // window.
        pickInPopup("Polygon");
        add.onMapClick(new LatLng(12.90, 77.60));
        add.onMapClick(new LatLng(12.92, 77.60));
        // Two tapped points are not yet a shape to save, so the form stays closed and "Setting" is
        // shown.
        add.findViewById(R.id.tv_setting).performClick();
        assertEquals("Setting", toast());
        add.onMapClick(new LatLng(12.92, 77.64));
        savePoi(add, "Yard Block", R.id.radioButton3);
        assertEquals("Yard Block saved", toast());

        add.finish();
        comeBack(screen);
        waitForRows((RecyclerView) screen.findViewById(R.id.poiRecycler), 4);
        PointOfInterest polygon = screen.pointOfInterestsArray[3];
        assertEquals("polygon", polygon.getShape());
        assertEquals("yard", polygon.getType());
        // The centre is the middle of the bounds. Latitude (12.90 + 12.92) / 2 = 12.91 and
        // longitude (77.60 + 77.64) / 2 = 77.62, shown with six decimals.
        assertEquals("12.910000", polygon.getLatitude());
        assertEquals("77.620000", polygon.getLongitude());
        assertEquals("0", polygon.getRadius());
        // Each vertex is stored as a "lat,lng" string, so 12.90 appears as "12.9".
        assertEquals("[\"12.9,77.6\",\"12.92,77.6\",\"12.92,77.64\"]", polygon.getVertices());
    }

    @Test
    public void geofences() throws Exception {
        PointOfInterestActivity pois = fromSettings(R.id.point_of_interest);
        // This button opens the per-vehicle geofence list for the first vehicle.
        pois.findViewById(R.id.fab_car_poi).performClick();
        DeviceGeofenceListActivity screen = next(pois);
        final RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitForRows(list, 3);
        assertEquals("KA01 AB 1234", text(screen.getWindow().getDecorView(), R.id.txt_vehicle_name));
        View hebbal = row(list, 2);
        assertEquals("Hebbal Fuel Station", text(hebbal, R.id.txt_poi_name));
        ((Switch) hebbal.findViewById(R.id.switch_in_geo)).setChecked(true);
        settle();
        assertEquals("Geofence alerts saved for KA01 AB 1234 at Hebbal Fuel Station: entry", toast());

        // On reload the POI with alerts comes first, its switches as saved.
        screen.finish();
        pois.findViewById(R.id.fab_car_poi).performClick();
        screen = next(pois);
        final RecyclerView again = screen.findViewById(R.id.recyclerView);
        waitForRows(again, 3);
        // After a reload, the POI that now has alerts moves from the third row to the first.
        hebbal = row(again, 0);
        assertEquals("Hebbal Fuel Station", text(hebbal, R.id.txt_poi_name));
        assertTrue(((Switch) hebbal.findViewById(R.id.switch_in_geo)).isChecked());
        assertFalse(((Switch) hebbal.findViewById(R.id.switch_out_geo)).isChecked());

        // A card reused for other rows shows each row's switches and sends nothing for the row it showed before.
        int toasts = ShadowToast.shownToastCount();
        RecyclerView.Adapter geofences = again.getAdapter();
        // One holder is bound in turn to positions 2, 0 and 2, as a recycled card would be.
        // Rebinding must show each row's own switch state and must not fire a save, so the toast
        // count stays the same.
        RecyclerView.ViewHolder reused = geofences.createViewHolder(again, 0);
        for (int position : new int[]{2, 0, 2}) {
            geofences.bindViewHolder(reused, position);
        }
        settle();
        assertFalse(((Switch) reused.itemView.findViewById(R.id.switch_in_geo)).isChecked());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Another vehicle has its own.
        final Object before = again.getAdapter();
        screen.findViewById(R.id.linearLayoutForDropdown).performClick();
        pickInPopup("KA02 CD 5678");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.getAdapter() != before;
            }
        });
        View warehouse = row(again, 0);
        assertEquals("Koramangala Warehouse", text(warehouse, R.id.txt_poi_name));
        assertTrue(((Switch) warehouse.findViewById(R.id.switch_in_geo)).isChecked());
        assertTrue(((Switch) warehouse.findViewById(R.id.switch_out_geo)).isChecked());
        assertFalse(((Switch) row(again, 2).findViewById(R.id.switch_in_geo)).isChecked());

        // A switch the server refuses (its point of interest is gone) is told, and the rows come again from the server.
        JsonArray stored = field(backend, "pois");
        // Removing the third stored POI from the backend makes the server refuse the switch on the
        // third row. The screen then shows an error and reloads the list with two rows.
        stored.remove(2);
        ((Switch) row(again, 2).findViewById(R.id.switch_in_geo)).setChecked(true);
        settle();
        assertEquals("Something went wrong.", toast());
        assertEquals(2, rows(again));
        // With none left, another vehicle shows no rows.
        stored.remove(0);
        // Removing the remaining two leaves no POIs, so the other vehicle's list has no rows as
        // soon as pickInPopup has settled.
        stored.remove(0);
        screen.findViewById(R.id.linearLayoutForDropdown).performClick();
        pickInPopup("KA01 AB 1234");
        assertEquals(0, rows(again));
    }

    static void pickDate(Calendar at) throws Exception {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        // Confirming the date opens the time picker, which is then the newest dialog.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void shareLinks() throws Exception {
        ShareLinkListActivity screen = fromSettings(R.id.shareLinks);
        final RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitForRows(list, 2);
        View first = row(list, 0);
        assertEquals("KA01 AB 1234", text(first, R.id.txt_device));
        first.findViewById(R.id.img_share).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity();
        // Sharing sends plain text with the vehicle name and the link on two lines.
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Vehicle Name - KA01 AB 1234\nShareLink - http://localhost/share/3f9a2c7e51d0",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Create for another vehicle, expiring in three days.
        screen.findViewById(R.id.fab_new_share).performClick();
        ShareLinkActivity create = next(screen);
        ((TextView) create.findViewById(R.id.txt_name)).setText("Site visit");
        create.findViewById(R.id.layoutSelectVehicle).performClick();
        pickInPopup("KA03 EF 9012");
        assertEquals("KA03 EF 9012", text(create.getWindow().getDecorView(), R.id.txt_device_name));
        // The expiry is three days ahead at 18:30, set through the date picker and then the time
        // picker.
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_MONTH, 3);
        expiry.set(Calendar.HOUR_OF_DAY, 18);
        expiry.set(Calendar.MINUTE, 30);
        create.findViewById(R.id.layoutExpiryAt).performClick();
        pickDate(expiry);
        create.findViewById(R.id.btn_submit).performClick();
        settle();
        assertTrue(create.isFinishing());
        assertEquals("Share link created", toast());
        comeBack(screen);
        waitForRows(list, 3);
        View added = row(list, 2);
        // The saved name appears in the list in parentheses after a leading space.
        assertEquals(" (Site visit)", text(added, R.id.txt_name));
        assertEquals("KA03 EF 9012", text(added, R.id.txt_device));
        // The expiry label is the picked time reformatted from yyyy-MM-dd HH:mm to dd-MMM-yy,
        // hh:mm a with Util.formatDate.
        assertEquals("Link expired on " + Util.formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(expiry.getTime()),
                "yyyy-MM-dd HH:mm", "dd-MMM-yy, hh:mm a"), text(added, R.id.txt_expiry_at));

        // Edit: the form shows the link; the screen stays open.
        added.findViewById(R.id.mainView).performClick();
        ShareLinkActivity edit = next(screen);
        assertEquals("Site visit", text(edit.getWindow().getDecorView(), R.id.txt_name));
        assertEquals("KA03 EF 9012", text(edit.getWindow().getDecorView(), R.id.txt_device_name));
        ((TextView) edit.findViewById(R.id.txt_name)).setText("Site visit 2");
        edit.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("Share link updated", toast());
        // Unlike a create, an update leaves the form open, so the test closes it before returning
        // to the list.
        assertFalse(edit.isFinishing());
        edit.finish();
        comeBack(screen);
        waitForText(list, 2, R.id.txt_name, " (Site visit 2)");

        // Delete after the confirmation.
        row(list, 1).findViewById(R.id.linear_delete).performClick();
        tapInDialog("Yes");
        waitForRows(list, 2);
        assertEquals(" (Site visit 2)", text(row(list, 1), R.id.txt_name));
    }

    @Test
    public void shareLinkDefaultsAndChecks() throws Exception {
        ShareLinkListActivity screen = fromSettings(R.id.shareLinks);
        screen.findViewById(R.id.fab_new_share).performClick();
        // Weeks that start on Friday, in a zone where today is another day: this week's Friday has passed.
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        // The default zone is set to GMT-12 unless today there is Friday, in which case it is
        // GMT+14. Either way, today is not Friday in the chosen zone.
        TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(TimeZone.getTimeZone("GMT-12")).get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ? "GMT+14" : "GMT-12"));
        // The locale makes weeks start on Friday. It must be set before the screen is created,
        // since the defaults are computed then.
        Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-fri"));
        ShareLinkActivity create = next(screen);
        // Starts today at 00:00 and expires on the coming Friday at 23:59.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        SimpleDateFormat shown = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        assertEquals(shown.format(day.getTime()), text(create.getWindow().getDecorView(), R.id.txt_start_at));
        // The days to the coming Friday are (FRIDAY − today + 7) % 7. On a Tuesday that is (6 − 3
        // + 7) % 7 = 3, and since today is not Friday the result lies between 1 and 6.
        day.add(Calendar.DAY_OF_MONTH, (Calendar.FRIDAY - day.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        assertEquals(shown.format(day.getTime()), text(create.getWindow().getDecorView(), R.id.txt_expiry_at));
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);

        // A blank name is refused on the screen.
        TextView name = create.findViewById(R.id.txt_name);
        // A name of only spaces counts as blank. The error appears on the field and the screen
        // stays open.
        name.setText("  ");
        create.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("Enter Name", name.getError().toString());
        assertFalse(create.isFinishing());

        // So is a link without a vehicle (none could be loaded).
        backend.stop();
        // Opened with the server down, the screen has no vehicles to offer. Submitting after the
        // restart therefore still has no vehicle and is refused.
        ShareLinkActivity offline = open(new Intent(screen, ShareLinkActivity.class));
        backend = Backend.start(80);
        ((TextView) offline.findViewById(R.id.txt_name)).setText("Trip");
        offline.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("Please select vehicle", toast());
        assertFalse(offline.isFinishing());
    }

    @Test
    public void alertSettings() throws Exception {
        ConfigAlertsActivity screen = fromSettings(R.id.config_alert_LinerLayout);
        final ListView list = screen.findViewById(R.id.list);
        // Passing null as the excluded adapter means any adapter ends the wait.
        waitForAdapter(list, null);
        // Row 1 is the overspeed alert and row 5 is the low battery alert in this vehicle's list.
        View overspeed = list.getAdapter().getView(1, null, list);
        assertEquals("Overspeed", text(overspeed, R.id.txt_alert_type));
        assertEquals("80 km/h", text(overspeed, R.id.txt_value));
        CheckBox lowBattery = list.getAdapter().getView(5, null, list).findViewById(R.id.chck_alert_type);
        assertFalse(lowBattery.isChecked());
        lowBattery.setChecked(true);
        settle();
        assertEquals("LOW BATTERY Alert On", toast());

        // Overspeed off, then on again with a new threshold through the dialog.
        CheckBox box = overspeed.findViewById(R.id.chck_alert_type);
        box.setChecked(false);
        settle();
        assertEquals("OVERSPEED Alert Off", toast());
        // Checking overspeed again opens the threshold dialog instead of saving straight away.
        box.setChecked(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Set Overspeed Threshold", text(dialog.getWindow().getDecorView(), R.id.txt_heading));
        // An empty threshold is not taken as saved: the dialog stays open and the list is not reloaded.
        Object shown = list.getAdapter();
        // Saving with an empty value leaves the dialog showing and the same adapter in place,
        // proving the list was not reloaded.
        dialog.findViewById(R.id.txt_save).performClick();
        settle();
        assertTrue(dialog.isShowing());
        assertSame(shown, list.getAdapter());
        ((EditText) dialog.findViewById(R.id.txt_value)).setText("95");
        dialog.findViewById(R.id.txt_save).performClick();
        settle();
        assertEquals("OVERSPEED Alert On", toast());

        // The server keeps them: a new visit shows them.
        screen.finish();
        // A fresh screen loads the alerts from the server, so the 95 km/h threshold and the low
        // battery alert must still be there.
        screen = open(new Intent(screen, ConfigAlertsActivity.class));
        final ListView again = screen.findViewById(R.id.list);
        waitForAdapter(again, null);
        assertEquals("95 km/h", text(again.getAdapter().getView(1, null, again), R.id.txt_value));
        assertTrue(((CheckBox) again.getAdapter().getView(1, null, again).findViewById(R.id.chck_alert_type)).isChecked());
        assertTrue(((CheckBox) again.getAdapter().getView(5, null, again).findViewById(R.id.chck_alert_type)).isChecked());

        // Each vehicle has its own.
        Object before = again.getAdapter();
        screen.findViewById(R.id.linearLayoutForDropdown).performClick();
        pickInPopup("KA02 CD 5678");
        waitForAdapter(again, before);
        assertEquals("KA02 CD 5678", text(screen.getWindow().getDecorView(), R.id.txt_vehicle_name));
        // The second vehicle has its own settings: the default threshold of 80 and low battery
        // off.
        assertEquals("80 km/h", text(again.getAdapter().getView(1, null, again), R.id.txt_value));
        assertFalse(((CheckBox) again.getAdapter().getView(5, null, again).findViewById(R.id.chck_alert_type)).isChecked());

        // With no server another vehicle's alerts can't come: the user is told and no alerts stay under its name.
        backend.stop();
        screen.findViewById(R.id.linearLayoutForDropdown).performClick();
        // The vehicle is picked while the server is down. The error toast is shown and the adapter
        // is cleared, so none of the previous vehicle's alerts remain listed.
        pickInPopup("KA03 EF 9012");
        backend = Backend.start(80);
        assertEquals("Something went wrong.", toast());
        assertNull(again.getAdapter());
    }

    static void waitForAdapter(final ListView list, final Object other) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // other is the adapter in place before the change. Waiting for a different
                // instance ensures the rows read afterwards come from the new load.
                return list.getAdapter() != null && list.getAdapter() != other;
            }
        });
    }

    @Test
    public void renewal() throws Exception {
        ExpiryVehicleListActivity screen = fromSettings(R.id.expired_vehicle);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitForRows(list, 5);
        // An empty cart is refused.
        screen.findViewById(R.id.txt_continue).performClick();
        assertEquals("Select at least one vehicle", toast());

        View expired = row(list, 0);
        assertEquals("KA04 GH 3456", text(expired, R.id.txt_device));
        assertEquals("Expired", text(expired, R.id.txt_header_name));
        expired.findViewById(R.id.check_add).performClick();
        // Checking the first expired vehicle adds it to the cart at 499.0 and shows the cart bar.
        assertEquals("\u20b9499.0", text(screen.getWindow().getDecorView(), R.id.txt_total_price));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.additemLinear).getVisibility());

        // Continue asks for an order and opens the billing stand-in, which answers unpaid: all stays.
        screen.findViewById(R.id.txt_continue).performClick();
        settle();
        // Continue creates an order in the backend for the cart total. The payment step answers
        // unpaid, so the cart and list stay as they were.
        JsonArray orders = field(backend, "orders");
        assertEquals(499.0, orders.get(0).getAsJsonObject().get("amount").getAsDouble(), 0);
        assertEquals("\u20b9499.0", text(screen.getWindow().getDecorView(), R.id.txt_total_price));
        assertEquals("cart", screen.addTocCartList.get(0).getExpiry_status());
        assertEquals("KA04 GH 3456", text(row(list, 0), R.id.txt_device));

        // With no plan on offer, the dialog's OK leads to Support.
        JsonObject seed = field(backend, "seed");
        // With the plan options emptied in the backend seed, a fresh screen shows a dialog whose
        // OK opens the support screen.
        seed.getAsJsonObject("plans").add("options", new JsonArray());
        screen = open(new Intent(screen, ExpiryVehicleListActivity.class));
        tapInDialog("OK");
        assertEquals(AboutUsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renewalPaid() throws Exception {
        ExpiryVehicleListActivity screen = fromSettings(R.id.expired_vehicle);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitForRows(list, 5);
        row(list, 0).findViewById(R.id.check_add).performClick();
        screen.findViewById(R.id.txt_continue).performClick();
        settle();

        // Test code only: the gateway reports the order paid.
        PaymentData paid = new PaymentData();
        JsonArray orders = field(backend, "orders");
        // The payment success callback is called directly with the id of the order the backend
        // just stored.
        paid.setOrderId(orders.get(0).getAsJsonObject().get("razorpay_order_id").getAsString());
        paid.setPaymentId("pay_test_1");
        paid.setSignature("signature");
        screen.onPaymentSuccess("pay_test_1", paid);
        settle();
        assertEquals("Recharge successful for 1 vehicle(s)", toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Renewed for three months, the vehicle is no longer expired and the cart is empty.
        assertEquals(0, screen.addTocCartList.size());
        assertEquals(0, screen.expiredList.size());
        assertEquals("KA02 CD 5678", text(row(list, 0), R.id.txt_device));
        assertEquals(View.GONE, screen.findViewById(R.id.additemLinear).getVisibility());
    }

    @Test
    public void renewalGroupsAndCartTotal() throws Exception {
        // Opened for one vehicle (Renew on the vehicle list), that vehicle is in the cart with the first plan.
        JsonObject renew = new JsonObject();
        // The extra carries only the vehicle id 103, which is enough for that vehicle to start in
        // the cart with the first plan at 499.0.
        renew.addProperty("id", 103);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpiryVehicleListActivity.class)
                .putExtra("vehicle", Util.convert(Util.json(renew), Vehicle.class));
        // signIn runs before the screen opens, since this test builds the intent itself instead of
        // going through Settings.
        signIn();
        ExpiryVehicleListActivity screen = open(intent);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitForRows(list, 5);
        assertRows(list, "KA03 EF 9012", "KA04 GH 3456", "KA02 CD 5678", "KA01 AB 1234", "KA05 JK 7890");
        // A header shows only on the first row of a group, so the cart row and a second row of the
        // same group have none.
        assertHeaders(list, null, "Expired", "Expiring soon", "Other", null);
        settle();
        assertEquals("\u20b9499.0", text(screen.getWindow().getDecorView(), R.id.txt_total_price));

        // Grouped as expired (before today), expiring soon (today to 30 days ahead), other; the cart first.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        JsonArray vehicles = new JsonArray();
        // The offsets 31, 30, −1 and 0 give the ids 931, 930, 899 and 900. Yesterday is expired,
        // today and 30 days ahead are expiring soon, and 31 days ahead is other.
        for (int days : new int[]{31, 30, -1, 0}) {
            Calendar at = Calendar.getInstance();
            at.add(Calendar.DAY_OF_MONTH, days);
            JsonObject v = new JsonObject();
            v.addProperty("id", 900 + days);
            v.addProperty("name", "in " + days);
            v.addProperty("expiration_date", day.format(at.getTime()));
            vehicles.add(v);
        }
        JsonObject undated = new JsonObject();
        undated.addProperty("id", 999);
        undated.addProperty("name", "undated");
        vehicles.add(undated);
        screen.vehicles = Util.convert(Util.json(vehicles), Vehicle[].class);
        screen.refreshVehicleList(false);
        // Within a group the input order is kept, so "in 30" comes before "in 0". The undated
        // vehicle goes to the Other group after "in 31".
        assertRows(list, "in -1", "in 30", "in 0", "in 31", "undated");
        assertHeaders(list, "Expired", "Expiring soon", null, "Other", null);

        // The total sums the plan chosen for each vehicle in the cart.
        row(list, 4).findViewById(R.id.check_add).performClick();
        assertRows(list, "undated", "in -1", "in 30", "in 0", "in 31");
        assertHeaders(list, null, "Expired", "Expiring soon", null, "Other");
        row(list, 1).findViewById(R.id.check_add).performClick();
        settle();
        assertRows(list, "in -1", "undated", "in 30", "in 0", "in 31");
        TextView total = screen.findViewById(R.id.txt_total_price);
        // Two vehicles on the first plan give 2 × 499.0 = 998.0.
        assertEquals("\u20b9998.0", total.getText().toString());
        ((Spinner) row(list, 1).findViewById(R.id.plan_spinner)).setSelection(2);
        row(list, 1);
        settle();
        // The third plan for the undated row costs 1599.0, so the total becomes 499.0 + 1599.0 =
        // 2098.0.
        assertEquals("\u20b91599.0", text(row(list, 1), R.id.txt_amount));
        assertEquals("\u20b92098.0", total.getText().toString());
        row(list, 0).findViewById(R.id.img_remove).performClick();
        settle();
        // Removing "in -1" from the cart leaves 1599.0, and that vehicle goes back under Expired.
        assertEquals("\u20b91599.0", total.getText().toString());
        assertRows(list, "undated", "in -1", "in 30", "in 0", "in 31");
        row(list, 0).findViewById(R.id.img_remove).performClick();
        // Removing the last cart item hides the cart bar.
        assertEquals(View.GONE, screen.findViewById(R.id.additemLinear).getVisibility());
    }

    static void assertRows(RecyclerView list, String... names) {
        assertEquals(names.length, rows(list));
        for (int i = 0; i < names.length; i++) {
            // The row count must match exactly, and each row is compared by its device name in
            // order.
            assertEquals(names[i], text(row(list, i), R.id.txt_device));
        }
    }

    static void assertHeaders(RecyclerView list, String... headers) {
        for (int i = 0; i < headers.length; i++) {
            TextView header = row(list, i).findViewById(R.id.txt_header_name);
            // A hidden header counts as null, so the expected array uses null for rows that show
            // no header.
            assertEquals(headers[i], header.getVisibility() == View.VISIBLE ? header.getText().toString() : null);
        }
    }

    @Test
    public void support() throws Exception {
        AboutUsActivity screen = fromSettings(R.id.support);
        View shown = screen.getWindow().getDecorView();
        assertEquals("Veltarel Support Desk", text(shown, R.id.tv_name));
        assertEquals("Bengaluru, Karnataka, 560025", text(shown, R.id.tv_address_other));
        // Email, call and chat each start an intent built from the support details: a mailto
        // address, a dial action with a tel number, and an smsto intent with a target package.
        screen.findViewById(R.id.linearEmail).performClick();
        assertEquals("mailto:support@example.com", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.img_call).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+91 80 4000 1234", call.getDataString());
        screen.findViewById(R.id.img_whatsapp).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("smsto:+91 80 4000 1234", chat.getDataString());

        // The next visit shows the details kept from the last one, even with no server.
        backend.stop();
        // This screen is built while the server is down. The mobile number must come from the
        // details kept after the first visit.
        screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        backend = Backend.start(80);
        assertEquals("+91 80 4000 1234", text(screen.getWindow().getDecorView(), R.id.tv_mobile));
    }
}
