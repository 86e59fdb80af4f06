/*
 * Shows one vehicle's travel distances for a month as a bar chart, with a total line above it.
 * onCreateView reads the month, vehicle id and name from the fragment arguments and binds the
 * views. onViewCreated then starts one request that sends those values and the stored token as a
 * single encoded form field. The reply is either the word logout, which sends the user to
 * LoginActivity, or a JSON array of arrays of numbers. Each number becomes one bar and their sum
 * becomes the total. The chart is built in code and is added to its holder only after its data has
 * been set.
 */
package com.alberia.vts;

import android.content.Intent;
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
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelDistanceGraphFrag extends Fragment {

    private AppPreferences mAppPreferences;

    /**
     * Copied from the arguments in onCreateView and read when the request is built; all three stay
     * null when the fragment was created without arguments.
     */
    private String yearMonth, vehicleID, selectedVehicleName;

    /**
     * Created in code rather than taken from the layout, and placed into mGraphHolder only at the
     * end of a reply that parsed without error.
     */
    private BarChart mBarChart;
    /**
     * rootLayout is the view handed to ApiCallingFlow; mGraphHolder is the container that finally
     * receives the chart.
     */
    private FrameLayout rootLayout, mGraphHolder;

    /**
     * Sum of every value parsed from one reply; each reply starts it again from 0.
     */
    private float totalDistance = 0.0f;
    private TextView _total_distance, _vehicle_name;

    public TravelDistanceGraphFrag() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to container, because the fragment manager adds the returned
        // view itself.
        View v = inflater.inflate(R.layout.fragment_travel_distance_graph, container, false);

        if (getActivity() != null) {
            getActivity().setTitle("Travel Distance Graph");
        }

        rootLayout = v.findViewById(R.id.travel_distance_graph_root);
        mGraphHolder = v.findViewById(R.id.fragment_distance_report_graph);
        _vehicle_name = v.findViewById(R.id.v_name);
        _total_distance = v.findViewById(R.id.total_distance);

        mBarChart = new BarChart(getActivity());

        mAppPreferences = new AppPreferences(getActivity());

        // With no arguments the three fields stay null and only a notice is shown, but the fetch
        // in onViewCreated still runs; JSONObject.put with a null value leaves that key out of the
        // request body.
        if (getArguments() != null) {
            yearMonth = getArguments().getString("YEAR_MONTH");
            vehicleID = getArguments().getString("VEHICLE_ID");
            selectedVehicleName = getArguments().getString("VEHICLE_NAME");

            _vehicle_name.setText(selectedVehicleName);

        } else {
            // Alerter is used from API 21 up; older devices get a plain Toast with the same
            // message.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Alerter.create(getActivity())
                        .setTitle("Something Wrong !!")
                        .setText("Please try again")
                        .setBackgroundColorRes(R.color.c600)
                        .show();

            }else{
                Toast.makeText(getActivity(), "Something Wrong !! Please try again", Toast.LENGTH_SHORT).show();
            }


        }

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts here rather than in onCreateView, so rootLayout, the text views and the
        // argument fields are all set before ApiCallingFlow and the reply handler use them.
        fetchTravelDistanceReportData(view);
    }

    private void fetchTravelDistanceReportData(final View v) {
        // Each call builds a new ApiCallingFlow whose callCurrentApiHere repeats this same fetch
        // with the same view whenever the flow invokes it.
        final ApiCallingFlow apiCallingFlow = new ApiCallingFlow(getActivity(), rootLayout, false) {
            @Override
            public void callCurrentApiHere() {
                fetchTravelDistanceReportData(v);
            }
        };

        // When getNetworkState returns false, no request is sent and nothing else in this method
        // runs.
        if (apiCallingFlow.getNetworkState()) {

            String request = null;
            JSONObject json = new JSONObject();

            System.out.println("month : " + yearMonth);

            // The plain JSON body has the keys month, vID and token; a token missing from
            // preferences is sent as an empty string.
            try {
                json.put("month", yearMonth);
                json.put("vID", vehicleID);
                json.put("token", mAppPreferences.getString("TOKEN",""));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // If encoding throws, the error is only printed and request stays null, which is
                // still put under data below.
                request = Encryption.encode(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Parameters params = new Parameters();

            params.put("data", request);

            HashMap<String, String> headers = new HashMap<>();
            // The form content type matches Parameters, which carries only the single encoded data
            // field.
            headers.put("Content-Type", "application/x-www-form-urlencoded");

            new AsyncConnection().post("https://tracker-backend.example/api_v1/graphTravelDistance.php"
                            , headers, params
                            , new AsyncConnectionHandler() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSucceed(int i, HashMap<String, String> hashMap, byte[] bytes) {
                            if (!isAdded()) return; // the screen was left before this answer came
                            String response = new String(bytes);
                            System.out.println("Response : "+response);
                            try {
                                // Decoding with a named charset declares
                                // UnsupportedEncodingException, an IOException, hence the catch. A
                                // body that reads logout once surrounding whitespace is trimmed
                                // opens LoginActivity on a cleared task, and the return skips all
                                // parsing.
                                if (new String(bytes, "UTF-8").trim().equals("logout")) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    return;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {

                                List<BarEntry> entries = new ArrayList<BarEntry>();

                                JSONArray jsonArray = new JSONArray(response);
                                totalDistance = 0.0f;

                                for (int i1 = 0; i1 < jsonArray.length(); i1++) {

                                    // Each outer element is turned back into text and parsed again
                                    // as an array, so every element must itself be a JSON array or
                                    // a JSONException ends the parse.
                                    JSONArray jsonInnerArray = new JSONArray(jsonArray.get(i1).toString());

                                    for(int j=0; j<jsonInnerArray.length(); j++) {

                                        // A value that is not numeric throws
                                        // NumberFormatException, caught with JSONException below.
                                        float val = Float.parseFloat(jsonInnerArray.get(j).toString());

                                        // The x value is the index inside its own inner array plus
                                        // one, so each inner array places its values at x = 1, 2,
                                        // 3 and so on. Example: [[12.5, 0, 30]] gives bars at x 1,
                                        // 2 and 3 and a total of 42.5.
                                        entries.add(new BarEntry((float)(j+1), val));
                                        mBarChart.notifyDataSetChanged();
                                        totalDistance = totalDistance + val;
                                    }

                                }

                                // The total keeps at most two decimals and uses the default
                                // locale's grouping; for example, 1234.567 shows as 1,234.57 in an
                                // English locale.
                                DecimalFormat decimalFormat = new DecimalFormat();
                                decimalFormat.setMaximumFractionDigits(2);


                                _total_distance.setText("Total Travel Distance " + decimalFormat.format(totalDistance) + " KM");


                                // The label text of the data set is never shown, because the
                                // legend is turned off further down.
                                BarDataSet mBarDataSet = new BarDataSet(entries, "# of Calls");
                                mBarDataSet.setValueFormatter(new DistanceValueFormatter());

                                BarData data = new BarData(mBarDataSet);

                                XAxis xAxis = mBarChart.getXAxis();
                                // One x label per bar, rotated 270 degrees so each label reads
                                // vertically beneath its bar.
                                xAxis.setLabelCount(entries.size());
                                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                                xAxis.setLabelRotationAngle(270);
                                xAxis.setTextColor(getResources().getColor(R.color.c900));
                                xAxis.setAxisLineColor(getResources().getColor(R.color.c500));

                                YAxis yAxis = mBarChart.getAxisLeft();
                                yAxis.setTextColor(getResources().getColor(R.color.c900));
                                yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                                yAxis.setDrawGridLines(true);
                                yAxis.setAxisLineColor(getResources().getColor(R.color.c500));
                                // About six y labels; passing false lets the chart pick rounded
                                // steps instead of forcing exactly six.
                                yAxis.setLabelCount(6, false);
                                yAxis.setSpaceBottom(0f);
                                // The y axis starts at 0, so short days show as short bars.
                                yAxis.setAxisMinimum(0f);

                                // The array holds colour resource ids, which setColors resolves
                                // through the activity. Bars take the 18 colours in turn, so the
                                // 19th bar starts again at the first one.
                                mBarDataSet.setColors(new int[]{
                                                R.color.red500, R.color.pick500, R.color.purple500, R.color.deepPurple500
                                                , R.color.indigo500, R.color.blue500, R.color.lightBlue500, R.color.cyan500
                                                , R.color.teal500, R.color.green500, R.color.lightGreen500, R.color.lime500
                                                , R.color.yellow500, R.color.orange500, R.color.deepOrange500, R.color.brown500
                                                , R.color.gray500, R.color.blueGray500}
                                        , getActivity());

                                // Only the left axis carries labels; the right axis is hidden.
                                YAxis rightAxis = mBarChart.getAxisRight();
                                rightAxis.setEnabled(false);

                                mBarChart.animateY(750);

                                mBarChart.setNoDataText("No Travel Distance Report Data Found");
                                mBarChart.setDescription(null);
                                mBarChart.setData(data);

                                mBarChart.getLegend().setEnabled(false);

                                // invalidate redraws the chart with the new data and axis
                                // settings, while animateY above makes the bars grow upward over
                                // 750 ms.
                                mBarChart.invalidate();

                                // Adding the chart as the last step means it appears only after a
                                // reply was fully parsed.
                                mGraphHolder.addView(mBarChart);

                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                                // After a parse failure, execution still falls through to
                                // onSuccessResponse below, which keeps the error view.
                                apiCallingFlow.onErrorResponse();
                            }

                            apiCallingFlow.onSuccessResponse();
                        }

                        @Override
                        public void onFail(int i, HashMap<String, String> hashMap, byte[] bytes,
                                           Exception e) {
                            // A failed request is only reported to ApiCallingFlow; the chart and
                            // the total stay as they were.
                            apiCallingFlow.onErrorResponse();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }

    }

    /**
     * Labels each bar with its value to two decimals and with thousands grouping, so 1234.5 shows
     * as 1,234.50. Zero and negative values get an empty label, so empty days show no number above
     * their bar.
     */
    private class DistanceValueFormatter implements IValueFormatter {

        private DecimalFormat mFormat;

        public DistanceValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0.00");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

            if(value>0.00f) {
                return mFormat.format(value);
            } else {
                return "";
            }
        }
    }

}
