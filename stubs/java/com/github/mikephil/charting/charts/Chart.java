// Stand-in for MPAndroidChart's Chart view: holds the data on the view and draws it plainly (the
// subclass draws the line or bars), scaled to the view and the data's range, with a label at each
// value from the data set's IValueFormatter, or the no-data text when there is no data.
// Axes, legend, description, gestures and animations are accepted but not drawn or run.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public abstract class Chart<D extends ChartData<?>> extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    final ViewPortHandler viewPortHandler = new ViewPortHandler();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    String noDataText = "No chart data available.";
    /** Room in x units left on each side of the data (half a bar for bar charts). */
    float xSpace;
    private float xMin, xScale, yMin, yScale;
    D data;

    Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(D data) {
        this.data = data;
        invalidate();
    }

    public D getData() {
        return data;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** The range is worked out on every draw, so a redraw is all it takes. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void animateXY(int durationX, int durationY) {
    }

    public void animateY(int duration) {
    }

    float px(float x) {
        return viewPortHandler.getContentRect().left + (x - xMin) * xScale;
    }

    float py(float y) {
        return viewPortHandler.getContentRect().bottom - (y - yMin) * yScale;
    }

    /** Draws the data within the plot area, using px and py. */
    abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        int count = 0;
        float x0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y0 = 0, y1 = -Float.MAX_VALUE;
        if (data != null) {
            for (DataSet<?> set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    count++;
                    x0 = Math.min(x0, e.getX());
                    x1 = Math.max(x1, e.getX());
                    y0 = Math.min(y0, e.getY());
                    y1 = Math.max(y1, e.getY());
                }
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10 * dp);
        if (count == 0) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        if (!Float.isNaN(axisLeft.getAxisMinimum())) y0 = axisLeft.getAxisMinimum();
        if (y1 <= y0) y1 = y0 + 1;
        RectF plot = viewPortHandler.getContentRect();
        plot.set(16 * dp, 24 * dp, getWidth() - 16 * dp, getHeight() - 8 * dp);
        xMin = x0 - xSpace;
        xScale = plot.width() / Math.max(x1 - x0 + 2 * xSpace, 1f);
        yMin = y0;
        yScale = plot.height() / (y1 - y0);

        canvas.save();
        canvas.clipRect(plot);
        drawData(canvas);
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        List<? extends DataSet<?>> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IValueFormatter formatter = sets.get(i).getValueFormatter();
            for (Entry e : sets.get(i).getEntries()) {
                String label = formatter == null ? String.valueOf(e.getY())
                        : formatter.getFormattedValue(e.getY(), e, i, viewPortHandler);
                canvas.drawText(label, px(e.getX()), py(e.getY()) - 4 * dp, paint);
            }
        }
    }
}
