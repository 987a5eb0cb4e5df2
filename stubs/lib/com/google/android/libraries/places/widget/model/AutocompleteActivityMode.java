// Stand-in for the Places SDK's AutocompleteActivityMode: Google's place-search server is not
// reachable from this host; how the search screen would be shown.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN
}
