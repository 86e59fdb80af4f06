/*
 * Opens one vehicle screen inside a single activity: onCreate sets up the toolbar, then reads the
 * POSITION string extra and puts the matching fragment into the frame container. The fragment is
 * created only on a first start; after a recreation the fragment manager restores the one already
 * there.
 */
package com.alberia.vts;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

/**
 * Hosts one screen of the selected vehicle in third_layer_frames, chosen by the POSITION extra:
 * 1 map tracking, 2 text tracking, 3 vehicle info, 4 driver info, 5 vehicle settings, 6 history,
 * 7 billing. The up arrow closes it and returns to the vehicle dashboard.
 */
public class AdminThirdLayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_third_layer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.third_layer_toolbar);
        setSupportActionBar(toolbar);
        // The arrow is drawn here, but its tap is handled by the navigation listener below, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (savedInstanceState == null) {
            Fragment fragment;
            // POSITION must be present, because a switch on a null String throws
            // NullPointerException. Values are compared as text, so "01" or " 1" fall through to
            // the default branch.
            switch (getIntent().getStringExtra("POSITION")) {
                case "1":
                    fragment = new MapTrackingFrag();
                    break;
                case "2":
                    fragment = new TextTracking();
                    break;
                case "3":
                    fragment = new VehicleInfoFrag();
                    break;
                case "4":
                    fragment = new DriverInfoFrag();
                    break;
                case "5":
                    fragment = new VehicleSettingsFrag();
                    break;
                case "6":
                    fragment = new HistoryFragment();
                    // Only the history screen gets arguments, and the flag is the text "true", not
                    // a boolean.
                    Bundle arguments = new Bundle();
                    arguments.putString("From_Selected_Vehicle", "true");
                    fragment.setArguments(arguments);
                    break;
                default:
                    fragment = new BillingFrag();
                    break;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.third_layer_frames, fragment)
                    .commit();
        }
    }
}
