// Stand-in for the Places SDK's Places: Google's place-search server cannot be reached from this
// host and the served SDK versions lack the API the app calls; keeps the key and makes a client.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient() {
        };
    }
}
