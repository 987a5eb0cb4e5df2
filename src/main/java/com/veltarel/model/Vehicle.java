/*
 * Describes one vehicle and moves it between components as a Parcelable. writeToParcel writes
 * every field in one fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in exactly that order. A field added to the class must go in at the same place in both
 * methods, or every later value is read from the wrong bytes. Each of the three nested objects
 * that may be null is guarded by a presence byte. toObjects turns a Parcelable array read back
 * from a parcel into a typed array.
 */
package com.veltarel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One vehicle of api/devices and api/track. expiry_status, is_add_to_cart and selected_option are
 * set by the renewal screen, not by the server. Every field, the nested ones included, is
 * parcelled, so a vehicle passed through an Intent comes back whole.
 */
public class Vehicle implements Parcelable {
    private int id;
    private String name;
    private String latitude;
    private String longitude;
    private String last_latitude;
    private String last_longitude;
    /**
     * angle is the only float field, so it must stay paired with writeFloat and readFloat; reading
     * it with any other method would shift every value after it.
     */
    private float angle;
    private String icon_file;
    private String icon;
    private String state;
    private String status;
    private String dt_tracker;
    private String info;
    /**
     * Flags such as ignition_status, defence, connection and blocked are ints, so a key absent
     * from the answer leaves them at 0.
     */
    private int ignition_status;
    private int defence;
    private int connection;
    private String speed;
    private String unit_of_speed;
    private String address;
    private String title;
    private String expiration_date;
    private int blocked;
    private String sim_number;
    private int device_icon_id;
    private String odometer;
    private int fine_address;
    private int fuel_cut;
    /**
     * properties and sensors stay null when absent. The parcel code writes a presence byte for
     * each, so a null value survives the round trip.
     */
    private Properties properties;
    private Sensors sensors;
    private String expiry_status;
    /**
     * is_add_to_cart starts as false and selected_option as null until their setters are called.
     */
    private boolean is_add_to_cart;
    private Option selected_option;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLast_latitude() {
        return last_latitude;
    }

    public String getLast_longitude() {
        return last_longitude;
    }

    public float getAngle() {
        return angle;
    }

    public String getIcon_file() {
        return icon_file;
    }

    public String getIcon() {
        return icon;
    }

    public String getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public String getDt_tracker() {
        return dt_tracker;
    }

    public String getInfo() {
        return info;
    }

    public int getIgnition_status() {
        return ignition_status;
    }

    public int getDefence() {
        return defence;
    }

    /**
     * Apart from the renewal fields, defence and device_icon_id are the only fields with setters,
     * so they can be changed locally after loading. The change travels with the parcel.
     */
    public void setDefence(int defence) {
        this.defence = defence;
    }

    public int getConnection() {
        return connection;
    }

    public String getSpeed() {
        return speed;
    }

    public String getUnit_of_speed() {
        return unit_of_speed;
    }

    public String getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public int getBlocked() {
        return blocked;
    }

    public String getSim_number() {
        return sim_number;
    }

    public int getDevice_icon_id() {
        return device_icon_id;
    }

    public void setDevice_icon_id(int device_icon_id) {
        this.device_icon_id = device_icon_id;
    }

    public String getOdometer() {
        return odometer;
    }

    public int getFine_address() {
        return fine_address;
    }

    public int getFuel_cut() {
        return fuel_cut;
    }

    public Properties getProperties() {
        return properties;
    }

    public Sensors getSensors() {
        return sensors;
    }

    public String getExpiry_status() {
        return expiry_status;
    }

    public void setExpiry_status(String expiry_status) {
        this.expiry_status = expiry_status;
    }

    public boolean isIs_add_to_cart() {
        return is_add_to_cart;
    }

    public void setIs_add_to_cart(boolean is_add_to_cart) {
        this.is_add_to_cart = is_add_to_cart;
    }

    public Option getSelected_option() {
        return selected_option;
    }

    public void setSelected_option(Option selected_option) {
        this.selected_option = selected_option;
    }

    /**
     * Casts each element of a parcelled array back. A null array gives an empty one.
     */
    public static Vehicle[] toObjects(Parcelable[] parcelables) {
        // Returns an empty array rather than null, so callers can loop over the result without a
        // check.
        if (parcelables == null) {
            return new Vehicle[0];
        }
        Vehicle[] vehicles = new Vehicle[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
            // Each element must really be a Vehicle, since any other Parcelable throws
            // ClassCastException here. For example, three parcelled vehicles give a Vehicle[3] in
            // the same order.
            vehicles[i] = (Vehicle) parcelables[i];
        }
        return vehicles;
    }

    public static class Properties {
        private int locateable;

        public int getLocateable() {
            return locateable;
        }
    }

    /**
     * Sensor values as text, e.g. "1"/"0" for on/off.
     */
    public static class Sensors {
        private String ac;
        private String temperature;
        private String fuel;
        private String ignition;
        private String battery;
        private String charging;
        private String door;
        private String network;
        private String parking;

