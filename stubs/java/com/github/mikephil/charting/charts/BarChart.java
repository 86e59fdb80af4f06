// Stand-in for MPAndroidChart's BarChart: one bar per entry, from the bottom of the scale up to its
// value, in the data set's colours.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context, null);
        xSpace = 0.5f;
    }

    @Override
    void drawData(Canvas canvas) {
        float bottom = viewPortHandler.getContentRect().bottom;
        paint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : data.getDataSets()) {
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                paint.setColor(set.getColor(i));
                canvas.drawRect(px(e.getX() - 0.4f), py(e.getY()), px(e.getX() + 0.4f), bottom, paint);
            }
        }
    }
}
