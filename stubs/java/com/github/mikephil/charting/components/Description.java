// Stand-in for MPAndroidChart's Description; the plain charts draw no description.
package com.github.mikephil.charting.components;

public class Description {
}
