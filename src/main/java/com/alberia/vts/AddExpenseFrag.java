/*
 * Builds a form for adding an expense: a vehicle spinner, an expense-type spinner filled from the
 * server, a date field set through a picker dialog, and amount and description fields. Which
 * vehicles appear depends on the stored user type: types 1 and 4 list the vehicles of the stored
 * group from the local Realm database, and type 3 shows only the vehicle kept in preferences.
 * Submitting checks the fields in a fixed order, packs them with stored account values into JSON,
 * encodes it, posts it as one form field and shows the server's reply text. Both server calls send
 * the user to the login screen when the trimmed reply is logout, and ignore replies that arrive
 * after the fragment is detached.
 */
package com.alberia.vts;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.eukaprotech.networking.AsyncConnection;
import com.eukaprotech.networking.AsyncConnectionHandler;
import com.eukaprotech.networking.Parameters;
import com.alberia.vts.model.TimeChooser;
import com.alberia.vts.realm.LocalVehicle;
import com.alberia.vts.utils.ApiCallingFlow;
import com.alberia.vts.utils.AppPreferences;
import com.alberia.vts.utils.Encryption;
import com.alberia.vts.utils.NetworkStatus;
import com.tapadoo.alerter.Alerter;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AddExpenseFrag extends Fragment {

    /**
     * "XX" marks that no vehicle is chosen; submit refuses to send while the ID still holds it,
     * and the vehicle spinner's onNothingSelected sets it back.
     */
    private String selectedVehicleID = "XX";
    private String selectedVehicleName = "NOT FOUND";
    /**
     * Sent as exp_header when the expense-type spinner never reports a selection, for example when
     * the type list could not be loaded.
     */
    private String selectedExpenseType = "Gas";

    private Spinner _vListSpinner;
    private Spinner _expense_type;
    /**
     * Static so that the static nested ExpenseDatePicker, which has no reference to a fragment
     * instance, can write the picked date into the field that submit reads.
     */
    private static TextView _expense_date;
    private TextView _expense_amount;
    private TextView _expense_description;
    private FrameLayout _rootLayout;

    private Realm realmInstance;
    private RealmResults<LocalVehicle> localVehicles;
    private List<String> singleVehicleList;
    private String groupID;
    private AppPreferences preferences;
    private static String serverResponse;
    private Button _expense_submit_btn;

    String userType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_expense, container, false);

        if (getActivity() != null)
            getActivity().setTitle("Add Expense");

        // Root Layout
        _rootLayout = (FrameLayout) view.findViewById(R.id.expense_root_layout);

        // Vehicle Id
        _vListSpinner = (Spinner) view.findViewById(R.id.v_list_spinner);
        _expense_type = (Spinner) view.findViewById(R.id.expense_type);
        _expense_date = (TextView) view.findViewById(R.id.expense_date);
        _expense_amount = (TextView) view.findViewById(R.id.expense_amount);
        _expense_description = (TextView) view.findViewById(R.id.expense_description);
        _expense_submit_btn = (Button) view.findViewById(R.id.submit_expense_btn);

        _expense_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment datePicker = new ExpenseDatePicker();
                datePicker.show(getFragmentManager(), "expense_date_picker");
            }
        });

        _expense_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitExpenseParams(view);
            }
        });

        preferences = new AppPreferences(getActivity());
        // Opened here and closed in onDestroyView; the vehicle query results kept in localVehicles
        // belong to this instance.
        realmInstance = Realm.getDefaultInstance();
        groupID = preferences.getString("GROUP_ID", "");

        userType = preferences.getString("USER_TYPE", "");
        // Any other user type leaves the vehicle spinner empty and the ID at "XX", so every submit
        // stops at the vehicle check.
        if (userType.equals("1") || userType.equals("4"))
            inflateSpinnerItems();
        else if (userType.equals("3")) {
            // Single vehicle taken from the stored preferences
            singleVehicleList = new ArrayList<>();
            // The name and ID both come from preferences, so the one spinner entry and the
            // selected ID agree without a selection listener.
            singleVehicleList.add(preferences.getString("VEHICLE_NAME", ""));

            ArrayAdapter<String> dataAdapter;

            dataAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.spinner_item_1, singleVehicleList);
            dataAdapter.setDropDownViewResource(R.layout.spinner_dialog_resource_1);
            _vListSpinner.setAdapter(dataAdapter);

            selectedVehicleID = preferences.getString("VEHICLE_ID", "");
            selectedVehicleName = preferences.getString("VEHICLE_NAME", "");
        }
        // The expense types are requested on every view creation; there is no local copy of them.
        inflateExpenseType();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Closing the instance makes localVehicles unusable, so nothing may read it after this
        // point.
        realmInstance.close();
        super.onDestroyView();
    }

    // Submit expense parameter:
    private void submitExpenseParams(View view) {
        // Checks run in order vehicle, date, amount, description; only the first failing one is
        // shown, and no request is made until all pass.
        String _selectedVehicleID = selectedVehicleID;
        String _expenseAmount = _expense_amount.getText().toString();
        String _expenseDescription = _expense_description.getText().toString();
        String _expenseDate = _expense_date.getText().toString();

        if (_selectedVehicleID.equals("XX")) {
            // On Lollipop and newer a styled Alerter banner is shown; older versions get a plain
            // Toast with the same text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Alerter.create(getActivity())
                        .setTitle("ADDING EXPENSE")
                        .setBackgroundColorRes(R.color.c600)
                        .setTitleAppearance(R.style.AlertTextAppearance_Title)
                        .setTitleTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenormedium.ttf"))
                        .setText("Please select a vehicle first")
                        .setTextAppearance(R.style.AlertTextAppearance_Text)
                        .setTextTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenorlight.ttf"))
                        .show();
            } else Toast.makeText(getActivity(), "Please select a vehicle first", Toast.LENGTH_SHORT).show();

        } else if (_expenseDate.equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Alerter.create(getActivity())
                        .setTitle("ADDING EXPENSE")
                        .setBackgroundColorRes(R.color.c600)
                        .setTitleAppearance(R.style.AlertTextAppearance_Title)
                        .setTitleTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenormedium.ttf"))
                        .setText("Please select date")
                        .setTextAppearance(R.style.AlertTextAppearance_Text)
                        .setTextTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenorlight.ttf"))
                        .show();
            } else Toast.makeText(getActivity(), "Please select date", Toast.LENGTH_SHORT).show();

        } else if (!_expenseAmount.matches("\\d+\\.?\\d*|\\.\\d+") || Float.valueOf(_expenseAmount) <= 0) {
            // Reached when the amount is not a plain decimal or is not above zero: "12", "12." and
            // ".5" match the pattern, while "", "-3" and "1e2" do not; "0" and "0.0" match but
            // fail the > 0 test. Float.valueOf only runs after the pattern matched, so it never
            // sees text it cannot parse.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Alerter.create(getActivity())
                        .setTitle("ADDING EXPENSE")
                        .setBackgroundColorRes(R.color.c600)
                        .setTitleAppearance(R.style.AlertTextAppearance_Title)
                        .setTitleTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenormedium.ttf"))
                        .setText("Amount can not be empty")
                        .setTextAppearance(R.style.AlertTextAppearance_Text)
                        .setTextTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenorlight.ttf"))
                        .show();
            } else Toast.makeText(getActivity(), "Amount can not be empty", Toast.LENGTH_SHORT).show();

        } else if (_expenseDescription.equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Alerter.create(getActivity())
                        .setTitle("ADDING EXPENSE")
                        .setBackgroundColorRes(R.color.c600)
                        .setTitleAppearance(R.style.AlertTextAppearance_Title)
                        .setTitleTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenormedium.ttf"))
                        .setText("Description is required")
                        .setTextAppearance(R.style.AlertTextAppearance_Text)
                        .setTextTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenorlight.ttf"))
                        .show();
            } else
                Toast.makeText(getActivity(), "Description is required", Toast.LENGTH_SHORT).show();
        } else {
            // callCurrentApiHere is overridden to run this whole method again with the same view,
            // so each time ApiCallingFlow calls it the fields are re-read and re-checked before
            // anything is sent.
            ApiCallingFlow apiCallingFlow = new ApiCallingFlow(getActivity(), _rootLayout, false) {
                @Override
                public void callCurrentApiHere() {
                    submitExpenseParams(view);
                }
            };
            boolean networkState = apiCallingFlow.getNetworkState();

            // The request is only built and sent when getNetworkState returns true; this method
            // itself does nothing else in the other case.
            if (networkState) {

                String data;
                JSONObject jsonObjectData = new JSONObject();
                // Required Information:
                try {
                    // User type, profile, mother account and token come from preferences, while
                    // the vehicle, date, amount and description are the values checked above.
                    jsonObjectData.put("userType", preferences.getString("USER_TYPE", ""));
                    jsonObjectData.put("profileId", preferences.getString("PROFILE_ID", ""));
                    jsonObjectData.put("motherAccId", preferences.getString("MOTHER_ACCOUNT_ID", ""));
                    jsonObjectData.put("exp_vehicle", _selectedVehicleID);
                    jsonObjectData.put("exp_date", _expenseDate);
                    // Holds getValue() of the chosen expense-type entry, or "Gas" if none was ever
                    // selected.
                    jsonObjectData.put("exp_header", selectedExpenseType);
                    jsonObjectData.put("exp_amount", _expenseAmount);
                    jsonObjectData.put("exp_add", "1");
                    jsonObjectData.put("exp_desc", _expenseDescription);
                    jsonObjectData.put("token", preferences.getString("TOKEN", ""));

                } catch (JSONException e) {
                    // If a put fails, the object keeps the keys added so far and is still encoded
                    // and sent below.
                    e.printStackTrace();
                }

                // Creating request parameter:
                Parameters parameters = new Parameters();
                try {
                    // The whole JSON text is encoded by Encryption.encode and sent as the single
                    // form field named data; if encoding throws, parameters stays empty and the
                    // post still goes out.
                    data = Encryption.encode(jsonObjectData.toString());
                    parameters.put("data", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Creating headers:
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                AsyncConnection asyncConnection = new AsyncConnection();
                // The post runs asynchronously, so the handler methods below run later, possibly
                // after the user has left this screen.
                asyncConnection.post("https://fleet-service.example/api_v1/expenses_new.php", headers, parameters, new AsyncConnectionHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSucceed(int i, HashMap<String, String> hashMap, byte[] bytes) {
                        if (!isAdded()) return; // the screen was left before this answer came

                        // An empty body counts as a failed call and is reported to apiCallingFlow
                        // as an error.
                        if (bytes == null || bytes.length == 0) {
                            Toast.makeText(getActivity(), "BLANK RESPONSE", Toast.LENGTH_SHORT).show();
                            apiCallingFlow.onErrorResponse();
                            return;
                        }

                        try {
                            // Trimming lets a reply of logout with surrounding whitespace or
                            // newlines still match.
                            String s = new String(bytes, "UTF-8").trim();
                            if (s.equals("logout")) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK clears the current task, so
                                // the login screen starts alone and Back cannot return to this
                                // form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        String response = null;
                        try {
                            // The untrimmed reply text is shown as the server's message; its
                            // content is not parsed or checked.
                            response = new String(bytes, "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Alerter.create(getActivity())
                                    .setTitle("SERVER SAYS")
                                    .setBackgroundColorRes(R.color.c600)
                                    .setTitleAppearance(R.style.AlertTextAppearance_Title)
                                    .setTitleTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenormedium.ttf"))
                                    .setText(response)
                                    .setTextAppearance(R.style.AlertTextAppearance_Text)
                                    .setTextTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenorlight.ttf"))
                                    .show();
                        } else Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();

                        // Every non-empty reply other than logout is passed on as success,
                        // whatever message it carries.
                        apiCallingFlow.onSuccessResponse();

                    }

                    @Override
                    public void onFail(int i, HashMap<String, String> hashMap, byte[] bytes, Exception e) {
                        // Any transport or HTTP failure is handed to apiCallingFlow as an error,
                        // with no message shown here.
                        apiCallingFlow.onErrorResponse();
                    }
                });
            }
        }
    }

    // InflateSpinner:
    private void inflateSpinnerItems() {
        // With an empty group ID the method returns early, so no adapter or listener is set and
        // the vehicle ID stays "XX".
        List<String> vehicleList = new ArrayList<>();
        if (!groupID.equals("")) {

            realmInstance.beginTransaction();

            // The results are kept in a field because the selection listener maps a spinner
            // position back to a vehicle ID through them.
            localVehicles = realmInstance.where(LocalVehicle.class).equalTo("groupId", groupID).findAll();

            if (!localVehicles.isEmpty()) {
                // Names are added in result order, so spinner position n shows the name of
                // localVehicles entry n; the listener depends on that match.
                for (int i = 0; i < localVehicles.size(); i++) {
                    vehicleList.add(localVehicles.get(i).getvName());
                }
            }

            realmInstance.commitTransaction();

        } else return;

        ArrayAdapter<String> dataAdapter;

        dataAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item_1, vehicleList);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dialog_resource_1);
        _vListSpinner.setAdapter(dataAdapter);
        _vListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position indexes localVehicles directly, which is valid because the adapter list was
            // built from it in the same order.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Initiate selected items:
                selectedVehicleID = localVehicles.get(position).getvId();
                selectedVehicleName = localVehicles.get(position).getvName();
            }

            // With exactly one vehicle that vehicle is still taken; with none or several the ID
            // returns to "XX", which blocks submit.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Initiate selected items:
                if (localVehicles.size() == 1) {
                    selectedVehicleID = localVehicles.get(0).getvId();
                    selectedVehicleName = localVehicles.get(0).getvName();
                } else {
                    selectedVehicleID = "XX";
                    selectedVehicleName = "NOT FETCHED";
                }
            }
        });

    }

    // InflateExpense Type:
    private void inflateExpenseType() {
        // Offline, no request is made: the expense-type spinner stays empty and submit sends the
        // default "Gas".
        String data = null;
        if ((NetworkStatus.getInstance(getActivity())).isOnline()) {
            // Creating request body:
            JSONObject jsonObjectData = new JSONObject();
            try {
                jsonObjectData.put("token", preferences.getString("TOKEN", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data = Encryption.encode(jsonObjectData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Creating request parameter:
            Parameters parameters = new Parameters();
            // If encoding failed above, data is still null here and is put as the field's value.
            parameters.put("data", data);

            // Creating headers:
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");

            AsyncConnection asyncConnection = new AsyncConnection();
            // The reply is expected to be XML whose marker elements describe expense types, unless
            // it is the plain text logout.
            asyncConnection.post("https://fleet-service.example/api_v1/getExpensesHeaderList.php", headers, parameters, new AsyncConnectionHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onSucceed(int i, HashMap<String, String> hashMap, byte[] bytes) {
                    if (!isAdded()) return; // the screen was left before this answer came

                    // The raw reply is printed to standard output before any checks.
                    System.out.println("Expense type response : " + new String(bytes));
                    try {
                        String s = new String(bytes, "UTF-8").trim();
                        if (s.equals("logout")) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Final because the selection listener created below reads this list after the
                    // method returns.
                    final List<TimeChooser> expenseType = new ArrayList<TimeChooser>();

                    try {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        factory.setNamespaceAware(false);
                        XmlPullParser xpp = factory.newPullParser();
                        xpp.setInput(new StringReader(new String(bytes)));

                        int eventType = xpp.getEventType();

                        // Every start tag named marker becomes one entry built from its expName
                        // and expId attributes, and other tags are skipped; for example a tag
                        // marker with expId "7" and expName "Fuel" adds TimeChooser("Fuel", "7").
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if (eventType == XmlPullParser.START_TAG) {

                                if (xpp.getName().equals("marker")) {
                                    String rcId = xpp.getAttributeValue(null, "expId");
                                    String rcName = xpp.getAttributeValue(null, "expName");

                                    expenseType.add(new TimeChooser(rcName, rcId));
                                }
                            }

                            eventType = xpp.next();
                        }

                        // A reply that parses but holds no marker elements leaves the spinner
                        // unset and asks the user to restart the app.
                        if (expenseType.size() == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Alerter.create(getActivity())
                                        .setTitle("Something Wrong !!")
                                        .setTitleAppearance(R.style.AlertTextAppearance_Title)
                                        .setTitleTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenormedium.ttf"))
                                        .setText("Please Close your application and try again ... ")
                                        .setTextAppearance(R.style.AlertTextAppearance_Text)
                                        .setTextTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenorlight.ttf"))
                                        .show();
                            } else
                                Toast.makeText(getActivity(), "Please Close your application and try again ... ", Toast.LENGTH_SHORT).show();

                        } else {
                            // ArrayAdapter shows each TimeChooser through its toString().
                            ArrayAdapter<TimeChooser> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_1, expenseType);

                            dataAdapter.setDropDownViewResource(R.layout.spinner_dialog_resource_1);
                            _expense_type.setAdapter(dataAdapter);

                            _expense_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Position indexes expenseType because the adapter was built
                                    // from that same list.
                                    selectedExpenseType = expenseType.get(position).getValue();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    // Index 0 exists here, since this listener is only set when
                                    // the list has at least one entry.
                                    selectedExpenseType = expenseType.get(0).getValue();
                                }
                            });
                        }

                    } catch (Exception e) {
                        // A parse failure or any other exception while reading leaves the spinner
                        // and selectedExpenseType unchanged and only shows a toast.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Expense types could not be read. Please try again ...", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(int i, HashMap<String, String> hashMap, byte[] bytes, Exception e) {
                    // A failed type request is only logged; it is not retried and nothing is shown
                    // to the user.
                    e.printStackTrace();
                }
            });

        }
    }


    // Date Picker Dialog Class:
    public static class ExpenseDatePicker extends DialogFragment {

        /**
         * Turns the picked date into yyyy-MM-dd text and writes it into the form's date field,
         * which makes the date check in submit pass.
         */
        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePickerDialog gives a zero-based month, which is what Calendar.set expects:
                // month 2 is printed as 03. The time of day left from getInstance is dropped by
                // the format.
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                // The locale is fixed so the text sent as exp_date does not depend on the device's
                // language settings.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                String strDate = sdf.format(cal.getTime());
                // Writes through the static field, so the text lands in whichever date view the
                // most recently created form assigned to it.
                _expense_date.setText(strDate);
            }
        };

        /**
         * The dialog opens on today's date, read from a fresh Calendar each time it is created.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        }
    }
}
