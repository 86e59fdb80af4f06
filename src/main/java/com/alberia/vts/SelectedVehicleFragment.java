/*
 * Fragment form of the selected-vehicle screen. It reads vehicle id, name, engine status and speed
 * from its host activity's intent, tints the car picture by the same OFF-or-speed rule, and saves
 * the id and name, plus a colour word from API 21, in AppPreferences. Six cards each open
 * AdminThirdLayer with a POSITION extra from "1" to "6", and none of them forwards vehicle
 * details. Unlike the activity, it stores no icon type and sets no title.
 */
package com.alberia.vts;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.alberia.vts.utils.AppPreferences;

public class SelectedVehicleFragment extends Fragment {

    private TextView _vehicleName, _engineStatus;
    private ImageView _vehicle_image;
    private CardView _link_find_on_map, _link_text_tracking, _link_vehicle_information, _link_driver_information, _link_vehicle_settings, _link_history;

    private AppPreferences preferences;

    private String vehicleName, engineStatus, vehicleId, vehicleSpeed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_selected_vehicle, container, false);

        _vehicleName = (TextView) view.findViewById(R.id.v_name);
        _engineStatus = (TextView) view.findViewById(R.id.engine_status);
        _vehicle_image = (ImageView) view.findViewById(R.id.vehicle_image);

        _link_find_on_map = (CardView) view.findViewById(R.id.link_find_on_map);
        _link_text_tracking = (CardView) view.findViewById(R.id.link_text_tracking);
        _link_vehicle_information = (CardView) view.findViewById(R.id.link_vehicle_information);
        _link_driver_information = (CardView) view.findViewById(R.id.link_driver_information);
        _link_vehicle_settings = (CardView) view.findViewById(R.id.link_vehicle_settings);
        _link_history = (CardView) view.findViewById(R.id.link_history);

        // Initializing Shared Preferences & Setup Data
        preferences = new AppPreferences(getActivity());


        // Extras come from the host activity's intent, not from fragment arguments, so the
        // fragment shows data only when that activity was started with them.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null){
            vehicleId = extras.getString("VEHICLE_ID");
            vehicleName = extras.getString("VEHICLE_NAME");
            engineStatus = extras.getString("ENGINE_STATUS");
            vehicleSpeed = extras.getString("VEHICLE_SPEED");

            // Same colour choice as the activity: exactly "OFF" gives red, else a speed above zero
            // gives green, else blue; for example "ON" with "0.0" is blue. VEHICLE_SPEED must
            // parse as a float, and without it the layout's picture stays.
            if (vehicleSpeed != null){
                float speedVal = Float.parseFloat(vehicleSpeed);
                if (engineStatus.equals("OFF")){
                    // Only from API 21 is the label background changed and V_COLOR stored; below
                    // that only the image changes.
                    if (Build.VERSION.SDK_INT >= 21){
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_red, getActivity().getTheme()));
                        _engineStatus.setBackgroundResource(R.drawable.bg_style_shape_3);
                        preferences.putString("V_COLOR", "RED");
                    }else {
                        _vehicle_image.setImageResource(R.drawable.car_red);
                    }

                }else {
                    if (speedVal > 0){
                        if (Build.VERSION.SDK_INT >= 21){
                            _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_green, getActivity().getTheme()));
                            _engineStatus.setBackgroundResource(R.drawable.bg_style_shape_4);
                            preferences.putString("V_COLOR", "GREEN");
                        }else {
                            _vehicle_image.setImageResource(R.drawable.car_green);
                        }
                    }else {
                        if (Build.VERSION.SDK_INT >= 21){
                            _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_blue, getActivity().getTheme()));
                            _engineStatus.setBackgroundResource(R.drawable.bg_style_shape_2);
                            preferences.putString("V_COLOR", "BLUE");
                        }else {
                            _vehicle_image.setImageResource(R.drawable.car_blue);
                        }
                    }
                }
            }
            // Once any extras exist, VEHICLE_NAME and ENGINE_STATUS must be present, since both
            // are upper-cased without a null check.
            _vehicleName.setText(vehicleName.toUpperCase());
            _engineStatus.setText("ENGINE "+engineStatus.toUpperCase());

            // Put in Shared Preferences
            preferences.putString("VEHICLE_ID", vehicleId);
            preferences.putString("VEHICLE_NAME", vehicleName);
        }

        // Each card starts AdminThirdLayer with its fixed POSITION only, so no vehicle id or name
        // travels in the intent.
        _link_find_on_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AdminThirdLayer.class);
                intent.putExtra("POSITION", "1");
                startActivity(intent);
            }
        });
        // Unlike the activity's text-tracking handler, this one passes only POSITION "2".
        _link_text_tracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AdminThirdLayer.class);
                intent.putExtra("POSITION", "2");
                startActivity(intent);
            }
        });
        _link_vehicle_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AdminThirdLayer.class);
                intent.putExtra("POSITION", "3");
                startActivity(intent);
            }
        });
        _link_driver_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AdminThirdLayer.class);
                intent.putExtra("POSITION", "4");
                startActivity(intent);
            }
        });
        _link_vehicle_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AdminThirdLayer.class);
                intent.putExtra("POSITION", "5");
                startActivity(intent);
            }
        });
        _link_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AdminThirdLayer.class);
                intent.putExtra("POSITION", "6");
                startActivity(intent);
            }
        });

        // The view was inflated with attachToRoot false, so it is not yet in container; the
        // fragment manager adds the returned view itself.
        return view;
    }
}
