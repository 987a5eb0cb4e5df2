package com.veltarel.model;

/**
 * One alert setting of api/settings/alerts. is_active is "true" or "false".
 */
public class Alerts {
    public static final String OVERSPEED = "overspeed";

    private String type;
    private String is_active;
    private String value;

    public String getType() {
        return type;
    }

    public String getIs_active() {
        return is_active;
    }

    public String getValue() {
        return value;
    }
}
