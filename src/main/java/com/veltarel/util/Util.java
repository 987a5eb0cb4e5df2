/*
 * Static helpers shared across the app, built around one private preferences file that stores the
 * session flag, the active API token, the base URL, the FCM token, the map type and a JSON map of
 * signed-in users keyed by token. updateUserAccount adds or replaces a user in that map and makes
 * it active. removeAccount and checkAccountContain fall back to the first remaining user, or log
 * out when none remain. logout and hitFcm call the backend through ServiceLoader and read its JSON
 * with validateResponseStatus and validateResponseKey. The rest converts dates, durations and
 * text, checks connectivity, picks map marker icons and manages one shared progress dialog.
 */
package com.veltarel.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.AppUpdateDialog;
import com.veltarel.VeltaRelApplication;
import com.veltarel.R;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.model.User;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class Util {

    /**
     * Full scale of seek-bar progress used by progressToTimer and getProgressSeekBar, so 10000
     * means the whole duration and 5000 half of it.
     */
    public static final int MAX_PROGRESS = 10000;
    private static final int MODE = Context.MODE_PRIVATE;
    /**
     * One dialog tracked for the whole app: showProgress replaces it and dismissProgress clears
     * it, so at most one is held at a time.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * Every getter and setter below goes through this one file opened in private mode, and
     * clearAllData wipes all of it at once.
     */
    private static final String PREF_NAME = "ENUMERATOR_PREFERENCES";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";

    public static void setBaseUrl(final Context context, String url) {
        // commit() writes synchronously on the calling thread; its success result is ignored here
        // and in the other setters.
        getEditor(context).putString("base_url", url).commit();
    }

    /**
     * Returns shared preferences editor to commit changes
     */
    public static SharedPreferences.Editor getEditor (final Context context) {
        return getPreferences(context).edit();
    }

    /**
     * Returns shared preferences to read PREF_NAME file
     */
    public static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(PREF_NAME, MODE);
    }

    /**
     * Null until setBaseUrl or updateUserAccount stores a URL, and again after clearAllData.
     */
    public static String getBaseUrl(final Context context) {
        return getPreferences(context).getString("base_url", null);
    }

    /**
     * Returns whether a login session exists
     */
    public static boolean isLoggedIn(final Context context) {
        // False until createLogin or updateUserAccount sets the flag, and again after
        // clearAllData.
        return getPreferences(context).getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public static boolean validateResponseStatus(JsonObject response, Context context) {
        if (response == null || response.isJsonNull()) {
            return false;
        } else {
            // Only a status that reads as the integer 1 (a number or numeric string) counts as
            // success; a missing key, 0 or any other number gives false.
            if (response.has("status") && response.get("status") != null && response.get("status").getAsInt() == 1) {
                return true;
            }
            return false;
        }
    }

    public static boolean validateResponseKey(JsonObject response, String key) {
        if (response == null || response.isJsonNull()) {
            return false;
        } else {
            // A key that is present but holds JSON null counts as absent, so after a true result
            // callers can read get(key) without meeting JsonNull.
            if (response.has(key) && response.get(key) != null && !response.get(key).isJsonNull()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Create login session
     */
    public static void createLogin (final Context context) {
        // Sets only the flag; the active token and base URL are stored separately by setApiKey and
        // setBaseUrl.
        getEditor(context)
                .putBoolean(KEY_IS_LOGGED_IN, true)
                .commit();    }

    /**
     * Generic utility method to write an object into shared preferences for a given key
     */
    public static void writeObject(final Context context, final String key, final Object object) {
        Gson gson = new Gson();
        // Gson writes a null object as the text "null", which readObject treats as absent.
        String json = gson.toJson(object);
        getEditor(context).putString(key, json).commit();
    }

    /**
     * Generic utility method to read an object from shared preferences for a given key
     */
    public static <T> T readObject(final Class<T> objectClass, final Context context, final String key, final String defaultValue) {
        String jsonString = getPreferences(context).getString(key, defaultValue);
        Gson gson = new Gson();
        // A missing key with a null default and a stored "null" both give null without calling
        // Gson.
        if (jsonString != null && !jsonString.equals("null")) {
            return gson.fromJson(jsonString, objectClass);
        }
        return null;
    }

    public static void goToPreferences(final Context context, JsonObject jsonObject) {
        // A missing or JSON-null start_screen falls back to "main".
        if (Util.validateResponseKey(jsonObject, "start_screen")) {
            goToStartScreen(context, jsonObject.get("start_screen").getAsString());
        } else {
            goToStartScreen(context, "main");
        }
    }

    public static void goToStartScreen(Context context, String value) {
        if (value != null) {
            Intent intent;
            Activity activity;
            // Every non-null value, known or not, opens MainActivity and finishes the current
            // screen, so the context must be an Activity for the cast.
            switch (value) {
                case "main":
                    intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity = (Activity) context;
                    activity.startActivity(intent);
                    activity.finish();
                    break;
                default:
                    intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity = (Activity) context;
                    activity.startActivity(intent);
                    activity.finish();
                    break;
            }
        } else {
            // With a null value the context is neither cast nor finished, and
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen.
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Method to clear all SharedPreference data
     */
    public static void clearAllData (final Context context) {
        // Removes every key in the file, including the users map, token, base URL, FCM token and
        // map type, not only the login flag.
        getEditor(context).clear().commit();
    }

    public static String getAndriodId(Context context) {
        // Reads the same secure setting as getMobileId.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * method to check network connection
     *
     * @param context (Service or Activity or FragmentManager)
     * @return (return true for success or return false for fail)
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = Util.getNetworkInfo(context);
        // False both when no network is active and when it is not yet connected;
        // isConnectedToInternet also accepts a connecting network.
        return (info != null && info.isConnected());
    }

    /**
     * method to return generic type
     */
    public static <T> T convert(String data, Class<T> classType) {
        // Gson returns null for a null or empty string and throws on malformed JSON or a type
        // mismatch.
        return new Gson().fromJson(data, classType);
    }

    /**
     * Generic utility method to write a string into shared preferences for a given key
     */
    public static void writeString(final Context context, final String key, final String value) {
        getEditor(context).putString(key, value).commit();
    }

    /**
     * Generic utility method to read a String from shared preferences for a given key
     */
    public static String readString(final Context context, final String key, final String defaultValue) {
        return getPreferences(context).getString(key,  defaultValue);
    }

    /**
     * Generic utility method to write an integer into shared preferences for a given key
     */
    public static void writeInteger(final Context context, final String key, final int value) {
        getEditor(context).putInt(key, value).commit();
    }

    /**
     * Generic utility method to read an integer from shared preferences for a given key
     */
    public static int readInteger(final Context context, final String key, final int defaultValue) {
        return getPreferences(context).getInt(key,  defaultValue);
    }

    /**
     * method to convert object to json string
     */
    public static String json(Object data) {
        Gson gson = new Gson();
        return gson.toJson(data);
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active.
        return cm.getActiveNetworkInfo();
    }

    public static String getApiKey(Context context) {
        // Token of the active account; null until set, and removed by clearAllData.
        return getPreferences(context).getString("api_token", null);
    }

    public static void setApiKey(Context context, String value) {
        getEditor(context).putString("api_token", value).commit();
    }

    public static User getUserObject(Context context, String token) {
        // The users map is keyed by API token, each value holding one user's JSON plus the "url"
        // added by updateUserAccount; "accounts" is read only when "users" is absent, here and in
        // the methods below.
        JsonObject users = readObject(JsonObject.class, context, "users", null);

        if (users == null) {
            users = readObject(JsonObject.class, context, "accounts", null);
        }

        // Round-trips the entry through JSON text so Gson builds a User from it; the token must be
        // a key in the map.
        return convert(json(users.get(token).getAsJsonObject()), User.class);
    }

    public static List<User> getUserList(Context context) {
        JsonObject users = readObject(JsonObject.class, context, "users", null);

        if (users == null) {
            users = readObject(JsonObject.class, context, "accounts", null);
        }

        List<User> list = new ArrayList<>();
        // Entries come out in the order they were added, so index 0 is the earliest-added user
        // still present.
        for (Map.Entry<String, JsonElement> item : users.entrySet()) {
            list.add(convert(json(item.getValue().getAsJsonObject()), User.class));
        }
        return list;
    }

    public static void removeAccount(Context context, String key) {
        JsonObject users = readObject(JsonObject.class, context, "users", null);

        if(users == null) {
            users = readObject(JsonObject.class, context, "accounts", null);
        }

        JsonObject accounts = users;
        // Nothing is written when the key is absent; otherwise the reduced map is saved under
        // "users", even if it was read from "accounts", and the active account is chosen again.
        if(accounts.has(key)) {
            accounts.remove(key);
            writeObject(context, "users", accounts);
            checkAccountContain(context);
        }
    }

    public static void checkAccountContain(Context context) {
        List<User> accounts = getUserList(context);
        // With no users left, the current session is logged out on the server; otherwise the first
        // stored user's token becomes active and the login flag is set again.
        if (accounts == null || accounts.size() <= 0) {
            logout(context, getApiKey(context), getAndriodId(context));
        } else {
            if (accounts.size() > 0) {
                setApiKey(context, accounts.get(0).getApi_token());
                createLogin(context);
            }
        }
    }

    public static void updateUserAccount(Context context, JsonObject jsonObject, String url, boolean newAccount) {
        JsonObject accounts = readObject(JsonObject.class, context, "users", null);
        // newAccount discards every stored user, so the map ends up holding only this one.
        if (accounts == null || newAccount) {
            accounts = new JsonObject();
        }

        String token = jsonObject.get("api_token").getAsString();

        // Removing first and adding again places a re-saved user last in the stored order, with
        // its new data.
        if (accounts.has(token)) {
            accounts.remove(token);
        }

        // The url is stored inside the user's JSON so each account keeps its own server; this also
        // changes the caller's jsonObject.
        jsonObject.addProperty("url", url);
        accounts.add(token, jsonObject);
        writeObject(context, "users", accounts);

        // The users map is saved before the session flag, active token and base URL are set, and
        // the service is rebuilt for url last.
        createLogin(context);
        setApiKey(context, token);
        setBaseUrl(context, url);
        ServiceLoader.recreate(url);
    }

    public static String formatDate(String dateInput, String inputFormat, String outputFormat) {
        String formattedDate = "";
        try {
            // Null or blank input returns "" without parsing; a ParseException returns null.
            if (dateInput != null && dateInput.trim().length() > 0) {
                // Both formats use the default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
                Date mDate;
                mDate = sdf.parse(dateInput);

                SimpleDateFormat sdfNew = new SimpleDateFormat(outputFormat);
                formattedDate = sdfNew.format(mDate);

                if (formattedDate != null && formattedDate.trim().length() > 0) {
                    // Replaces lowercase "am" and "pm" anywhere in the output, so "09:30 pm"
                    // becomes "09:30 PM".
                    formattedDate = formattedDate.replace("am", "AM");
                    formattedDate = formattedDate.replace("pm", "PM");
                }
            }
            return formattedDate;
        } catch (ParseException e) {
            System.out.println("Exception :" + e);
            return null;
        }
    }

    public static Map<String, Object> getDevice(Context context) {
        // One entry per device property, with keys in bracket form; hitFcm passes this map in its
        // postFcm call.
        Map<String, Object> map = new HashMap<>();

        map.put("device[name]", Build.DEVICE);
        map.put("device[model]", Build.MODEL);
        map.put("device[company]", Build.MANUFACTURER);
        map.put("device[brand]", Build.BRAND);
        map.put("device[version]", Build.VERSION.RELEASE);
        map.put("device[platform]", "ANDROID");

        return map;
    }

    /**
     * Method to hide android soft key board
     */
    public static void hideKeyboard(Context context) {
        try {
            // A context that is not an Activity fails the cast below and the exception is caught,
            // so nothing is hidden.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = ((Activity) context).getCurrentFocus();
            //If no view currently has focus, there is nothing to hide
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getDrawableFromName(Context context, String name) {
        // Returns 0 when no drawable with that name exists in this package.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) VeltaRelApplication.getInstance()
                        .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Unlike isConnected, this uses the application context and also returns true while a
        // network is still connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static void showNICSnackbar(Context context, View contextView) {
        Snackbar snackBar = Snackbar.make(contextView, "No Internet Connection", Snackbar.LENGTH_LONG);
        // The background comes from the red color resource.
        snackBar.getView().setBackgroundResource(R.color.material_red_700);
        snackBar.show();
    }

    public static String formatDistance(double distanceInKm) {
        // Always two decimals, rounded half-even, with the default locale's separator: 3.14159
        // gives "3.14" and 0.5 gives "0.50".
        DecimalFormat form = new DecimalFormat("0.00");
        return form.format(distanceInKm);
    }

    public static void setMapType(Context context, int type) {
        getEditor(context).putInt("map_type", type).commit();
    }

    public static int getMapType(Context context) {
        // Defaults to the normal map type until setMapType is called.
        return getPreferences(context).getInt("map_type", GoogleMap.MAP_TYPE_NORMAL);
    }

    public static void dismissProgress() {
        // The field is cleared only when the dialog is showing; a dialog the user has already
        // closed stays referenced until showProgress replaces it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public static void showProgress(Context context, String msg) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            dismissProgress();
        }
        // A new dialog is created on every call and bound to the given context, which must be able
        // to show a dialog.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        // Cancelable, so the user can close it without dismissProgress being called.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public static BitmapDescriptor getMarkerIconFromDrawable(Context context, String drawableName, int width, int height) {
        // resId is 0 when the name is unknown, and the method then returns null.
        int resId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());

        if (resId > 0) {
            Drawable drawable = context.getResources().getDrawable(resId);
            Canvas canvas = new Canvas();
            // Renders the drawable at its intrinsic size into an ARGB_8888 bitmap; setBounds is
            // needed because a drawable draws into its bounds, which start empty.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);

            // Scales to the requested pixel size without filtering (the false argument); for
            // example, a 96×96 drawable is shrunk to 48×48.
            return BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, width, height, false));
        }

        return null;
    }

    public static void changeDefaultMarker(Context context, Marker marker, String status, int width, int height) {
        // Status mapping: moving is green, stopped yellow, idle orange, and any other value red;
        // status must not be null.
        if (status.equals("moving")) {
            marker.setIcon(getMarkerIconFromDrawable(context, "car_1_green", width, height));
        } else if (status.equals("stopped")) {
            marker.setIcon(getMarkerIconFromDrawable(context, "car_1_yellow", width, height));
        } else if (status.equals("idle")) {
            marker.setIcon(getMarkerIconFromDrawable(context, "car_1_orange", width, height));
        } else {
            marker.setIcon(getMarkerIconFromDrawable(context, "car_1_red", width, height));
        }
    }

     public static int changeDefaultIconId(Context context, String status) {
         getDrawableFromName(context, "car_1_blue");
         // Same mapping as changeDefaultMarker, but returns the resource id (0 if missing) rather
         // than setting an icon.
         if (status.equals("moving")) {
            return getDrawableFromName(context, "car_1_green");
         } else if (status.equals("stopped")) {
             return getDrawableFromName(context, "car_1_yellow");
         } else if (status.equals("idle")) {
             return getDrawableFromName(context, "car_1_orange");
         } else {
             return getDrawableFromName(context, "car_1_red");
         }
     }

    public static boolean checkTextViewMandatory(TextView view, Context context, String msg) {
        // Whitespace-only text counts as empty: msg is shown as a short toast and false is
        // returned.
        if (TextUtils.isEmpty(view.getText().toString().trim())) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

            return false;
        } else {

            return true;
        }
    }

    /**
     * Function to convert progress to timer
     * totalDuration is in milliseconds
     **/
    public static int progressToTimer(int progress, int totalDuration) {
        int currentDuration;
        // Whole seconds are computed first, so milliseconds below one second are lost: progress
        // 5000 of 125500 ms gives 125 s, half of that is 62.5, truncated to 62 and returned as
        // 62000 ms.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) (((double) progress / Util.MAX_PROGRESS) * totalDuration);
        return currentDuration * 1000;
    }

    public static int getProgressSeekBar(long currentDuration, long totalDuration) {
        Double percentage = 0.0;
        // Example: 30000 ms of 120000 ms gives 0.25 × 10000 = 2500. A total of 0 gives NaN
        // (returned as 0) when current is 0, and Infinity (Integer.MAX_VALUE) otherwise.
        percentage = (((double) currentDuration) / totalDuration) * MAX_PROGRESS;
        return percentage.intValue();
    }

    public static String getStringTimeByLong(long time) {
        String convertedString = "";
        // Formats in the default time zone, with the same pattern getLongByStringTime parses.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        convertedString = format.format(date);
        return convertedString;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static long getLongByStringTime(String time) {
        // The current time is the fallback for null or unparseable input, because any exception is
        // swallowed.
        long times = System.currentTimeMillis();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(time);
            times = date.getTime();
        } catch (Exception e) {
        }
        return times;
    }

    public static void logout(Context context, String token, String mobileId) {
        // The toast shows at once, but local data is kept until the server confirms.
        Toast.makeText(context, "Please wait,You are being logged out", Toast.LENGTH_SHORT).show();
        AppService service = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = service.logout("Bearer " + token, 6, mobileId);
        call.enqueue(new DataCallback<JsonObject>(context, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject responseJson = response.body();

                // Only status 1 clears all preferences and opens LoginActivity; CLEAR_TASK with
                // NEW_TASK drops every screen in the task, so back cannot return to a logged-in
                // screen.
                if (Util.validateResponseStatus(responseJson, context)) {
                    Util.clearAllData(context);
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }

            // A failed or errored call leaves the session and all stored data untouched.
            @Override
            protected void failure(Response<JsonObject> response) {

            }

            @Override
            protected void failure(Throwable t) {

            }
        });
    }

    public static String getFcm(Context context) {
        // Written by updateDeviceInfo each time it reads the token.
        return getPreferences(context).getString("fcm", null);
    }

    public static void setFcm(Context context, String value) {
        getEditor(context).putString("fcm", value).commit();
    }

    public static String toCamelCase(String s){
        if (s != null && s.trim().length() > 0) {
            // Uppercases only the first character and leaves the rest as is: "hello world" gives
            // "Hello world". A leading space stays, so " hi" comes back unchanged, and null or
            // blank input gives null.
            return s.substring(0, 1).toUpperCase() + s.substring(1);
        }
       return null;
    }

    public static String capitalizeAllWords(String text) {
        String result = "";
        if (text != null && text.trim().length() > 0) {
            // Zero means the current word has not yet had a letter capitalized; only a space
            // resets it.
            int capitalizedInWord = 0;

            // Input is lowercased first, so "hELLO wORLD" becomes "Hello World"; the first letter
            // of a word is raised even after digits, so "3rd place" gives "3Rd Place". Null or
            // blank input gives "".
            for (char s : text.toLowerCase().toCharArray()) {
                if (Character.isLetter(s) && capitalizedInWord == 0) {
                    result += Character.toUpperCase(s);
                    capitalizedInWord++;
                } else {
                    if (s == ' ') {
                        capitalizedInWord = 0;
                    }
                    result += s;
                }
            }
        }
        return result;
    }

    public static String getBaseURL(Context context, String location) {
        Map baseUrls = new HashMap();
        // Only "base_url" and "base_url_canada" are known; any other location, or null, returns
        // null.
        baseUrls.put("base_url" , context.getResources().getString(R.string.base_url));
        baseUrls.put("base_url_canada" , context.getResources().getString(R.string.base_url_canada));

        return (String) baseUrls.get(location);
    }

    public static void updateDeviceInfo(Context context) {
        Timer timer = new Timer();

        // Runs once, 4 s later, on the Timer's own background thread rather than the main thread;
        // the task cancels the Timer so that its thread ends after this one run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // The token may be null if Firebase has not produced one yet; it is stored either
                // way, and storing null removes the key.
                String newToken = FirebaseInstanceId.getInstance().getToken();
                setFcm(context, newToken);

                String apiKey = getApiKey(context);
                String baseUrl = getBaseUrl(context);

                // The server is contacted only when a token, an API key and a base URL are all
                // present.
                if (newToken != null && apiKey != null && baseUrl != null) {
                    hitFcm(context, apiKey, newToken);
                }

            }
        }, 4000L);
    }

    public static void hitFcm(Context context, String apiKey, String token) {
        AppService service = ServiceLoader.createService(AppService.class);
        // -1 is sent when no mute value has been stored from a server reply.
        int mute = readInteger(context, "mute_notifications", -1);
        boolean isEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

        // Whether notifications are enabled is sent as 1 or 0.
        int isEnable = isEnabled ? 1 : 0;

        Call<JsonObject> call = service.postFcm("Bearer " + apiKey, token, 6, Util.getDevice(context), Util.getAndriodId(context), isEnable, mute, context.getPackageName(), "android");
        call.enqueue(new DataCallback<JsonObject>(context, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject responseJson = response.body();

                // The stored mute value changes only on status 1 with a non-null "mute" key.
                if (Util.validateResponseStatus(responseJson, context)) {

                    if (Util.validateResponseKey(responseJson, "mute")) {
                        Util.writeInteger(context, "mute_notifications", responseJson.get("mute").getAsInt());
                    }
                }

                // The update check runs whatever the status is, but needs both app_update and
                // app_link; a missing title or message becomes an empty string.
                if (Util.validateResponseKey(responseJson, "app_update") && Util.validateResponseKey(responseJson, "app_link")) {
                    String app_message = "", app_title = "";
                    if (Util.validateResponseKey(responseJson, "app_message")) {
                        app_message = responseJson.get("app_message").getAsString();
                    }

                    if (Util.validateResponseKey(responseJson, "app_title")) {
                        app_title = responseJson.get("app_title").getAsString();
                    }

                    AppUpdateDialog dialog = new
                            AppUpdateDialog(context, responseJson.get("app_update").getAsInt(), app_title, app_message, responseJson.get("app_link").getAsString());

                    // Shown only when updateShow finds no stored date or one before today.
                    if (Util.updateShow(context)) {
                        dialog.showDialog();
                    }
                }
            }

            @Override
            protected void failure(Response<JsonObject> response) {

            }

            @Override
            protected void failure(Throwable t) {

            }
        });
    }

    /**
     * Returns true when no "previousdate" string is stored or the stored day is before today.
     * Today is formatted and parsed back so both sides fall at midnight and compare by day only; a
     * stored day equal to or after today gives false, as does an unparseable one.
     */
    public static boolean checkDate(Context context) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String storedDate = Util.readString(context, "previousdate", null);
            String nowDate = simpleDateFormat.format(new Date());
            Date date = simpleDateFormat.parse(nowDate);
            int diff = 0;
            if (storedDate != null) {
                Date previousDate = simpleDateFormat.parse(storedDate);
                diff = previousDate.compareTo(date);
            }
            // compareTo gives a negative value for an earlier stored day, so diff < 0 means a new
            // day has started.
            return storedDate == null || diff < 0;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getMobileId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getWishMessage() {
        Calendar c = Calendar.getInstance();
        int timeOfDay = c.get(Calendar.HOUR_OF_DAY);

        // HOUR_OF_DAY runs from 0 to 23, so the <= 24 bound only covers 21–23, and hours 0–4 fall
        // through to "Good Morning" at the end.
        if (timeOfDay >= 5 && timeOfDay < 12) {
            return "Good Morning";
        } else if (timeOfDay >= 12 && timeOfDay < 18) {
            return "Good Afternoon";
        } else if (timeOfDay >= 18 && timeOfDay < 21) {
            return "Good Evening";
        } else if (timeOfDay >= 21 && timeOfDay <= 24) {
            return "Good Night";
        }

        return "Good Morning";
    }

    public static Double nullToDouble(final Object value) {
        // null, empty or blank values and text that is not a number all give 0.0; " 3.5 " gives
        // 3.5 after trimming.
        Double result = 0.00;
        String string = safeToString(value);
        if ("".equals(string)) {
            return result;
        }
        try {
            result = Double.valueOf(string);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static String safeToString(final Object data) {
        if (data == null) {
            return "";
        }
        // Uses the object's string form, trimmed; null gives "".
        return String.valueOf(data).trim();
    }

    public static long diffDaysFromNow(String dateOfCampaign) throws ParseException {
        // Both dates are cut to midnight in the default time zone, so only whole days count: a
        // date three days ahead gives 3 and yesterday gives -1. An unparseable date throws
        // ParseException to the caller.
        DateFormat s = new SimpleDateFormat("yyyy-MM-dd");  //for calendar dates
        Date startDate = s.parse(dateOfCampaign);
        String dateString = s.format(new Date());
        Date endDate = s.parse(dateString);
        long different = startDate.getTime() - endDate.getTime();

        // 86,400,000 ms, which fits in an int.
        long daysInMilli = 1000 * 60 * 60 * 24;

        //print result
        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + new Date());
        System.out.println("different : " + different);
        return different / daysInMilli;
    }

    /**
     * Same day test as checkDate, but reads "previous_date" as a Gson-serialized Date rather than
     * a plain string.
     */
    private static boolean updateShow(Context context) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date previousDate = Util.readObject(Date.class, context, "previous_date", null);
            String nowDate = simpleDateFormat.format(new Date());
            Date date = simpleDateFormat.parse(nowDate);
            int diff = 0;
            if (previousDate != null) {
                diff = previousDate.compareTo(date);
            }
            // True when no date is stored or the stored moment is before today's midnight; a
            // moment earlier today compares as later and gives false.
            return previousDate == null || diff < 0;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }
}
