/*
 * Hosts a SupportMapFragment and asks for the map asynchronously. When the map is ready, it places
 * a single titled marker at latitude -34, longitude 151 and moves the camera there.
 */
package com.alberia.vts;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class TestMapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The cast assumes the R.id.map fragment in activity_test_maps is a SupportMapFragment.
        // getMapAsync calls onMapReady later on the main thread.
        mapFragment.getMapAsync(this);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * In this case, we just add a marker near Sydney, Australia and move the camera there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is only assigned here, so it is null until the map is ready.
        mMap = googleMap;

        // Add a marker in Sydney and move the camera
        LatLng sydney = new LatLng(-34, 151);
        mMap.addMarker(new MarkerOptions().position(sydney).title("Marker in Sydney"));
        // moveCamera jumps to the point without animating and keeps the current zoom.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));
    }
}
