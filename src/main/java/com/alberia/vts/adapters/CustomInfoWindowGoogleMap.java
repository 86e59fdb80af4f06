/*
 * Supplies the contents of a Google Map marker's info window. It fills a custom layout with the
 * vehicle name, engine status, time, speed and location read from the MarkerModel stored as the
 * marker's tag. Because getInfoWindow returns null, the map keeps its default window frame and
 * calls getInfoContents for the inside view.
 */
package com.alberia.vts.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.alberia.vts.R;
import com.alberia.vts.model.MarkerModel;

public class CustomInfoWindowGoogleMap implements GoogleMap.InfoWindowAdapter {

    private Context context;

    public CustomInfoWindowGoogleMap(Context ctx){
        context = ctx;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        View view;
        // The cast requires the constructor to have been given an Activity. The layout is inflated
        // without a parent because the map renders the returned view itself.
        view = ((Activity)context).getLayoutInflater()
                .inflate(R.layout.google_map_custom_info_window_1, null);

        TextView vName = (TextView) view.findViewById(R.id.v_name);
        TextView location = (TextView) view.findViewById(R.id.location);
        TextView timeStamp = (TextView) view.findViewById(R.id.p_time);
        TextView engineStatus = (TextView) view.findViewById(R.id.engine_status);
        TextView speed = (TextView) view.findViewById(R.id.speed);

        // Getting the vehicle data from the marker tag
        MarkerModel markerTag = (MarkerModel) marker.getTag();

        vName.setText(markerTag.getVehicleName());
        engineStatus.setText(markerTag.getEngineStatus());
        timeStamp.setText(markerTag.getTimeStamp());
        // The speed is shown with a km/h suffix, for example 40 becomes "40 km/h".
        speed.setText(markerTag.getSpeed() + " km/h");

        location.setText(markerTag.getLocation());

        return view;
    }

}
