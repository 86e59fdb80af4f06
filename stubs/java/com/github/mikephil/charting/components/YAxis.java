// Stand-in for MPAndroidChart's YAxis. The plain charts draw no axes; only the minimum is used,
// as the bottom of the chart's scale.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private float axisMinimum = Float.NaN;

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setSpaceBottom(float percent) {
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMinValue(float min) {
        setAxisMinimum(min);
    }

    /** The minimum that was set, or NaN when none was. */
    public float getAxisMinimum() {
        return axisMinimum;
    }
}
