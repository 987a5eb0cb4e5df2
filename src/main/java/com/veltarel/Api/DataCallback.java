/*
 * Routes every Retrofit reply into three hooks a subclass implements: success, failure for an
 * unusable response, and failure for a thrown error. For a 2xx body that is, or serializes to, a
 * JSON object, the "error" flag decides between success and failure. An error with code 101
 * instead either opens login or shows a toast, then calls clearLoader. A 401 reply wipes stored
 * data and restarts the login screen before failure(response) runs.
 */
package com.veltarel.Api;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.veltarel.activities.LoginActivity;
import com.veltarel.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base data callback
 */

public abstract class DataCallback<T> implements Callback<T> {
    /**
     * Reached for a 2xx reply whose body has no truthy "error", or whose body does not serialize
     * to a JSON object.
     */
    protected abstract void success(Response<T> response);

    /**
     * Reached for non-2xx replies, including after the 401 handling, and for error bodies whose
     * code is not 101.
     */
    protected abstract void failure(Response<T> t);

    /**
     * Reached from onFailure for errors such as network failures that produced no response.
     */
    protected abstract void failure(Throwable t);

    /**
     * A no-op hook, called only on the code 101 path so a subclass can hide its progress UI there.
     */
    public void clearLoader() {
    }

    private boolean handleLogin;
    private Context context;
    /**
     * The field initializer keeps this true when the two-argument constructor runs, because that
     * constructor never assigns it.
     */
    private boolean showNoInternetMessage = true;

    public DataCallback(Context context, boolean handleLogin, boolean showNoInternetMessage) {
        this.context = context;
        this.handleLogin = handleLogin;
        this.showNoInternetMessage = showNoInternetMessage;
    }

    public DataCallback(Context context) {
        this(context, true);
    }

    public DataCallback(Context context, boolean handleLogin) {
        this.context = context;
        this.handleLogin = handleLogin;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            T body = response.body();
            if (body instanceof JsonObject) {
                JsonObject json = (JsonObject) body;
                handleResponse(response, json);
            } else {
                // Non-JsonObject bodies are converted to a Gson tree so they get the same checks.
                // A null body becomes JsonNull, which is not an object, so it goes straight to
                // success.
                JsonElement elements = new Gson().toJsonTree(body);
                JsonObject json = null;
                if (elements.isJsonObject()) {
                    json = elements.getAsJsonObject();
                    handleResponse(response, json);
                } else {
                    success(response);
                }
            }
        } else {
            // The new-task and clear-task flags let this start an activity from a non-activity
            // context and drop the back stack. failure(response) still runs after the redirect.
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Toast.makeText(context, "Oops.. something went wrong", Toast.LENGTH_LONG).show();
                Util.clearAllData(context);
                Intent loginIntent = new Intent(context, LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(loginIntent);
            }
            failure(response);
        }
    }

    private void handleResponse(Response<T> response, JsonObject json) {
        JsonElement elements;
        elements = json.get("error");
        // A missing or false "error" counts as success, for example {"error":false,"data":...}.
        if (elements == null || !elements.getAsBoolean()) {
            success(response);
        } else {
            elements = json.get("code");
            // Code 101 calls neither success nor failure. With handleLogin false, only a toast is
            // shown before clearLoader.
            if (elements != null && elements.getAsInt() == 101) {
                if (handleLogin) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    Toast.makeText(context, "Invalid username/password", Toast.LENGTH_LONG).show();
                }
                clearLoader();
            } else {
                failure(response);
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // The cause is printed as well, since wrapped network errors often carry the useful detail
        // there.
        t.printStackTrace();
        if (t.getCause() != null) {
            t.getCause().printStackTrace();
        }
        failure(t);
    }
}
