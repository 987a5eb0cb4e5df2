// Stand-in for the Places SDK's PlacesClient: Google's place-search server is not reachable from
// this host; the app only keeps the client it is given.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
