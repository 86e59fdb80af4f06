/*
 * Collects the parameters for two reports, a travel distance report for one month and a speed
 * report for one day and hour, and opens the matching graph fragment with them. The vehicle comes
 * from preferences for user type "3", or from a spinner filled with the Realm vehicles of the
 * stored group for types "1" and "4"; the choice lives in selectedVehicleID and
 * selectedVehicleName, with "XX" meaning none. Date and month fields are filled only through
 * picker dialogs, and the time spinner sets selectedTime. Each submit button checks its inputs in
 * order, then adds the graph fragment to a container chosen by user type.
 */
package com.alberia.vts;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.alberia.vts.model.TimeChooser;
import com.alberia.vts.realm.LocalVehicle;
import com.alberia.vts.utils.AppPreferences;
import com.tapadoo.alerter.Alerter;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ReportFrag extends Fragment {
    private Spinner _vListSpinner, _time_chooser_spinner;
    private Realm realmInstance;
    /**
     * "XX" marks "nothing chosen" for both vehicle and time; the submit handlers test for it, and
     * it is also the value of the time spinner's first entry.
     */
    private String groupID, selectedVehicleID = "XX", selectedVehicleName, selectedTime = "XX";
    private EditText _tdr_year_month_chooser;
    private AppPreferences preferences;
    /**
     * Kept as a field because the vehicle spinner listener maps a position back to a row here; its
     * order must match the name list the adapter was built from.
     */
    private RealmResults<LocalVehicle> localVehicles;
    private Button _tdr_submit_btn, _speed_report_submit_btn;
    String userType;
    /**
     * Static so the static SpeedReportPickerFragment can write the chosen date into it; it points
     * at the field from the latest onCreateView.
     */
    private static EditText _speed_report_date_picker;

    private List<String> singleVehicleList;
    List<String> vList;
    ArrayAdapter<String> dataAdapter;

    /**
     * Date dialog that opens on today's date and writes the pick as yyyy-MM-dd into the speed
     * report field.
     */
    public static class SpeedReportPickerFragment extends DialogFragment {
        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                // The dialog gives a zero-based month, as Calendar expects, so day 5 of month 0
                // formats as the year followed by "-01-05".
                cal.set(year, month, day);

                // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the same
                // date always gives the same text.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                String chosenDate = sdf.format(cal.getTime());
                _speed_report_date_picker.setText(chosenDate);
            }
        };

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(),dateSetListener,year,month,day);
            return dialog;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.fragment_report, container, false);
        if (getActivity() != null) getActivity().setTitle("Report");
        _vListSpinner = (Spinner) RootView.findViewById(R.id.spinner);
        _time_chooser_spinner = (Spinner) RootView.findViewById(R.id.time_chooser);
        _tdr_year_month_chooser = (EditText) RootView.findViewById(R.id.year_month_chooser);
        _tdr_submit_btn = (Button) RootView.findViewById(R.id.tdr_submit_button);

        preferences = new AppPreferences(getActivity());
        // Default Realm instance held for the view's lifetime and closed in onDestroyView.
        realmInstance = Realm.getDefaultInstance();
        // An empty group id leaves the vehicle list below unfilled.
        groupID = preferences.getString("GROUP_ID", "");

        _speed_report_date_picker = (EditText) RootView.findViewById(R.id.speed_date_picker);
        // TYPE_NULL keeps the soft keyboard from opening, so the field changes only through the
        // date dialog.
        _speed_report_date_picker.setInputType(InputType.TYPE_NULL);
        _speed_report_date_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates and shows a new dialog under this tag.
                DialogFragment timePicker = new SpeedReportPickerFragment();
                timePicker.show(getFragmentManager(), "speed_report_date_picker");
            }
        });

        _tdr_year_month_chooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMonthYearPickerClick();
            }
        });

        RootView.findViewById(R.id.tdr_submit_button).setOnClickListener(submitTravelDistanceReport_OnClickListener);
        RootView.findViewById(R.id.speed_report_submit_btn).setOnClickListener(submitSpeedReport_OnClickListener);

        userType = preferences.getString("USER_TYPE", "");

        // Type "3" owns one vehicle, so the spinner holds only its name and the selection is read
        // straight from preferences with no listener. Any type other than "1", "3" or "4" gets an
        // empty spinner and keeps "XX", so both submits stop at the vehicle check.
        if (userType.equals("3"))
        {
            // single vehicle user
            singleVehicleList = new ArrayList<>();
            singleVehicleList.add(preferences.getString("VEHICLE_NAME", ""));
            ArrayAdapter<String> _singleVehicleAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_1, singleVehicleList);
            _singleVehicleAdapter.setDropDownViewResource(R.layout.spinner_dialog_resource_1);
            _vListSpinner.setAdapter(_singleVehicleAdapter);

            selectedVehicleID = preferences.getString("VEHICLE_ID", "");
            selectedVehicleName = preferences.getString("VEHICLE_NAME", "");
        }
        else if (userType.equals("1") || userType.equals("4"))
        {
            // user is admin or parent group
            inflateVlistSpinnerItems();
        }

        // The time spinner is filled for every user type.
        inflateSpeedReportTimeChooser();

        return RootView;
    }

    @Override
    public void onDestroyView() {
        // RealmResults from a closed instance can no longer be read, so localVehicles is unusable
        // after this point.
        realmInstance.close();
        super.onDestroyView();
    }

    final View.OnClickListener submitTravelDistanceReport_OnClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            onTDRsubmitBtnClick();
        }
    };

    final View.OnClickListener submitSpeedReport_OnClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            onSpeedReportBtnClick();
        }
    };

    /**
     * Checks vehicle, then date, then time slot, and reports only the first missing one; from API
     * 21 (LOLLIPOP) up the message is an Alerter banner, below it a toast.
     */
    private void onSpeedReportBtnClick() {
        // Read at click time, so picking another vehicle and clicking again sends the new one.
        String vID = selectedVehicleID;
        // Stays empty until a date is picked, since the field takes no typed input.
        String date = _speed_report_date_picker.getText().toString();

        if (vID.equals("XX"))
        {
            // vehicle missing
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                Alerter.create(getActivity())
                        .setTitle("PARAMETER MISSING !!")
                        .setText("Please select a vehicle and try again")
                        .setBackgroundColorRes(R.color.c600)
                        .show();
            }
            else
            {
                Toast.makeText(getActivity(), "Please select a vehicle and try again", Toast.LENGTH_SHORT).show();
            }

        }
        else if (date.equals(""))
        {
            // date missing
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                Alerter.create(getActivity())
                        .setTitle("PARAMETER MISSING !!")
                        .setText("Please select date and try again")
                        .setBackgroundColorRes(R.color.c600)
                        .show();
            }
            else
            {
                Toast.makeText(getActivity(), "Please select date and try again", Toast.LENGTH_SHORT).show();
            }
        }
        else if (selectedTime.equals("") || selectedTime.equals("XX"))
        {
            // time slot missing
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                Alerter.create(getActivity())
                        .setTitle("PARAMETER MISSING !!")
                        .setText("Please select time slot or Whole Day and try again")
                        .setBackgroundColorRes(R.color.c600)
                        .show();
            }
            else
            {
                Toast.makeText(getActivity(), "Please select time slot or Whole Day and try again", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // All arguments are strings; TIME is "24" for the whole day or a two-digit hour from
            // "00" to "23".
            SpeedReportGraphFrag speedReportGraphFrag = new SpeedReportGraphFrag();
            Bundle bundle = new Bundle();
            bundle.putString("DATE", date);
            bundle.putString("TIME", selectedTime);
            bundle.putString("VEHICLE_ID", vID);
            bundle.putString("VEHICLE_NAME", selectedVehicleName);
            speedReportGraphFrag.setArguments(bundle);

            // The graph is added on top of this fragment, not swapped in, inside the container
            // used by the host screen for this user type; the back stack entry is named after the
            // graph class, so Back removes the graph and shows this form again.
            if (userType.equals("1") || userType.equals("4")) {
                // user is admin or parent group
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                        .add(R.id.admin_frames, speedReportGraphFrag)
                        .addToBackStack(speedReportGraphFrag.getClass().getName())
                        .commit();
            }
            else if (userType.equals("3")) {
                // single vehicle user
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                        .add(R.id.individual_user_frames, speedReportGraphFrag)
                        .addToBackStack(speedReportGraphFrag.getClass().getName())
                        .commit();
            }
        }

    }

    /**
     * Same flow for the month report, with two checks and toasts only; the date text is the
     * year-MM value set by the month picker.
     */
    private void onTDRsubmitBtnClick()
    {
        String vID = selectedVehicleID;
        String date = _tdr_year_month_chooser.getText().toString();

        if (vID != null && vID.equals("XX"))
        {
            // vehicle missing
            Toast.makeText(getActivity(), "Please select a vehicle first", Toast.LENGTH_SHORT).show();
        }
        else if (date.equals(""))
        {
            // date missing
            Toast.makeText(getActivity(), "Please select month and year", Toast.LENGTH_SHORT).show();
        }
        else
        {
            TravelDistanceGraphFrag travelDistanceGraphFrag = new TravelDistanceGraphFrag();
            Bundle bundle = new Bundle();
            bundle.putString("YEAR_MONTH", date);
            bundle.putString("VEHICLE_ID", vID);
            bundle.putString("VEHICLE_NAME", selectedVehicleName);
            travelDistanceGraphFrag.setArguments(bundle);

            // Here the back stack entry is named "report_frag", unlike the speed report, which
            // uses the graph class name.
            if (userType.equals("1") || userType.equals("4")) {
                // user is admin or parent group
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                        .add(R.id.admin_frames, travelDistanceGraphFrag)
                        .addToBackStack("report_frag")
                        .commit();
            }
            else if (userType.equals("3")) {
                // single vehicle user
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                        .add(R.id.individual_user_frames, travelDistanceGraphFrag)
                        .addToBackStack("report_frag")
                        .commit();
            }
        }
    }

    /**
     * Fills the vehicle spinner with the names of the Realm vehicles whose groupId equals the
     * stored group, in query result order. With no stored group it returns before setting an
     * adapter, so the spinner stays empty and the selection stays "XX".
     */
    private void inflateVlistSpinnerItems()
    {
        List<String> vehicleList = new ArrayList<>();

        if (groupID.equals(""))
        {
            return;
        }

        // getting vehicles of the group from local DB
        realmInstance.beginTransaction();
        // The read runs inside a write transaction that is committed without changes; names are
        // copied into vehicleList so the adapter holds plain strings.
        localVehicles = realmInstance.where(LocalVehicle.class).equalTo("groupId", groupID).findAll();

        if (!localVehicles.isEmpty())
        {
            for (int i=0; i < localVehicles.size(); i++)
            {
                vehicleList.add(localVehicles.get(i).getvName());
            }
        }
        realmInstance.commitTransaction();

        ArrayAdapter<String> vListAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_1, vehicleList);
        vListAdapter.setDropDownViewResource(R.layout.spinner_dialog_resource_1);
        _vListSpinner.setAdapter(vListAdapter);
        _vListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes localVehicles directly, which holds because vehicleList was
                // built from it in the same order, one name per row.
                selectedVehicleID = localVehicles.get(i).getvId();
                selectedVehicleName = localVehicles.get(i).getvName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With exactly one vehicle that one is taken; otherwise the selection resets to
                // "XX", which the submit checks reject.
                if (localVehicles.size() == 1)
                {
                    selectedVehicleID = localVehicles.get(0).getvId();
                    selectedVehicleName = localVehicles.get(0).getvName();
                }
                else
                {
                    selectedVehicleID = "XX";
                    selectedVehicleName = "NOT FETCHED";
                }
            }
        });
    }

    /**
     * Builds the hour list for the speed report: a prompt entry with value "XX", "Whole Day" with
     * value "24", then 24 hourly entries valued by 24-hour clock hour, so "01:00 PM" gives "13".
     * ArrayAdapter displays each TimeChooser through its toString().
     */
    private void inflateSpeedReportTimeChooser() {
        final List<TimeChooser> times = new ArrayList<>();
        times.add(new TimeChooser("Tap To Select Time", "XX"));
        times.add(new TimeChooser("Whole Day", "24"));
        times.add(new TimeChooser("12:00 AM", "00"));
        times.add(new TimeChooser("01:00 AM", "01"));
        times.add(new TimeChooser("02:00 AM", "02"));
        times.add(new TimeChooser("03:00 AM", "03"));
        times.add(new TimeChooser("04:00 AM", "04"));
        times.add(new TimeChooser("05:00 AM", "05"));
        times.add(new TimeChooser("06:00 AM", "06"));
        times.add(new TimeChooser("07:00 AM", "07"));
        times.add(new TimeChooser("08:00 AM", "08"));
        times.add(new TimeChooser("09:00 AM", "09"));
        times.add(new TimeChooser("10:00 AM", "10"));
        times.add(new TimeChooser("11:00 AM", "11"));
        times.add(new TimeChooser("12:00 PM", "12"));
        times.add(new TimeChooser("01:00 PM", "13"));
        times.add(new TimeChooser("02:00 PM", "14"));
        times.add(new TimeChooser("03:00 PM", "15"));
        times.add(new TimeChooser("04:00 PM", "16"));
        times.add(new TimeChooser("05:00 PM", "17"));
        times.add(new TimeChooser("06:00 PM", "18"));
        times.add(new TimeChooser("07:00 PM", "19"));
        times.add(new TimeChooser("08:00 PM", "20"));
        times.add(new TimeChooser("09:00 PM", "21"));
        times.add(new TimeChooser("10:00 PM", "22"));
        times.add(new TimeChooser("11:00 PM", "23"));

        ArrayAdapter<TimeChooser> dataAdapter = new ArrayAdapter<TimeChooser>(getActivity(), R.layout.spinner_item_1, times);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dialog_resource_1);
        _time_chooser_spinner.setAdapter(dataAdapter);
        _time_chooser_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing the prompt entry sets "XX" again, so the submit check still asks for a
                // slot.
                selectedTime = times.get(i).getValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected the report defaults to the whole day.
                selectedTime = "24";
            }
        });
    }

    /**
     * Opens a month picker on the current month and year, limited to last year and this year, and
     * writes the result as year-MM into the travel distance field.
     */
    private void onMonthYearPickerClick()
    {
        // month picker dialog
        final Calendar c = Calendar.getInstance();
        MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(getActivity(), new MonthPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int month, int year) {
                // month is zero-based; shown as two digits
                int month1 = month + 1;
                String month1String;
                // Pads by digit count: month 8 becomes 9 and then "09", so year Y gives "Y-09",
                // while 10 to 12 are kept as they are.
                if(String.valueOf(month1).length() == 1)
                {
                    month1String = "0"+ String.valueOf(month1);
                }
                else
                    month1String = String.valueOf(month1);
                _tdr_year_month_chooser.setText(year + "-" + month1String);
            }
        }, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH));

        Calendar calendar = Calendar.getInstance();
        // Only the year is needed here, to set the picker's range.
        int year = calendar.get(Calendar.YEAR);

        // The month and year change listeners are empty; only the final onDateSet result is used.
        builder.setMinYear(year-1)
                .setMaxYear(year)
                .setTitle("Select Month")
                .setOnMonthChangedListener(new MonthPickerDialog.OnMonthChangedListener() {
                    @Override
                    public void onMonthChanged(int selectedMonth) {
                    }
                })
                .setOnYearChangedListener(new MonthPickerDialog.OnYearChangedListener() {
                    @Override
                    public void onYearChanged(int selectedYear) {
                    }
                })
                .build()
                .show();
    }
}
