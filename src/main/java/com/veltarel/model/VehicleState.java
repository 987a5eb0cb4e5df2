package com.veltarel.model;

/**
 * How many vehicles are in one state.
 */
public class VehicleState {
    private int count;
    private String state;

    public int getCount() {
        return count;
    }

    public String getState() {
        return state;
    }
}
