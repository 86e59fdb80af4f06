/*
 * Lets the user pick a vehicle, a date and an hour, then opens HistoryMapFragment with those
 * choices passed as arguments. onCreateView wires the views, reads stored preferences and chooses
 * where the vehicle spinner's entries come from, using the From_Selected_Vehicle argument first
 * and USER_TYPE second; the time spinner is filled in every case. The chosen vehicle ID, name,
 * icon type and hour live in fields, with "XX" meaning nothing is chosen yet, and
 * onHistoryFormSubmit checks them before navigating. The date is held as text in a static TextView
 * so the static nested DatePickerFragment can write the picked date into it.
 */
package com.alberia.vts;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.alberia.vts.model.TimeChooser;
import com.alberia.vts.realm.LocalVehicle;
import com.alberia.vts.utils.AppPreferences;
import com.tapadoo.alerter.Alerter;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HistoryFragment extends Fragment {

    private Spinner _vListSpinner, _select_time_spinner;
    /**
     * Static so DatePickerFragment, a static nested class, can set its text; it points at the view
     * from the latest onCreateView.
     */
    private static TextView _date_selector;
    private Button _history_submit_btn;
    /**
     * "XX" marks a missing choice; onHistoryFormSubmit compares selectedVehicleID and selectedTime
     * against it.
     */
    private String selectedVehicleID = "XX",
            selectedVehicleName = "XX",
            selectedTime = "XX",
            groupID,
            userType,
            iconType;

    /**
     * Kept after the query so the spinner listeners can map a position back to a vehicle.
     */
    private RealmResults<LocalVehicle> localVehicles;
    private Realm realmInstance;
    private AppPreferences preferences;

    /**
     * Holds the text "true" or "false" and is compared with equals, not parsed as a boolean.
     */
    private String from_selected_vehicle = "false";
    private List<String> singleVehicleList;

    public HistoryFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        if (getActivity() != null) {
            getActivity().setTitle("History");
        }
        _vListSpinner = view.findViewById(R.id.select_vehicle_spinner);
        _date_selector = view.findViewById(R.id.date_selector);
        _select_time_spinner = view.findViewById(R.id.select_time_spinner);
        _history_submit_btn = view.findViewById(R.id.history_submit_btn);

        preferences = new AppPreferences(getActivity());
        // Opened here and closed in onDestroyView; localVehicles and its listeners depend on it
        // staying open in between.
        realmInstance = Realm.getDefaultInstance();

        _history_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHistoryFormSubmit();
            }
        });
        _date_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment datePicker = new DatePickerFragment();
                datePicker.show(getFragmentManager(), "history_frag_date_picker");
            }
        });
        // "1" or "4" loads the group's vehicles, "3" shows the one stored vehicle; any other value
        // leaves the vehicle spinner without an adapter and selectedVehicleID at "XX", so submit
        // keeps asking for a vehicle.
        userType = preferences.getString("USER_TYPE", "");

        if (getArguments() != null) {
            if (getArguments().getString("From_Selected_Vehicle") != null) {
                from_selected_vehicle = getArguments().getString("From_Selected_Vehicle");
                singleVehicleList = new ArrayList<>();
                // Built whenever the argument is present, but only shown when its value is "true".
                singleVehicleList.add(preferences.getString("VEHICLE_NAME",""));
            }
        }

        // The argument takes priority over user type. The ID, name and icon come straight from
        // preferences, so this spinner gets no selection listener and its single entry is only for
        // display.
        if (from_selected_vehicle.equals("true")) {

            ArrayAdapter<String> vehicleListAdapter = new ArrayAdapter<>
                    (getActivity(),R.layout.spinner_item_1, singleVehicleList);
            vehicleListAdapter.setDropDownViewResource(R.layout.spinner_dialog_resource_1);
            _vListSpinner.setAdapter(vehicleListAdapter);

            selectedVehicleID = preferences.getString("VEHICLE_ID","");
            selectedVehicleName = preferences.getString("VEHICLE_NAME","");
            iconType = preferences.getString("ICON_TYPE","");

        } else if ((userType.equals("1") || userType.equals("4"))
                && !(from_selected_vehicle.equals("true"))) {
            // An empty GROUP_ID makes inflateSpinnerItems return before any adapter is set.
            groupID = preferences.getString("GROUP_ID","");
            inflateSpinnerItems();
        } else if (userType.equals("3")) {
            singleVehicleList = new ArrayList<>();
            singleVehicleList.add(preferences.getString("VEHICLE_NAME",""));
            ArrayAdapter<String> vehicleListAdapter = new ArrayAdapter<>
                    (getActivity(),R.layout.spinner_item_1, singleVehicleList);
            vehicleListAdapter.setDropDownViewResource(R.layout.spinner_dialog_resource_1);
            _vListSpinner.setAdapter(vehicleListAdapter);
            selectedVehicleID = preferences.getString("VEHICLE_ID","");
            selectedVehicleName = preferences.getString("VEHICLE_NAME","");
            iconType = preferences.getString("ICON_TYPE","");
        }
        inflateHistoryTimeSpinnerItems();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Closed before the view is torn down; localVehicles cannot be read after this.
        realmInstance.close();
        super.onDestroyView();
    }

    private void onHistoryFormSubmit() {
        String date = _date_selector.getText().toString();

        // Checks run in this order: vehicle, date, time. The first missing value shows a message,
        // Alerter on Lollipop and newer, a Toast below that, and nothing is submitted.
        if (selectedVehicleID.equals("XX")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Alerter.create(getActivity())
                        .setTitle("PARAMETER MISSING !!")
                        .setText("Please select a vehicle and try again")
                        .setBackgroundColorRes(R.color.c600)
                        .show();
            } else {
                Toast.makeText(getActivity(), "Please select a vehicle and try again", Toast.LENGTH_SHORT).show();
            }
        } else if (date.equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Alerter.create(getActivity())
                        .setTitle("PARAMETER MISSING !!")
                        .setText("Please select date and try again")
                        .setBackgroundColorRes(R.color.c600)
                        .show();
            } else {
                Toast.makeText(getActivity(), "Please select date and try again", Toast.LENGTH_SHORT).show();
            }
        } else if (selectedTime.equals("XX")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Alerter.create(getActivity())
                        .setTitle("PARAMETER MISSING !!")
                        .setText("Please select time first and try again")
                        .setBackgroundColorRes(R.color.c600)
                        .show();

            } else {
                Toast.makeText(getActivity(), "Please select time first and try again", Toast.LENGTH_SHORT).show();
            }
        } else {
            HistoryMapFragment fragment = new HistoryMapFragment();

            Bundle selectedHistoryBundle = new Bundle();
            selectedHistoryBundle.putString("SELECTED_DATE", date);
            selectedHistoryBundle.putString("SELECTED_TIME", selectedTime);
            selectedHistoryBundle.putString("VEHICLE_ID", selectedVehicleID);
            selectedHistoryBundle.putString("SELECTED_VEHICLE_NAME", selectedVehicleName);
            selectedHistoryBundle.putString("ICON_TYPE", iconType);

            fragment.setArguments(selectedHistoryBundle);

            // Coming from a selected vehicle, the map replaces the contents of third_layer_frames
            // without a back stack entry. The other two branches add it on top of their container
            // and push a back stack entry, so Back returns to this form.
            if (from_selected_vehicle.equals("true")) {

                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right)
                        .replace(R.id.third_layer_frames, fragment)
                        .commit();

            } else if (userType.equals("3")) {
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right)
                        .add(R.id.individual_user_frames, fragment)
                        .addToBackStack(fragment.getClass().getName())
                        .commit();
            } else if ((userType.equals("1") || userType.equals("4"))
                    && !(from_selected_vehicle.equals("true"))) {
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right)
                        .add(R.id.admin_frames, fragment)
                        .addToBackStack(fragment.getClass().getName())
                        .commit();
            }
        }
    }

    /* Populate the vehicle spinner from the vehicles of the group stored in Realm */
    private void inflateSpinnerItems() {
        List<String> _vNameList = new ArrayList<>();
        // Leaves the spinner with no adapter, so no vehicle can be picked and the ID stays "XX".
        if (groupID.equals("")) return;

        // The read runs inside a write transaction on the same instance that is closed in
        // onDestroyView.
        realmInstance.beginTransaction();
        localVehicles = realmInstance.where(LocalVehicle.class).equalTo("groupId", groupID).findAll();
        if (!localVehicles.isEmpty()) {
            for (int i = 0; i < localVehicles.size(); i++) {
                // Names are added in query order, so spinner position i refers to localVehicles
                // index i, which onItemSelected relies on.
                _vNameList.add(localVehicles.get(i).getvName());
            }
        }
        realmInstance.commitTransaction();
        // Application of the Array to the Spinner
        ArrayAdapter<String> vehicleListAdapter = new ArrayAdapter<>
                (getActivity(),R.layout.spinner_item_1, _vNameList);
        vehicleListAdapter.setDropDownViewResource(R.layout.spinner_dialog_resource_1);
        _vListSpinner.setAdapter(vehicleListAdapter);
        _vListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedVehicleID = localVehicles.get(position).getvId();
                selectedVehicleName = localVehicles.get(position).getvName();
                iconType = localVehicles.get(position).getvIconType();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // With exactly one vehicle it is used anyway. Otherwise the ID is reset to "XX" so
                // submit refuses, while iconType keeps its previous value.
                if (localVehicles.size() == 1) {
                    selectedVehicleID = localVehicles.get(0).getvId();
                    selectedVehicleName = localVehicles.get(0).getvName();
                    iconType = localVehicles.get(0).getvIconType();
                } else {
                    selectedVehicleID = "XX";
                    selectedVehicleName = "NOT FETCHED";
                }
            }
        });
    }

    private void inflateHistoryTimeSpinnerItems() {
        List<TimeChooser> times = new ArrayList<>();
        // The first entry's value "XX" works as a prompt: while it is selected, submit asks for a
        // time. "24" means the whole day, and the hour values run "00" to "23" in 24-hour form, so
        // "01:00 PM" maps to "13".
        times.add( new TimeChooser("Tap To Select Time", "XX") );
        times.add( new TimeChooser("Whole Day", "24") );
        times.add( new TimeChooser("12:00 AM", "00") );
        times.add( new TimeChooser("01:00 AM", "01") );
        times.add( new TimeChooser("02:00 AM", "02") );
        times.add( new TimeChooser("03:00 AM", "03") );
        times.add( new TimeChooser("04:00 AM", "04") );
        times.add( new TimeChooser("05:00 AM", "05") );
        times.add( new TimeChooser("06:00 AM", "06") );
        times.add( new TimeChooser("07:00 AM", "07") );
        times.add( new TimeChooser("08:00 AM", "08") );
        times.add( new TimeChooser("09:00 AM", "09") );
        times.add( new TimeChooser("10:00 AM", "10") );
        times.add( new TimeChooser("11:00 AM", "11") );
        times.add( new TimeChooser("12:00 PM", "12") );
        times.add( new TimeChooser("01:00 PM", "13") );
        times.add( new TimeChooser("02:00 PM", "14") );
        times.add( new TimeChooser("03:00 PM", "15") );
        times.add( new TimeChooser("04:00 PM", "16") );
        times.add( new TimeChooser("05:00 PM", "17") );
        times.add( new TimeChooser("06:00 PM", "18") );
        times.add( new TimeChooser("07:00 PM", "19") );
        times.add( new TimeChooser("08:00 PM", "20") );
        times.add( new TimeChooser("09:00 PM", "21") );
        times.add( new TimeChooser("10:00 PM", "22") );
        times.add( new TimeChooser("11:00 PM", "23") );
        // Application of the Array to the Spinner
        ArrayAdapter<TimeChooser> adapter = new ArrayAdapter<>
                (getActivity(), R.layout.spinner_item_1, times);
        adapter.setDropDownViewResource(R.layout.spinner_dialog_resource_1);
        _select_time_spinner.setAdapter(adapter);
        _select_time_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Positions line up with times because the adapter is built from this same
                // list.
                selectedTime = times.get(position).getValue();
            }

            public void onNothingSelected(AdapterView<?> parent) {

                // With no selection, the whole day ("24") is used.
                selectedTime = "24";
            }
        });
    }

    /**
     * Public and static with an implicit no-argument constructor, so the fragment manager can
     * recreate it. It returns its result by writing into the static _date_selector instead of
     * calling back into HistoryFragment.
     */
    public static class DatePickerFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, and DatePickerDialog takes the same zero-based month,
            // so it is passed through unchanged.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        }

        private DatePickerDialog.OnDateSetListener dateSetListener =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Show the chosen date as yyyy-MM-dd
                        Calendar c = Calendar.getInstance();
                        // The month from onDateSet is zero-based like Calendar's, so month 0 and
                        // day 5 format as "-01-05".
                        c.set(year, month, day);
                        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        String convertedDate = dateFormat.format(c.getTime());

                        // Updates the text shown by the most recently created HistoryFragment
                        // view, which onHistoryFormSubmit reads back as the date.
                        _date_selector.setText(convertedDate);

                    }
                };
    }

}
