// Stand-in for the Google Maps SDK's SupportMapFragment, whose renderer needs Google Play services:
// this one shows the plain map area of its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map.createView(inflater.getContext());
    }

    /** Without its view the map shows nothing more, info windows included. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.destroyView();
    }

    /** Hands the map over later on the main thread while the map is shown, as the real one does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getView() != null) callback.onMapReady(map);
        });
    }
}
