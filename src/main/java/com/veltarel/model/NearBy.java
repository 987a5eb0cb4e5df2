package com.veltarel.model;

/**
 * A place type of the nearby dialog. icon is a drawable resource.
 */
public class NearBy {
    public int icon;
    public String title;

    public NearBy(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
