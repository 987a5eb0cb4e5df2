package com.veltarel.model;

/**
 * A row of the report and analytics menus. icon is a string resource holding a FontAwesome glyph.
 */
public class Report {
    public int icon;
    public String title;

    public Report(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
