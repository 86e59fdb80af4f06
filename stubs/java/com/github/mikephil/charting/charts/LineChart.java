// Stand-in for MPAndroidChart's LineChart: the entries joined by lines in the data set's colours,
// filled below in its fill colour when filling is on.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws no circles at the points, unlike MPAndroidChart, which draws them by default.
     */
    @Override
    void drawData(Canvas canvas) {
        float bottom = viewPortHandler.getContentRect().bottom;
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) continue;
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path();
                fill.moveTo(px(entries.get(0).getX()), bottom);
                for (Entry e : entries) fill.lineTo(px(e.getX()), py(e.getY()));
                fill.lineTo(px(entries.get(entries.size() - 1).getX()), bottom);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            // A fixed 2 dp stroke; MPAndroidChart's line width defaults to 2.5 dp and can be set
            // per data set.
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            for (int i = 1; i < entries.size(); i++) {
                Entry a = entries.get(i - 1), b = entries.get(i);
                paint.setColor(set.getColor(i - 1));
                canvas.drawLine(px(a.getX()), py(a.getY()), px(b.getX()), py(b.getY()), paint);
            }
        }
    }
}
