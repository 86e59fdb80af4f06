// Stand-in for the Google Maps SDK's Marker: one marker on the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.function.Consumer;

public final class Marker {

    private final String id;
    private final MarkerOptions options;
    private final Consumer<Marker> onShowInfoWindow;
    private Object tag;

    public Marker(String id, MarkerOptions options, Consumer<Marker> onShowInfoWindow) {
        this.id = id;
        this.options = options;
        this.onShowInfoWindow = onShowInfoWindow;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        onShowInfoWindow.accept(this);
    }

    /** Draws the icon with its anchor at (x, y), turned by its rotation; a red dot when it has none. */
    public void draw(Canvas canvas, float x, float y, Resources res) {
        Bitmap b = options.icon == null ? null : options.icon.bitmap(res);
        canvas.save();
        canvas.rotate(options.rotation, x, y);
        // Without an icon this draws a red dot, where the real map shows its default pin.
        if (b != null) {
            canvas.drawBitmap(b, x - options.anchorU * b.getWidth(), y - options.anchorV * b.getHeight(), null);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y, 8 * res.getDisplayMetrics().density, paint);
        }
        canvas.restore();
    }
}
