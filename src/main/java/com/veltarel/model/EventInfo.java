/*
 * Holds one report row as read-only values. The class never assigns its fields, so any key the
 * source lacks stays null. Callers read the values through the getters.
 */
package com.veltarel.model;

/**
 * One row of a stoppage, overspeed or trip summary report (api/reports/{type}).
 */
public class EventInfo {
    private String latitude;
    private String longitude;
    private String address;
    private String start_latitude;
    private String start_longitude;
    private String start_address;
    private String end_address;
    private String start;
    private String end;
    /**
     * Speeds, duration and route length are kept as text, so any arithmetic on them needs parsing
     * first. A null or malformed value has to be handled by whoever reads it.
     */
    private String top_speed;
    private String avg_speed;
    private String duration;
    private String route_length;
    /**
     * The stop_ fields sit beside start and end, so one row can carry both its own span and a stop
     * period. Which of these fields hold values depends on what the source sent for that row.
     */
    private String stop_start;
    private String stop_end;
    private String stop_duration;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getStart_latitude() {
        return start_latitude;
    }

    public String getStart_longitude() {
        return start_longitude;
    }

    public String getStart_address() {
        return start_address;
    }

    public String getEnd_address() {
        return end_address;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getTop_speed() {
        return top_speed;
    }

    public String getAvg_speed() {
        return avg_speed;
    }

    public String getDuration() {
        return duration;
    }

    public String getRoute_length() {
        return route_length;
    }

    public String getStop_start() {
        return stop_start;
    }

    public String getStop_end() {
        return stop_end;
    }

    public String getStop_duration() {
        return stop_duration;
    }
}
