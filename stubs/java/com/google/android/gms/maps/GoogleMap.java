// Stand-in for the Google Maps SDK's GoogleMap: keeps what it is given and draws it plainly in
// its map area (an equirectangular view around the camera target), with the open info window on top.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    Marker infoWindowMarker;
    int mapType = MAP_TYPE_NORMAL;
    LatLng target = new LatLng(0, 0);
    float zoom = 2, minZoom = 2, maxZoom = 21;
    boolean trafficEnabled;
    private final UiSettings uiSettings = new UiSettings();
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private MapArea area;

    View createView(Context context) {
        area = new MapArea(context);
        refreshInfoWindow();
        return area;
    }

    void destroyView() {
        area = null;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        redraw();
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
        redraw();
    }

    public void setTrafficEnabled(boolean enabled) {
        // The setting is kept but never drawn; the real map shows a live traffic layer when it is
        // on.
        trafficEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The plain map has nothing to load, so it reports loaded at once. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        callback.onMapLoaded();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        redraw();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps straight to the new camera, without the animation the real map runs.
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markers.size(), options, this::showInfoWindow);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    /** A tap on a marker: the listener first; unless it consumes the tap, open the window and centre. */
    void click(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    private void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        refreshInfoWindow();
    }

    private void refreshInfoWindow() {
        if (area == null) return;
        area.removeAllViews();
        Marker m = infoWindowMarker;
        if (m != null) {
            Context context = area.getContext();
            View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(m);
            if (window == null) {
                View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(m);
                if (contents == null) {
                    TextView text = new TextView(context);
                    text.setText(m.getSnippet() == null ? m.getTitle() : m.getTitle() + "\n" + m.getSnippet());
                    contents = text;
                }
                FrameLayout frame = new FrameLayout(context);
                int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
                frame.setPadding(pad, pad, pad, pad);
                frame.setBackgroundColor(Color.WHITE);
                frame.addView(contents);
                window = frame;
            }
            // The window sits at the top centre of the map area as a live view, while the real map
            // draws it above its marker as a static image.
            area.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        area.invalidate();
    }

    private void redraw() {
        if (area != null) area.invalidate();
    }

    private class MapArea extends FrameLayout {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapArea(Context context) {
            super(context);
        }

        /** Pixels per degree at the camera zoom (256 px per world width at zoom 0, in dp). */
        private float scale() {
            double z = Math.max(minZoom, Math.min(maxZoom, zoom));
            return (float) (256 * Math.pow(2, z) / 360) * getResources().getDisplayMetrics().density;
        }

        private float x(LatLng p) {
            return getWidth() / 2f + (float) (p.longitude - target.longitude) * scale();
        }

        /**
         * Latitude scales linearly, like longitude, with none of the Mercator stretching of the
         * real map, so points away from the equator land elsewhere than on it.
         */
        private float y(LatLng p) {
            return getHeight() / 2f - (float) (p.latitude - target.latitude) * scale();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Every type but normal gets one flat fill; the real satellite and hybrid types show
            // imagery.
            canvas.drawColor(mapType == MAP_TYPE_NORMAL ? 0xFFEEEBE4 : 0xFF5B6E4C);
            paint.setStyle(Paint.Style.STROKE);
            for (Polyline line : polylines) {
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                List<LatLng> points = line.getPoints();
                for (int i = 1; i < points.size(); i++) {
                    canvas.drawLine(x(points.get(i - 1)), y(points.get(i - 1)),
                            x(points.get(i)), y(points.get(i)), paint);
                }
            }
            for (Marker m : markers) {
                m.draw(canvas, x(m.getPosition()), y(m.getPosition()), getResources());
            }
            super.dispatchDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only a lifted finger is handled, so drags and pinches neither pan nor zoom, unlike
            // the real map.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float reach = 24 * getResources().getDisplayMetrics().density;
                for (int i = markers.size() - 1; i >= 0; i--) {
                    Marker m = markers.get(i);
                    if (Math.hypot(x(m.getPosition()) - event.getX(), y(m.getPosition()) - event.getY()) < reach) {
                        click(m);
                        return true;
                    }
                }
                // A tap on the bare map closes the info window.
                showInfoWindow(null);
            }
            return true;
        }
    }
}
