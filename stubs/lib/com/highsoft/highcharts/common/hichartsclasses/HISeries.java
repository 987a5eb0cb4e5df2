// Stand-in for Highcharts' HISeries: the chart library is not served to this build; keeps a series' name and data points.
package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;

public class HISeries {
    private String name;
    private ArrayList<Object> data;

    public void setName(String name) {
        this.name = name;
    }

    public void setData(ArrayList<Object> data) {
        this.data = data;
    }

    public ArrayList<Object> getData() {
        return data;
    }
}
