/*
 * Fragment that only inflates fragment_selected_vehicle_root and returns it, with no state,
 * listeners or data of its own.
 */
package com.alberia.vts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SelectedVehicleRootFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_selected_vehicle_root, container, false);
        return view;
    }
}
