/*
 * Holds one shared link as read-only values. The ids are ints, so a missing key gives 0 rather
 * than null, while the text fields stay null.
 */
package com.veltarel.model;

import java.io.Serializable;

/**
 * One shared location link of api/share. Serializable, as it travels in the "share_link" extra.
 */
public class ShareLink implements Serializable {
    private int id;
    private int device_id;
    private String device_name;
    private String name;
    /**
     * The start and expiry times stay as text, so comparing them needs parsing first.
     */
    private String start_at;
    private String expiry_at;
    private String token;

    public int getId() {
        return id;
    }

    public int getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getName() {
        return name;
    }

    public String getStart_at() {
        return start_at;
    }

    public String getExpiry_at() {
        return expiry_at;
    }

    public String getToken() {
        return token;
    }
}
