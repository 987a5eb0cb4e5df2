// Stand-in for Play services' Status: the Play services app is not on this host; a result code and
// message, as the Places stand-in returns from a result Intent.
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class Status implements Parcelable {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(statusCode);
        out.writeString(statusMessage);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in.readInt(), in.readString());
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