        public String getAc() {
            return ac;
        }

        public String getTemperature() {
            return temperature;
        }

        public String getFuel() {
            return fuel;
        }

        public String getIgnition() {
            return ignition;
        }

        public String getBattery() {
            return battery;
        }

        public String getCharging() {
            return charging;
        }

        public String getDoor() {
            return door;
        }

        public String getNetwork() {
            return network;
        }

        public String getParking() {
            return parking;
        }
    }

    /**
     * Reads in the exact order and with the same Parcel methods as writeToParcel. Each nested
     * object is preceded by a byte telling whether it was present.
     */
    protected Vehicle(Parcel in) {
        id = in.readInt();
        name = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        last_latitude = in.readString();
        last_longitude = in.readString();
        angle = in.readFloat();
        icon_file = in.readString();
        icon = in.readString();
        state = in.readString();
        status = in.readString();
        dt_tracker = in.readString();
        info = in.readString();
        ignition_status = in.readInt();
        defence = in.readInt();
        connection = in.readInt();
        speed = in.readString();
        unit_of_speed = in.readString();
        address = in.readString();
        title = in.readString();
        expiration_date = in.readString();
        blocked = in.readInt();
        sim_number = in.readString();
        device_icon_id = in.readInt();
        odometer = in.readString();
        fine_address = in.readInt();
        fuel_cut = in.readInt();
        // A non-zero byte means properties was non-null when written. When the byte is 0 nothing
        // else was written for it, so properties stays null.
        if (in.readByte() != 0) {
            properties = new Properties();
            // The field is set directly because Properties has no setter; the enclosing class may
            // access a nested class's private fields.
            properties.locateable = in.readInt();
        }
        // sensors follows the same rule: one presence byte, then its nine strings in the order
        // they were written.
        if (in.readByte() != 0) {
            sensors = new Sensors();
            sensors.ac = in.readString();
            sensors.temperature = in.readString();
            sensors.fuel = in.readString();
            sensors.ignition = in.readString();
            sensors.battery = in.readString();
            sensors.charging = in.readString();
            sensors.door = in.readString();
            sensors.network = in.readString();
            sensors.parking = in.readString();
        }
        expiry_status = in.readString();
        // The boolean travels as a byte, 1 for true, because it is written with writeByte.
        is_add_to_cart = in.readByte() != 0;
        if (in.readByte() != 0) {
            // Java evaluates arguments from left to right, so the int, the string and the double
            // are read in the same order that id, name and amount were written.
            selected_option = new Option(in.readInt(), in.readString(), in.readDouble());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor: each write here must line
        // up one to one with a read there, of the same type.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(last_latitude);
        dest.writeString(last_longitude);
        dest.writeFloat(angle);
        dest.writeString(icon_file);
        dest.writeString(icon);
        dest.writeString(state);
        dest.writeString(status);
        dest.writeString(dt_tracker);
        dest.writeString(info);
        dest.writeInt(ignition_status);
        dest.writeInt(defence);
        dest.writeInt(connection);
        dest.writeString(speed);
        dest.writeString(unit_of_speed);
        dest.writeString(address);
        dest.writeString(title);
        dest.writeString(expiration_date);
        dest.writeInt(blocked);
        dest.writeString(sim_number);
        dest.writeInt(device_icon_id);
        dest.writeString(odometer);
        dest.writeInt(fine_address);
        dest.writeInt(fuel_cut);
        // The presence byte is 1 or 0. When it is 0 nothing more is written for that object, and
        // the reader must skip its body, as the constructor does.
        dest.writeByte((byte) (properties != null ? 1 : 0));
        if (properties != null) {
            dest.writeInt(properties.locateable);
        }
        dest.writeByte((byte) (sensors != null ? 1 : 0));
        if (sensors != null) {
            dest.writeString(sensors.ac);
            dest.writeString(sensors.temperature);
            dest.writeString(sensors.fuel);
            dest.writeString(sensors.ignition);
            dest.writeString(sensors.battery);
            dest.writeString(sensors.charging);
            dest.writeString(sensors.door);
            dest.writeString(sensors.network);
            dest.writeString(sensors.parking);
        }
        dest.writeString(expiry_status);
        dest.writeByte((byte) (is_add_to_cart ? 1 : 0));
        dest.writeByte((byte) (selected_option != null ? 1 : 0));
        if (selected_option != null) {
            // Option is not Parcelable itself, so its three values are written inline here and
            // rebuilt with its constructor when read.
            dest.writeInt(selected_option.getId());
            dest.writeString(selected_option.getName());
            dest.writeDouble(selected_option.getAmount());
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android needs this public static CREATOR to rebuild vehicles from a parcel. newArray
     * allocates a typed array of the requested size.
     */
    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };
}
