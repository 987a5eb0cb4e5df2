// Stand-in for the Places SDK's AutocompleteActivity: Google's place-search server is not reachable
// from this host, so there is no search screen; only the result code of a failed search is kept.
package com.google.android.libraries.places.widget;

public final class AutocompleteActivity {
    public static final int RESULT_ERROR = 2;

    private AutocompleteActivity() {
    }
}
