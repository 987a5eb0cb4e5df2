/*
 * Robolectric tests for the rules beneath sign-in and the account list, called directly rather
 * than through screens. A Recorder subclass of DataCallback logs which hooks an answer reaches,
 * and answer() feeds a Retrofit response straight into onResponse so each branch is checked by the
 * logged string. Further tests pin down Util's response checks and how updateUserAccount orders
 * and replaces stored accounts.
 */
package com.veltarel;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltarel.Api.DataCallback;
import com.veltarel.activities.LoginActivity;
import com.veltarel.model.User;
import com.veltarel.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.UnknownHostException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static com.veltarel.AccountJobsTest.FLEET_TOKEN;
import static com.veltarel.AccountJobsTest.OPS_TOKEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules that start, sign-in and accounts rest on: DataCallback's branches, the response checks of Util and the account store.
 */
public class AccountRulesTest extends JobTestBase {

    /** Notes which of the callback's methods the answer reached. */
    static class Recorder extends DataCallback<JsonObject> {
        /**
         * Hook names are appended in call order, each ended by a semicolon, so one string
         * comparison checks both which hooks ran and that no other did.
         */
        String called = "";

        Recorder(android.content.Context context, boolean handleLogin) {
            // handleLogin picks what a code-101 answer does: open the login screen when true, show
            // a toast when false.
            super(context, handleLogin);
        }

        @Override
        protected void success(Response<JsonObject> response) {
            called += "success;";
        }

        @Override
        protected void failure(Response<JsonObject> response) {
            called += "failure(response);";
        }

        @Override
        protected void failure(Throwable t) {
            called += "failure(throwable);";
        }

        @Override
        public void clearLoader() {
            called += "clearLoader;";
        }
    }

    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    static String answer(Activity context, boolean handleLogin, Response<JsonObject> response) {
        Recorder callback = new Recorder(context, handleLogin);
        // The Call argument is null because the test has none; the response is handled
        // synchronously on the test thread.
        callback.onResponse(null, response);
        return callback.called;
    }

    static Response<JsonObject> httpError(int code) {
        // A non-2xx Retrofit response with a small JSON error body, for the HTTP-error branch.
        return Response.error(code, ResponseBody.create(MediaType.parse("application/json"), "{\"message\":\"no\"}"));
    }

    @Test
    public void dataCallbackSortsAnswersByErrorFlagAndCode() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // createLogin puts a session in place, so later checks can tell whether a branch ended it.
        Util.createLogin(screen);

        assertEquals("success;", answer(screen, true, Response.success(json("{\"status\":1}"))));
        // An error flag of false counts as success even with status 0, while error true with an
        // ordinary code goes to failure(response).
        assertEquals("success;", answer(screen, true, Response.success(json("{\"error\":false,\"status\":0}"))));
        assertEquals("failure(response);", answer(screen, true, Response.success(json("{\"error\":true,\"code\":5}"))));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Code 101: the login screen (handleLogin) or a toast, and only clearLoader of the callback's methods.
        assertEquals("clearLoader;", answer(screen, false, Response.success(json("{\"error\":true,\"code\":101}"))));
        assertEquals("Invalid username/password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Code 101 also matches when sent as the string "101"; with handleLogin it starts the
        // login screen yet leaves the session flag set.
        assertEquals("clearLoader;", answer(screen, true, Response.success(json("{\"error\":true,\"code\":\"101\"}"))));
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Util.isLoggedIn(screen));
    }

    @Test
    public void dataCallbackKeepsTheSessionOnHttpErrorsOtherThan401() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Util.createLogin(screen);
        Util.setApiKey(screen, FLEET_TOKEN);

        // A 500 answer reaches failure(response) without ending the session or leaving the screen.
        assertEquals("failure(response);", answer(screen, true, httpError(500)));
        assertTrue(Util.isLoggedIn(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void dataCallbackHandsANetworkFailureToFailureThrowable() {
        // Only the application is needed here; a network error reaches failure(throwable) alone,
        // with no clearLoader logged.
        Recorder callback = new Recorder(RuntimeEnvironment.getApplication(), true);
        callback.onFailure(null, new UnknownHostException("no network"));
        assertEquals("failure(throwable);", callback.called);
    }

    @Test
    public void responseStatusNeedsStatusOneAndResponseKeyNeedsAValue() {
        Application app = RuntimeEnvironment.getApplication();
        // validateResponseStatus is false for a null object, a missing status or 0, and true for 1
        // given as a number or as the string "1".
        assertFalse(Util.validateResponseStatus(null, app));
        assertFalse(Util.validateResponseStatus(json("{\"message\":\"x\"}"), app));
        assertFalse(Util.validateResponseStatus(json("{\"status\":0}"), app));
        assertTrue(Util.validateResponseStatus(json("{\"status\":1}"), app));
        assertTrue(Util.validateResponseStatus(json("{\"status\":\"1\"}"), app));

        // validateResponseKey is false for a null object, a missing key or a JSON null, and true
        // for any present value, even an empty string.
        assertFalse(Util.validateResponseKey(null, "message"));
        assertFalse(Util.validateResponseKey(json("{\"status\":1}"), "message"));
        JsonObject nullMessage = new JsonObject();
        nullMessage.add("message", JsonNull.INSTANCE);
        assertFalse(Util.validateResponseKey(nullMessage, "message"));
        assertTrue(Util.validateResponseKey(json("{\"message\":\"\"}"), "message"));
    }

    static JsonObject account(String name, String token) {
        // A minimal sign-in answer; the name is pasted into the JSON unescaped, so it must be
        // plain text.
        return json("{\"status\":1,\"name\":\"" + name + "\",\"user_name\":\"" + name + "\",\"api_token\":\"" + token + "\"}");
    }

    static String names(List<User> users) {
        StringBuilder out = new StringBuilder();
        for (User user : users) {
            out.append(user.getName()).append(';');
        }
        return out.toString();
    }

    @Test
    public void updateUserAccountStoresTheAccountWithItsServerAndMakesItCurrent() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call stores the account with the given server URL, appends it to the list and makes
        // it current.
        Util.updateUserAccount(app, account("fleet", FLEET_TOKEN), "http://localhost/", false);
        Util.updateUserAccount(app, account("ops", OPS_TOKEN), "http://localhost/", false);
        assertEquals("fleet;ops;", names(Util.getUserList(app)));
        assertEquals(OPS_TOKEN, Util.getApiKey(app));
        assertTrue(Util.isLoggedIn(app));
        assertEquals("http://localhost/", Util.getBaseUrl(app));
        // The server URL is kept both as the global base URL and on the account itself.
        assertEquals("http://localhost/", Util.getUserObject(app, OPS_TOKEN).getUrl());

        // Signing in again moves the account to the end; a new account list keeps only the new one.
        Util.updateUserAccount(app, account("fleet", FLEET_TOKEN), "http://localhost/", false);
        assertEquals("ops;fleet;", names(Util.getUserList(app)));
        Util.updateUserAccount(app, account("ops", OPS_TOKEN), "http://localhost/", true);
        assertEquals("ops;", names(Util.getUserList(app)));
    }
}
