// Stand-in for Play services' ConnectionResult: the Play services app is not on this host; only the
// success code the app compares with.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
