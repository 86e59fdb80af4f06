/*
 * Fetches one vehicle's speed readings for a chosen date and time, draws them as a filled line
 * chart and shows an average speed. onCreateView copies the vehicle ID, date, time and name from
 * the fragment arguments into fields. onViewCreated then starts the request, so those fields are
 * already set when the request body is built. The request combines them with the stored token into
 * JSON, encodes it with Encryption and posts it as the single form field "data". The reply is
 * either the literal "logout", which opens LoginActivity in a cleared task, or a JSON array of
 * arrays of speed values that becomes the chart data.
 */
package com.alberia.vts;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eukaprotech.networking.AsyncConnection;
import com.eukaprotech.networking.AsyncConnectionHandler;
import com.eukaprotech.networking.Parameters;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.alberia.vts.utils.ApiCallingFlow;
import com.alberia.vts.utils.AppPreferences;
import com.alberia.vts.utils.Encryption;
import com.tapadoo.alerter.Alerter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedReportGraphFrag extends Fragment {

    private LineChart _speed_report_graph;
    private FrameLayout _rootLayout;
    private TextView _vehicle_name, _average_speed;

    private AppPreferences preferences;
    private String vehicleID, selectedDate, selectedTime, selectedVehicleName;
    /**
     * Sum of every speed parsed from one reply; it is the numerator of the average shown in
     * _average_speed.
     */
    private float allSpeedsValue = 0f;

    public SpeedReportGraphFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_speed_report_graph, container, false);

        //-----------setting title of action bar---------//
        if (getActivity() != null) {
            getActivity().setTitle("Speed Report Graph");
        }

        _rootLayout = view.findViewById(R.id.speed_report_graph_root_layout);
        _speed_report_graph = view.findViewById(R.id.speed_report_graph);
        _vehicle_name = view.findViewById(R.id.v_name);
        _average_speed = view.findViewById(R.id.average_speed);
        // preferences supplies the TOKEN value sent with every request.
        preferences = new AppPreferences(getActivity());

        //------getting Bundle data from the fragment arguments ----//
        if (getArguments() != null) {
            vehicleID = getArguments().getString("VEHICLE_ID");
            selectedDate = getArguments().getString("DATE");
            selectedTime = getArguments().getString("TIME");
            selectedVehicleName = getArguments().getString("VEHICLE_NAME");

            _vehicle_name.setText(selectedVehicleName);
        }
        else {
            // Alerter is used only on API 21 and above; older devices get a Toast with the same
            // message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Alerter.create(getActivity())
                        .setTitle("Something Wrong !!")
                        .setText("Please try again")
                        .setBackgroundColorRes(R.color.c600)
                        .show();
            }
            else
                Toast.makeText(getActivity(), "Something Wrong !! Please try again", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so the argument fields are already populated when
        // the request is built.
        fetchSpeedReportDataAndShowReport(view);
    }

    /**
     * The view parameter is only passed along so the retry hook can call this method again with
     * the same argument.
     */
    private void fetchSpeedReportDataAndShowReport(final View view) {

        // A new ApiCallingFlow is made per call, and its callCurrentApiHere reruns this whole
        // method, so a retry rebuilds the request from the current field values.
        ApiCallingFlow apiCallingFlow = new ApiCallingFlow(getActivity(), _rootLayout, false) {
            @Override
            public void callCurrentApiHere() {
                fetchSpeedReportDataAndShowReport(view);
            }
        };

        // A request is built and posted only when getNetworkState returns true; otherwise the
        // method returns without sending anything.
        if (apiCallingFlow.getNetworkState()) {
            String url = "https://api.tracking.example/api_v1/graphSpeed.php";

            JSONObject root = new JSONObject();
            // A JSONException here is only logged, so root keeps whichever keys were added before
            // the failure.
            try {
                root.put("iddv", vehicleID);
                root.put("speedDate", selectedDate);
                root.put("speedTime", selectedTime);
                root.put("token", preferences.getString("TOKEN", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String encrypted_data = null;

            try {
                // If encode throws, encrypted_data stays null and that null is still put under
                // "data" and posted.
                encrypted_data = Encryption.encode(root.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Parameters parameters = new Parameters();
            parameters.put("data", encrypted_data);

            HashMap<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/x-www-form-urlencoded");

            AsyncConnection connection = new AsyncConnection();
            connection.post(url, header, parameters, new AsyncConnectionHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFail(int statusCode, HashMap<String, String> headers, byte[] body, Exception error) {
                    // Transport failures go only to onErrorResponse; the chart keeps its no-data
                    // text.
                    apiCallingFlow.onErrorResponse();
                }

                @Override
                public void onSucceed(int statusCode, HashMap<String, String> headers, byte[] body) {
                    if (!isAdded()) return; // the screen was left before this answer came
                    try {
                        // The body is decoded as UTF-8 and trimmed, so "logout" followed by a
                        // newline still matches. The flags clear the task so Back cannot return
                        // here, and the return skips onSuccessResponse.
                        if (new String(body, "UTF-8").trim().equals("logout")) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            return;

                        }else {
                            // The no-data text is what the chart shows if setData below is never
                            // reached, for example when the reply is not valid JSON.
                            _speed_report_graph.setNoDataText("Speed Report Data Not Found");
                            _speed_report_graph.setTouchEnabled(true);
                            _speed_report_graph.setDragEnabled(true);
                            _speed_report_graph.setScaleEnabled(true);
                            _speed_report_graph.setPinchZoom(true);
                            _speed_report_graph.animateXY(500, 1000);

                            YAxis yAxisRight = _speed_report_graph.getAxisRight();
                            yAxisRight.setEnabled(false);

                            ArrayList<Entry> yvalue = new ArrayList<>();

                            try {
                                // Expected shape is an outer array of inner arrays of speeds, e.g.
                                // [[10,20,30]]. Each element goes through toString and is parsed
                                // again, so numbers and numeric strings such as "42.5" both work.
                                JSONArray jArray = new JSONArray(new String(body));
                                JSONArray jsonValue1 = null;
                                allSpeedsValue = 0f;

                                for (int i = 0; i < jArray.length(); i++) {

                                    jsonValue1 = new JSONArray(jArray.get(i).toString());

                                    for (int j = 0; j < jsonValue1.length(); j++) {
                                        float speed = Float.parseFloat(jsonValue1.get(j).toString());
                                        // The x value is the index inside its inner array, so
                                        // [[10,20,30]] gives the entries (0,10), (1,20) and
                                        // (2,30).
                                        yvalue.add(new Entry(j, speed));
                                        allSpeedsValue = allSpeedsValue + speed;
                                    }

                                }

                                // After the loop, jsonValue1 holds the last inner array. It is
                                // null when the outer array is empty, and then no average is
                                // shown. Example: [[10,20,30]] gives a sum of 60 and a divisor of
                                // 3, so the text reads "Average Speed 20 km/h".
                                if (jsonValue1 != null && jsonValue1.length() > 0) {
                                    float average_speed = allSpeedsValue / jsonValue1.length();

                                    // The default DecimalFormat groups thousands and here keeps at
                                    // most two decimals, so 1234.567 becomes "1,234.57" in an
                                    // English locale.
                                    DecimalFormat f = new DecimalFormat();
                                    f.setMaximumFractionDigits(2);

                                    if (average_speed >= 0)
                                        _average_speed.setText("Average Speed "+f.format(average_speed) + " km/h");
                                }

                                LineDataSet dataSet = new LineDataSet(yvalue, "# of Calls");
                                // Point labels come from DistanceValueFormatter, so zero and
                                // negative speeds get no label.
                                dataSet.setValueFormatter(new DistanceValueFormatter());
                                dataSet.setDrawFilled(true);
                                dataSet.setDrawCircleHole(false);
                                dataSet.setDrawCircles(false);

                                // This overload takes color resource IDs and resolves them through
                                // the given Context.
                                dataSet.setColors(new int[]{
                                        R.color.red500, R.color.pick500, R.color.purple500, R.color.deepPurple500, R.color.indigo500, R.color.blue500, R.color.lightBlue500, R.color.cyan500, R.color.teal500, R.color.green500, R.color.lightGreen500, R.color.lime500, R.color.yellow500, R.color.orange500, R.color.deepOrange500, R.color.brown500, R.color.gray500, R.color.blueGray500}, getActivity());

                                dataSet.setFillColor(Color.rgb(144, 202, 249));

                                LineData data = new LineData(dataSet);

                                XAxis xAxis = _speed_report_graph.getXAxis();
                                // The X axis is hidden entirely; the grid and axis-line settings
                                // after it only take effect if it is enabled again.
                                xAxis.setEnabled(false);
                                xAxis.setDrawGridLines(false);
                                xAxis.setAxisLineColor(Color.BLACK);

                                YAxis yAxis = _speed_report_graph.getAxisLeft();

                                yAxis.setLabelCount(6, false);
                                yAxis.setTextColor(Color.BLACK);
                                yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                                yAxis.setDrawGridLines(false);
                                yAxis.setAxisLineColor(Color.BLACK);
                                // The Y axis is pinned at 0 with no bottom padding, so the filled
                                // area starts on the axis line.
                                yAxis.setAxisMinValue(0);
                                yAxis.setSpaceBottom(0);

                                _speed_report_graph.setDescription(null);

                                _speed_report_graph.setData(data);

                                _speed_report_graph.getLegend().setEnabled(false);

                                // notifyDataSetChanged makes the chart recompute from the new
                                // data, and invalidate triggers the redraw.
                                _speed_report_graph.notifyDataSetChanged();

                                _speed_report_graph.invalidate();

                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                                // After this error report, execution still falls through to
                                // onSuccessResponse below, which keeps the error view.
                                apiCallingFlow.onErrorResponse();
                            }

                        }
                    } catch (IOException e) {
                        // Reached only if the UTF-8 decode fails; it is logged, and
                        // onSuccessResponse still runs.
                        e.printStackTrace();
                    }

                    apiCallingFlow.onSuccessResponse();
                }

                @Override
                public void onComplete() {

                }
            });
        }

    }

    /**
     * Formats point labels with two fixed decimals and grouping, e.g. 1234.5 becomes "1,234.50"
     * and 0.5 becomes "0.50"; 0 gives an empty label.
     */
    private class DistanceValueFormatter implements IValueFormatter {
        private DecimalFormat mFormat; // decimal formatting

        public DistanceValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0.00");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                        ViewPortHandler viewPortHandler) {

            // only positive values get a label
            if (value > 0)
                return mFormat.format(value);
            else
                return "";
        }
    }

}
