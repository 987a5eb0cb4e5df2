/*
 * Carries one set of trip statistics for a date: distance travelled, idle, stoppage and moving
 * time, and maximum and average speed. Every value is kept as a String, with no parsing or units
 * applied here, and plain getters and setters expose each field.
 */
package com.veltarel.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape; adding,
 * removing or retyping a field makes copies serialized earlier fail to deserialize.
 */
public class Analytics implements Serializable {
    String date;
    String distance_travelled;
    String idle_time;
    String stoppage_time;
    String moving_time;
    String max_speed;
    String avg_speed;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDistance_travelled() {
        return distance_travelled;
    }

    public void setDistance_travelled(String distance_travelled) {
        this.distance_travelled = distance_travelled;
    }

    public String getIdle_time() {
        return idle_time;
    }

    public void setIdle_time(String idle_time) {
        this.idle_time = idle_time;
    }

    public String getStoppage_time() {
        return stoppage_time;
    }

    public void setStoppage_time(String stoppage_time) {
        this.stoppage_time = stoppage_time;
    }

    public String getMoving_time() {
        return moving_time;
    }

    public void setMoving_time(String moving_time) {
        this.moving_time = moving_time;
    }

    public String getMax_speed() {
        return max_speed;
    }

    public void setMax_speed(String max_speed) {
        this.max_speed = max_speed;
    }

    public String getAvg_speed() {
        return avg_speed;
    }

    public void setAvg_speed(String avg_speed) {
        this.avg_speed = avg_speed;
    }
}
