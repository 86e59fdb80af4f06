package com.alberia.vts;

import androidx.fragment.app.Fragment;

public class MapTracking extends Fragment {


    public MapTracking() {
        // Required empty public constructor
    }

}
