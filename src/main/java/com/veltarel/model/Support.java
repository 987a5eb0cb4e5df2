/*
 * Holds the support contact as read-only text fields. The class never sets them itself, so any
 * absent key stays null.
 */
package com.veltarel.model;

/**
 * The support contact of api/support.
 */
public class Support {
    private String image_path;
    private String name;
    private String mobile_no;
    private String alt_mobile_no;
    private String email;
    private String address;
    /**
     * The address is split over several fields, so showing the full address means joining them and
     * skipping any that are null.
     */
    private String address_2;
    private String city;
    private String state;
    private String pincode;

    public String getImage_path() {
        return image_path;
    }

    public String getName() {
        return name;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getAlt_mobile_no() {
        return alt_mobile_no;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_2() {
        return address_2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPincode() {
        return pincode;
    }
}
