package com.veltarel.model;

import java.io.Serializable;

/**
 * One point of interest of api/pois. vertices is the text of a JSON array of "lat,lng" strings.
 * Serializable, as it travels in the "poi" extra.
 */
public class PointOfInterest implements Serializable {
    private int id;
    private String name;
    private String address;
    private String type;
    private String shape;
    private String latitude;
    private String longitude;
    private String radius;
    private String vertices;
    private Geofence geofence;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    public String getShape() {
        return shape;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getRadius() {
        return radius;
    }

    public String getVertices() {
        return vertices;
    }

    public Geofence getGeofence() {
        return geofence;
    }

    /**
     * A vehicle's entry (in) and exit (out) alerts for this point, 1 = on.
     */
    public static class Geofence implements Serializable {
        private int in;
        private int out;

        public int getIn() {
            return in;
        }

        public int getOut() {
            return out;
        }
    }
}
