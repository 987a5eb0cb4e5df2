/*
 * Robolectric tests that walk the account screens as a user does, against the local backend
 * JobTestBase starts for each test. Server answers arrive on the main looper, so the helpers poll
 * with waitFor or settle until the expected screen, toast or state appears. Session state is
 * checked in Util's preferences and account store, and request() asks the backend directly whether
 * a token is still accepted, so a test can prove a logout also ended the session on the server.
 */
package com.veltarel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.veltarel.activities.AddAccountActivity;
import com.veltarel.activities.ChangePasswordActivity;
import com.veltarel.activities.LegalActivity;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.ManageAccountActivity;
import com.veltarel.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, sign in, forgot password, legal pages, log out, accounts, change password, a session the server ends.
 */
public class AccountJobsTest extends JobTestBase {

    /**
     * The api token the backend hands out for the fleet user's sign-in; the tests expect it in the
     * preferences and as the key of that account in the stored users object.
     */
    static final String FLEET_TOKEN = "a1f3c9e7b2d84f6a9c0e5b7d3f1a2c4e";
    /**
     * The token the backend gives the ops user, the second account in the account-list test;
     * AccountRulesTest reuses both tokens.
     */
    static final String OPS_TOKEN = "5b8e2d4f7a1c3e9b0d6f2a8c4e7b1d3f";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The preferences Util keeps the session in; tests read isLoggedIn, api_token and base_url
     * here and expect every key gone after a logout.
     */
    static SharedPreferences prefs() {
        return Util.getPreferences(app());
    }

