/*
 * Carries one notification as read-only text fields. The class never writes them itself, so any
 * key missing from the source stays null.
 */
package com.veltarel.model;

import java.io.Serializable;

/**
 * One notification of api/notifications. Serializable, as it travels in the "message" extra.
 */
public class Message implements Serializable {
    /**
     * Every field is a String, so default Java serialization covers the whole object without extra
     * code.
     */
    private String id;
    private String type;
    private String lat;
    private String lng;
    private String device_name;
    private String timestamp;
    private String description;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getDescription() {
        return description;
    }
}
