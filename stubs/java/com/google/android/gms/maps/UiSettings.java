// Stand-in for the Google Maps SDK's UiSettings (com.google.android.gms.maps).
package com.google.android.gms.maps;

public final class UiSettings {

    boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