    /** Waits for the screen the activity opens next. */
    static Intent nextStarted(final android.app.Activity activity) throws Exception {
        // A one-slot array lets the anonymous Callable hand its result out. Robolectric's
        // getNextStartedActivity takes the intent off its queue, so the intent from the successful
        // poll must be kept here; asking again would return the next one or null.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * Matches only the most recent toast, so a toast that a later one replaced is never seen, and
     * one that never comes fails at waitFor's time limit.
     */
    static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Signs in and opens the Settings tab of the main screen, as the user reaches it. */
    static MainActivity openSettings() throws Exception {
        // open builds MainActivity from the intent signIn returns and settles it; the tab is
        // switched through the navigation view as a tap would, then settle lets the tab's requests
        // finish.
        MainActivity main = open(signIn());
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        settle();
        return main;
    }

    /** The HTTP code the server gives this token for a request, as another client of it. */
    static int request(String path, String token) throws Exception {
        // The URL implies port 80, where the backend listens. Opening and closing the output
        // stream sends an empty POST body, and getResponseCode returns codes such as 401 without
        // throwing, so a refused token comes back as a number.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setDoOutput(true);
        c.getOutputStream().close();
        int code = c.getResponseCode();
        c.disconnect();
        return code;
    }

    @Test
    public void j1_startShowsTheFormOrGoesStraightToTheMainScreenWithASession() throws Exception {
        // With no session the form shows and no other screen is started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.tv_username).isShown());
        assertNull(shadowOf(login).getNextStartedActivity());

        signIn();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void j2_signIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner country = login.findViewById(R.id.credentailsDeviceSpinner);
        String[] countries = login.getResources().getStringArray(R.array.country_array);

        // Each country writes the server setting it picks.
        Util.setBaseUrl(login, "http://elsewhere/");
        // The URL is overwritten first so each assertion proves the spinner selection wrote the
        // server setting rather than finding it already there.
        country.setSelection(Arrays.asList(countries).indexOf("Canada"));
        settle();
        assertEquals(login.getString(R.string.base_url_canada), Util.getBaseUrl(login));
        Util.setBaseUrl(login, "http://elsewhere/");
        country.setSelection(Arrays.asList(countries).indexOf("Philippines"));
        settle();
        // Philippines selects base_url, which points at the local backend, so the sign-ins below
        // reach it.
        assertEquals(login.getString(R.string.base_url), Util.getBaseUrl(login));

        EditText user = login.findViewById(R.id.tv_username);
        EditText password = login.findViewById(R.id.tv_password);
        TextView show = login.findViewById(R.id.tv_show);
        show.performClick();
        assertEquals("Hide", show.getText().toString());
        assertNull(password.getTransformationMethod());
        show.performClick();
        assertEquals("Show", show.getText().toString());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Empty fields: their toast, and no request (no progress dialog).
        password.setText("fleet123");
        // The password is valid and only the username is empty, so only the username check can
        // raise this toast.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());
        user.setText("fleet@example.com");
        // A password of spaces counts as empty, so the field is trimmed before the check.
        password.setText("  ");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The wrong password goes to the server, so the toast comes later on the main looper and
        // is polled for; no session may be stored.
        password.setText("wrong-password");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("Invalid username or password");
        assertFalse(Util.isLoggedIn(login));

        password.setText("fleet123");
        login.findViewById(R.id.btn_login).performClick();
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(prefs().getBoolean("isLoggedIn", false));
        assertEquals(FLEET_TOKEN, prefs().getString("api_token", null));
        assertEquals("http://localhost/", prefs().getString("base_url", null));
        // The users object is keyed by api token and keeps each account's display name and server
        // URL.
        JsonObject stored = Util.readObject(JsonObject.class, app(), "users", null).getAsJsonObject(FLEET_TOKEN);
        assertEquals("Fleet Manager", stored.get("name").getAsString());
        assertEquals("http://localhost/", stored.get("url").getAsString());
    }

    @Test
    public void j3_forgotPasswordSendsTheEmailAndShowsTheAnswer() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Submitting the dialog sends the e-mail to the server; its answer comes back as a toast
        // naming the address, and the dialog is then closed.
        login.findViewById(R.id.tv_forgot).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.txt_email)).setText("ops@example.com");
        dialog.findViewById(R.id.add_btn).performClick();
        waitForToast("We have e-mailed your password reset link to ops@example.com");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void j4_legalLinksOpenLegalActivityWithTheirTitle() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView legal = login.findViewById(R.id.txt_legal);
        // The legal line is a Spanned whose links are ClickableSpans; each link is found by its
        // text and the span over its first character is clicked. Link texts are as the line spells
        // them, titles as the legal page shows them.
        Spanned text = (Spanned) legal.getText();
        String[] links = {"Term & Conditions", "Privacy Policy"};
        String[] titles = {"Terms & Conditions", "Privacy Policy"};
        for (int i = 0; i < links.length; i++) {
            int start = text.toString().indexOf(links[i]);
            text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(legal);
            Intent intent = shadowOf(login).getNextStartedActivity();
            assertEquals(LegalActivity.class.getName(), intent.getComponent().getClassName());
            LegalActivity page = open(intent);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.txt_term_privacy)).getText().toString());
        }
    }

    @Test
    public void j5_logoutFromSettingsClearsDataAndShowsTheLoginScreenAlone() throws Exception {
        MainActivity main = openSettings();
        // Logout starts the login screen with CLEAR_TASK so no earlier screen stays behind it,
        // empties every preference, and the server then answers 401 for the old token.
        main.findViewById(R.id.logout).performClick();
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(401, request("api/home/stats", FLEET_TOKEN));
    }

    @Test
    public void j6_accountsListAddSwitchRemove() throws Exception {
        MainActivity main = openSettings();
        main.findViewById(R.id.account).performClick();
        // Built through a controller rather than open() so the test can later pass the screen
        // through pause and resume.
        ActivityController<ManageAccountActivity> controller =
                Robolectric.buildActivity(ManageAccountActivity.class, nextStarted(main)).setup();
        ManageAccountActivity manage = controller.get();
        assertEquals(1, manage.accountAdapter.getCount());

        manage.findViewById(R.id.add_account).performClick();
        final AddAccountActivity add = open(nextStarted(manage));
        ((EditText) add.findViewById(R.id.tv_username)).setText("ops@example.com");
        ((EditText) add.findViewById(R.id.tv_password)).setText("ops12345");
        add.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // Its progress dialog is gone with it.
        assertFalse(ShadowDialog.getLatestDialog().getWindow().getDecorView().isAttachedToWindow());
        assertEquals(OPS_TOKEN, Util.getApiKey(app()));
        // Pauses and resumes the manage screen, as returning from the add screen does, before its
        // list count is checked.
        controller.pause().resume();
        ListView list = manage.findViewById(R.id.list);
        assertEquals(2, manage.accountAdapter.getCount());

        // Switch back to the first account by tapping its row.
        row(manage, list, 0).findViewById(R.id.selectUserLayout).performClick();
        // Tapping row 0 makes the first account current again, and only the current row shows its
        // status marker.
        assertEquals(FLEET_TOKEN, Util.getApiKey(app()));
        assertEquals(View.VISIBLE, row(manage, list, 0).findViewById(R.id.view_status).getVisibility());
        assertEquals(View.GONE, row(manage, list, 1).findViewById(R.id.view_status).getVisibility());

        // Remove the current one: the other becomes current.
        remove(manage, list, 0);
        assertEquals(1, manage.accountAdapter.getCount());
        // With the current account removed, the remaining one becomes current and moves to row 0.
        assertEquals(OPS_TOKEN, Util.getApiKey(app()));
        assertEquals("Operations Desk", ((TextView) row(manage, list, 0).findViewById(R.id.txt_name)).getText().toString());

        // Removing the last one logs out, on the server too.
        remove(manage, list, 0);
        Intent login = nextStarted(manage);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(401, request("api/home/stats", OPS_TOKEN));
    }

    /**
     * Builds the row afresh from the adapter with no view to reuse, so it shows the adapter's
     * current data.
     */
    static View row(ManageAccountActivity manage, ListView list, int position) {
        return manage.accountAdapter.getView(position, null, list);
    }

    /** Chooses "Remove account" in the row's account menu. */
    static void remove(ManageAccountActivity manage, ListView list, int position) throws Exception {
        // Taps the row's settings control to open its popup, finds the menu's ListView in
        // Robolectric's latest popup window and clicks item 0, which is Remove account; the
        // settles let the popup appear and the removal finish.
        row(manage, list, position).findViewById(R.id.txt_account_settings).performClick();
        settle();
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(null, 0, 0);
        settle();
    }

    /**
     * Depth-first search for the first ListView in a view tree; null when the tree has none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void j7_changePassword() throws Exception {
        MainActivity main = openSettings();
        main.findViewById(R.id.change_password).performClick();
        final ChangePasswordActivity screen = open(nextStarted(main));
        TextView current = screen.findViewById(R.id.txt_current_password);
        TextView fresh = screen.findViewById(R.id.txt_new_password);
        TextView verify = screen.findViewById(R.id.txt_verify_password);
        View change = screen.findViewById(R.id.txt_change_password);

        // An empty submit puts an error on the current-password field; a new and verify password
        // that differ are rejected with a toast.
        change.performClick();
        assertEquals("Enter Current Password", current.getError().toString());
        current.setText("fleet123");
        fresh.setText("newpass1");
        verify.setText("newpass2");
        change.performClick();
        assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());

        // The server refuses a wrong current password, so the toast is polled for and the screen
        // stays open.
        current.setText("not-mine");
        verify.setText("newpass1");
        change.performClick();
        waitForToast("Current password is incorrect");
        assertFalse(screen.isFinishing());

        current.setText("fleet123");
        change.performClick();
        waitForToast("Password changed successfully");
        assertTrue(screen.isFinishing());

        // The next sign-in takes the new password.
        Util.clearAllData(app());
        // After local data is wiped, signing in with the new password yields the same token, so
        // the server kept the change.
        signIn("fleet@example.com", "newpass1");
        assertEquals(FLEET_TOKEN, Util.getApiKey(app()));
    }

    @Test
    public void j8_aTokenTheServerRefusesClearsDataAndShowsLogin() throws Exception {
        // api/logout ends the token on the server while the device still holds it, so MainActivity
        // starts with a token the server refuses.
        Intent mainIntent = signIn();
        // The server ends the session (as a sign-out elsewhere does).
        assertEquals(200, request("api/logout", FLEET_TOKEN));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking the flags to these three and comparing with all three checks that each is set
        // while ignoring any other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertEquals("Oops.. something went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(Util.isLoggedIn(app()));
        assertNull(Util.getApiKey(app()));
    }
}
