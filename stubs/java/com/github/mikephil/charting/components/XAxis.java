// Stand-in for MPAndroidChart's XAxis; the plain charts draw no axes, so its settings are not used.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }

    public void setLabelCount(int count) {
    }

    public void setLabelRotationAngle(float angle) {
    }
}
