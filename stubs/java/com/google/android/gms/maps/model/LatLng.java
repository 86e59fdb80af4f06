// Stand-in for the Google Maps SDK's LatLng; android-maps-utils (SphericalUtil) links against its
// constructor and the latitude/longitude fields.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
