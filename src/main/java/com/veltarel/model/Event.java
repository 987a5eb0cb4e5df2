/*
 * Holds one stop or move record, with its start, end and duration times, position and event label,
 * all as Strings, and makes it Parcelable so Android can copy it between components. writeToParcel
 * flattens the nine fields in a fixed order, the Parcel constructor reads them back in that same
 * order, and CREATOR is the hook Android calls to run that constructor.
 */
package com.veltarel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Event implements Parcelable {

    String event;
    String stop_end;
    String stop_start;
    String latitude;
    String longitude;
    String stop_duration;
    String move_start;
    String move_end;
    String moving_duration;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getStop_end() {
        return stop_end;
    }

    public void setStop_end(String stop_end) {
        this.stop_end = stop_end;
    }

    public String getStop_start() {
        return stop_start;
    }

    public void setStop_start(String stop_start) {
        this.stop_start = stop_start;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getStop_duration() {
        return stop_duration;
    }

    public void setStop_duration(String stop_duration) {
        this.stop_duration = stop_duration;
    }

    public String getMove_start() {
        return move_start;
    }

    public void setMove_start(String move_start) {
        this.move_start = move_start;
    }

    public String getMove_end() {
        return move_end;
    }

    public void setMove_end(String move_end) {
        this.move_end = move_end;
    }

    public String getMoving_duration() {
        return moving_duration;
    }

    public void setMoving_duration(String moving_duration) {
        this.moving_duration = moving_duration;
    }

    /**
     * The only constructor, so every Event is built from a Parcel. Reads must follow writeToParcel
     * field for field, because a Parcel stores no field names and a swapped pair silently lands in
     * the wrong fields.
     */
    protected Event(Parcel in) {
        event = in.readString();
        stop_end = in.readString();
        stop_start = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        stop_duration = in.readString();
        move_start = in.readString();
        move_end = in.readString();
        moving_duration = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields round-trip, since writeString accepts null and readString returns it.
        dest.writeString(event);
        dest.writeString(stop_end);
        dest.writeString(stop_start);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(stop_duration);
        dest.writeString(move_start);
        dest.writeString(move_end);
        dest.writeString(moving_duration);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android requires this public static CREATOR field to rebuild Events; newArray only allocates
     * an array of the requested size when a list of Events is read.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
