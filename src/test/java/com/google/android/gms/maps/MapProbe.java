/*
 * Sits in the com.google.android.gms.maps package so it can reach package-private members of
 * GoogleMap and SupportMapFragment; each getter returns the field itself, so tests also see items
 * added later.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/** Reads what the app put on a map (the map stand-in keeps it package-private). */
public final class MapProbe {

    private MapProbe() {
    }

    public static GoogleMap map(SupportMapFragment fragment) {
        return fragment.map;
    }

    public static List<Marker> markers(GoogleMap map) {
        return map.markers;
    }

    public static List<Polyline> polylines(GoogleMap map) {
        return map.polylines;
    }

    public static Marker infoWindowMarker(GoogleMap map) {
        return map.infoWindowMarker;
    }

    public static void click(GoogleMap map, Marker marker) {
        // Passes the marker to the map's own click handling.
        map.click(marker);
    }
}
