/*
 * Holds one service schedule for a device: ids and names, interval type, unit and length, repeat,
 * last and next service times, trigger margin, is_due and is_active as ints, and time left. It is
 * Parcelable: writeToParcel flattens the fourteen fields in a fixed order, the Parcel constructor
 * reads them back in that same order, and CREATOR rebuilds single instances and arrays for
 * Android.
 */
package com.veltarel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Service implements Parcelable {
    private int id;
    private int device_id;
    private String device_name;
    private String name;
    private String interval_type;
    private String interval_unit;
    private int repeat;
    private String last_service_at;
    private int interval;
    private String next_service_at;
    private int trigger_margin;
    /**
     * Stored and parcelled as plain ints; nothing here limits them to 0 or 1.
     */
    private int is_due;
    private int is_active;
    private String time_left;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInterval_type() {
        return interval_type;
    }

    public void setInterval_type(String interval_type) {
        this.interval_type = interval_type;
    }

    public String getInterval_unit() {
        return interval_unit;
    }

    public void setInterval_unit(String interval_unit) {
        this.interval_unit = interval_unit;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public String getLast_service_at() {
        return last_service_at;
    }

    public void setLast_service_at(String last_service_at) {
        this.last_service_at = last_service_at;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getNext_service_at() {
        return next_service_at;
    }

    public void setNext_service_at(String next_service_at) {
        this.next_service_at = next_service_at;
    }

    public int getTrigger_margin() {
        return trigger_margin;
    }

    public void setTrigger_margin(int trigger_margin) {
        this.trigger_margin = trigger_margin;
    }

    public int getIs_due() {
        return is_due;
    }

    public void setIs_due(int is_due) {
        this.is_due = is_due;
    }

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public String getTime_left() {
        return time_left;
    }

    public void setTime_left(String time_left) {
        this.time_left = time_left;
    }

    /**
     * The only constructor, so every Service comes from a Parcel. Ints and Strings are
     * interleaved, so the read sequence must mirror writeToParcel exactly; calling readInt where a
     * String was written shifts every later field out of place.
     */
    protected Service(Parcel in) {
        id = in.readInt();
        device_id = in.readInt();
        device_name = in.readString();
        name = in.readString();
        interval_type = in.readString();
        interval_unit = in.readString();
        repeat = in.readInt();
        last_service_at = in.readString();
        interval = in.readInt();
        next_service_at = in.readString();
        trigger_margin = in.readInt();
        is_due = in.readInt();
        is_active = in.readInt();
        time_left = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // When adding a field, append its write here and the matching read in the constructor at
        // the same position, so the two sequences stay in step.
        dest.writeInt(id);
        dest.writeInt(device_id);
        dest.writeString(device_name);
        dest.writeString(name);
        dest.writeString(interval_type);
        dest.writeString(interval_unit);
        dest.writeInt(repeat);
        dest.writeString(last_service_at);
        dest.writeInt(interval);
        dest.writeString(next_service_at);
        dest.writeInt(trigger_margin);
        dest.writeInt(is_due);
        dest.writeInt(is_active);
        // String fields may be null; writeString and readString carry null through.
        dest.writeString(time_left);
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android reads this public static CREATOR field when unparcelling a Service; createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates an empty array of the
     * requested size.
     */
    public static final Creator<Service> CREATOR = new Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };
}
