// Stand-in for Play services' GoogleApiClient: the Play services app is not on this host; the app
// only declares a field of this type.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
