// Stand-in for MPAndroidChart's Legend; the plain charts draw no legend.
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
