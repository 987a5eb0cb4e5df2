/*
 * Opens each listed screen with an Intent aimed at it, checks the screen did not finish at once,
 * and then searches its visible views for a heading text. start builds the screen and asserts it
 * stays open, shows walks the view tree depth-first, and assertShows runs that walk from the
 * activity's content root. The test also checks a few values each screen derives from its extras
 * or resources: the country spinner's item count, the date dialog's hidden day picker and preset
 * hour, and the event list fed through a static field that must be set before the screen starts.
 */
package com.veltarel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.veltarel.activities.EventViewerListActivity;
import com.veltarel.activities.MobileLoginActivity;
import com.veltarel.activities.OtpVerificationActivity;
import com.veltarel.activities.OverdueReportActivity;
import com.veltarel.activities.ServiceActivity;
import com.veltarel.activities.SetDestinationActivity;
import com.veltarel.activities.StoppageReportActivity;
import com.veltarel.activities.TripSummaryReportActivity;
import com.veltarel.model.Vehicle;
import com.veltarel.util.DateDialogActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The screens nothing opens yet each open by an Intent with the extras their code reads and show their layout. */
public class LayoutScreensTest extends JobTestBase {

    /**
     * setClass sets the component on the caller's own Intent and returns it, so any extras already
     * put on it travel with it. A screen that finishes during its start fails here, and the
     * failure names the screen's class.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
        T activity = open(intent.setClass(RuntimeEnvironment.getApplication(), screen));
        assertFalse(screen.getSimpleName(), activity.isFinishing());
        return activity;
    }

    /**
     * Depth-first search that stops at the first visible TextView whose text equals the given
     * string. A view that is not VISIBLE hides its whole subtree, so text inside a GONE or
     * INVISIBLE parent never counts. Only visibility flags are tested, not whether a view lies
     * within the screen bounds.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contentEquals compares characters against the CharSequence, so styled or spanned text
        // still matches. A text that only contains the string does not match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The search starts from android.R.id.content, so a text counts only if it sits inside the
     * views under that container.
     */
    private static void assertShows(Activity activity, String text) {
        assertTrue(activity.getClass().getSimpleName() + " shows " + text,
                shows(activity.findViewById(android.R.id.content), text));
    }

    @Test
    public void eachScreenOpensOnItsLayout() throws Exception {
        MobileLoginActivity mobileLogin = start(MobileLoginActivity.class, new Intent());
        assertShows(mobileLogin, "Mobile Login");
        Spinner countries = (Spinner) mobileLogin.findViewById(R.id.credentailsDeviceSpinner);
        // The spinner must hold exactly one entry per item of the country array resource, which
        // ties its adapter to that array.
        assertEquals(mobileLogin.getResources().getStringArray(R.array.country_array).length, countries.getAdapter().getCount());

        assertShows(start(OtpVerificationActivity.class, new Intent()), "OTP Verification");
        assertShows(start(ServiceActivity.class, new Intent()), "Services");
        assertShows(start(StoppageReportActivity.class, new Intent()), "Stoppage Report");
        assertShows(start(TripSummaryReportActivity.class, new Intent()), "Trip Summary Report");
        assertShows(start(OverdueReportActivity.class, new Intent()), "Overdue Report");
        assertShows(start(SetDestinationActivity.class, new Intent()), "Set Destination");

        // With isHM true the dialog must hide the day picker (GONE) and preset the hour picker to
        // the current hour of day. The title extra becomes a visible text.
        DateDialogActivity dateDialog = start(DateDialogActivity.class,
                new Intent().putExtra("title", "Reminder time").putExtra("isHM", true));
        assertShows(dateDialog, "Reminder time");
        assertEquals(View.GONE, dateDialog.findViewById(R.id.day_picker).getVisibility());
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                ((NumberPicker) dateDialog.findViewById(R.id.hour_picker)).getValue());

        // The list screen gets its rows from this static array rather than from the Intent, so it
        // is assigned before start. It holds a single event whose fields are all strings.
        EventViewerListActivity.eventInfoList = JsonParser.parseString("[{\"start\":\"17-Dec-2026 10:00:00\","
                + "\"end\":\"17-Dec-2026 10:04:00\",\"top_speed\":\"86 km/h\",\"avg_speed\":\"83 km/h\","
                + "\"duration\":\"4min 0s\",\"latitude\":\"12.979000\",\"longitude\":\"77.640000\","
                + "\"address\":\"Indiranagar, Bengaluru\"}]").getAsJsonArray();
        // Gson fills only id and name here. The object then travels as an Intent extra next to the
        // event type.
        Vehicle vehicle = new Gson().fromJson("{\"id\":101,\"name\":\"KA01 AB 1234\"}", Vehicle.class);
        EventViewerListActivity events = start(EventViewerListActivity.class,
                new Intent().putExtra("device", vehicle).putExtra("type", "overspeed"));
        assertShows(events, "Events");
        // One array entry gives exactly one list row, and that row's address text is visible.
        assertEquals(1, ((ListView) events.findViewById(R.id.list)).getAdapter().getCount());
        assertShows(events, "Indiranagar, Bengaluru");
    }
}
