/*
 * Plain holder pairing a device id with an option id, both defaulting to 0 until set.
 */
package com.veltarel.Api;

public class items {
    private int device_id;
    private int option_id;

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public int getOption_id() {
        return option_id;
    }

    public void setOption_id(int option_id) {
        this.option_id = option_id;
    }
}
