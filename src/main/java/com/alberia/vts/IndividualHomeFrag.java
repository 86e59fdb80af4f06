/*
 * Home screen of the individual-user area: a dashboard of cards and a promotion button, each
 * opening another screen, plus a summary of stored account values. onCreateView inflates the
 * layout, sets the title and reads the group ID. It gives every link a click handler that adds the
 * target fragment into the activity's individual_user_frames container and records it on the back
 * stack under its own name. Adding rather than replacing keeps this home view underneath, and the
 * back stack entry lets the hosting activity swap the drawer icon for an up arrow and pop back
 * here. onViewCreated then fills in the stored client name, vehicle count and SMS count, and asks
 * whether to remember the login until the user agrees.
 */
package com.alberia.vts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alberia.vts.utils.AppPreferences;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

public class IndividualHomeFrag extends Fragment {

    private TextView _no_of_vehicles;
    private TextView _no_of_sms;
    private TextView _client_name;
    private Button _promotion_details_btn;
    private CardView _link_find_on_map;
    private CardView _link_text_tracking;
    private CardView _link_vehicle_information;
    private CardView _link_driver_information;
    private CardView _link_vehicle_settings;
    private CardView link_billing_ingo;

    AppPreferences preferences;

    View rootView;

    String groupID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // * * * * INFLATING VIEWS * * * * //
        rootView = inflater.inflate(R.layout.fragment_individual_home, container, false);

        // The widgets are looked up once here and used again in onViewCreated, which runs after
        // onCreateView returns.
        _no_of_vehicles = (TextView) rootView.findViewById(R.id.no_of_vehicles);
        _no_of_sms = (TextView) rootView.findViewById(R.id.no_of_sms);
        _client_name = (TextView) rootView.findViewById(R.id.client_name);
        _promotion_details_btn = (Button) rootView.findViewById(R.id.promotion_details_btn);

        // getActivity is null when the fragment is not attached, so the title is only set when an
        // activity is present.
        if (getActivity() != null) {
            getActivity().setTitle("GP VTS");
        }
        // preferences is kept in a field because onViewCreated reads it later. GROUP_ID falls back
        // to an empty string when nothing is stored.
        preferences = new AppPreferences(getActivity());
        groupID = preferences.getString("GROUP_ID", "");

        _link_find_on_map = (CardView) rootView.findViewById(R.id.link_find_on_map);
        _link_text_tracking = (CardView) rootView.findViewById(R.id.link_text_tracking);
        _link_vehicle_information = (CardView) rootView.findViewById(R.id.link_vehicle_information);
        _link_driver_information = (CardView) rootView.findViewById(R.id.link_driver_information);
        _link_vehicle_settings = (CardView) rootView.findViewById(R.id.link_vehicle_settings);
        link_billing_ingo = (CardView) rootView.findViewById(R.id.link_billing_ingo);

        // Every link follows the same steps: set the slide animation, add into the activity's
        // container, push onto the back stack, commit. Each tap adds a new instance, so two taps
        // stack two copies, and each copy needs its own back press.
        _link_find_on_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getFragmentManager returns the manager this fragment was added to, which is the
                // activity's. The new screen therefore joins the same back stack that the activity
                // watches.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                );
                transaction.add(R.id.individual_user_frames, new MapTrackingFrag());
                // Without this entry the activity would count zero entries and keep the drawer
                // icon. Back would then show the exit dialog instead of removing this screen.
                transaction.addToBackStack("FRAG_MAP");
                transaction.commit();
            }
        });
        _link_text_tracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                );
                transaction.add(R.id.individual_user_frames, new TextTracking());
                transaction.addToBackStack("FRAG_TEXT_LOCATION");
                transaction.commit();
            }
        });
        _link_vehicle_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                );
                transaction.add(R.id.individual_user_frames, new VehicleInfoFrag());
                transaction.addToBackStack("FRAG_VEHICLE_INFO");
                transaction.commit();
            }
        });
        _link_driver_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                );
                transaction.add(R.id.individual_user_frames, new DriverInfoFrag());
                transaction.addToBackStack("FRAG_DRIVER");
                transaction.commit();
            }
        });
        _link_vehicle_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                );
                transaction.add(R.id.individual_user_frames, new VehicleSettingsFrag());
                transaction.addToBackStack("FRAG_V_SETTINGS");
                transaction.commit();
            }
        });

        // The promotion button opens its screen the same way as the cards.
        _promotion_details_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                );
                transaction.add(R.id.individual_user_frames, new PromotionFrag());
                transaction.addToBackStack("FRAG_PROMOTION");
                transaction.commit();
            }
        });
        link_billing_ingo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                );
                transaction.add(R.id.individual_user_frames, new BillingFrag());
                transaction.addToBackStack("FRAG_Billing");
                transaction.commit();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The flag only becomes true when OK is pressed. Choosing No stores nothing, so the prompt
        // comes back every time this view is created again, for instance when Home is chosen from
        // the drawer.
        if (!preferences.getBoolean("IS_CREDENTIAL_SAVED", false)) {
            LovelyStandardDialog lovelyStandardDialog = new LovelyStandardDialog(getActivity(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                    .setTopColorRes(R.color.c600)
                    .setButtonsColorRes(R.color.c900)
                    .setIcon(R.drawable.gp_vts_text_logo)
                    .setTitle("SAVE USERNAME PASSWORD ?")
                    .setMessage("You can save your username and password on your device for fast login. It it safe and secured ...");

            lovelyStandardDialog.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preferences.putBoolean("IS_CREDENTIAL_SAVED", true);
                }
            });
            lovelyStandardDialog.setNegativeButton(android.R.string.no, null);
            lovelyStandardDialog.show();
        }
        // * * * * SETTING CLIENT NAME * * * * //
        _client_name.setText(preferences.getString("VEHICLE_NAME", "NOT FOUND"));

        // * * * * SETTING NUMBER OF VEHICLES AND FREE SMS
        _no_of_vehicles.setText(preferences.getString("TOTAL_VEHICLE", "NOT FOUND") + " Vehicles");
        // Missing values fall back to NOT FOUND, which gives text such as NOT FOUND SMS. A stored
        // FREE_SMS of 25 shows as 25 SMS, and the vehicle count above follows the same rule.
        _no_of_sms.setText(preferences.getString("FREE_SMS", "NOT FOUND") + " SMS");

    }
}
