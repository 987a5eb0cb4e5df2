// Stand-in for MPAndroidChart's Legend (3.0.x API): the chart library is not served to this build;
// keeps the legend's form.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm {
        LINE
    }

    private LegendForm form;

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
