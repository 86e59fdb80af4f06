/*
 * Shows live text status for the vehicle stored in preferences: its name, an engine-state image,
 * its location, the time the vehicle reported and the time of the last fetch. onCreateView fills
 * the static parts from preferences, then starts a Timer that every 15 seconds posts
 * getVehicleLocation to the main thread through a Handler. Each request sends the vehicle ID, the
 * token and the last offset, encoded as one form field. The XML reply's marker element supplies a
 * new offset, kept in oldOffset for the next request, along with time, date, engine and location
 * attributes that fill the text views. A "logout" reply opens LoginActivity in a cleared task.
 */
package com.alberia.vts;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.eukaprotech.networking.AsyncConnection;
import com.eukaprotech.networking.AsyncConnectionHandler;
import com.eukaprotech.networking.Parameters;
import com.alberia.vts.utils.ApiCallingFlow;
import com.alberia.vts.utils.AppPreferences;
import com.alberia.vts.utils.Encryption;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TextTracking extends Fragment {

    private AppPreferences preferences;
    private ImageView _vehicle_image;
    private TextView _vehicle_name, _vehicle_engin_status, _location, _parse_time, _vehicle_time, _engine_status;
    private FrameLayout _rootLayout;

    /**
     * Starts at "0" and is replaced by the offset attribute of each parsed reply, which the next
     * request sends back.
     */
    private String oldOffset = "0";
    private Timer timer;


    public TextTracking() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_text_tracking, container, false);

        //-----------setting title of action bar---------//
        if (getActivity() != null) {
            getActivity().setTitle("Text Location");
        }

        _rootLayout = v.findViewById(R.id.text_tracking_root_layout);

        _vehicle_image = v.findViewById(R.id.vehicle_image);
        _vehicle_engin_status = v.findViewById(R.id.engine);
        _vehicle_name = v.findViewById(R.id.vehicle_name);
        _location = v.findViewById(R.id.location);
        _parse_time = v.findViewById(R.id.parsing_time);
        _vehicle_time = v.findViewById(R.id.vehicle_time);
        _engine_status = v.findViewById(R.id.engine_status);

        preferences = new AppPreferences(getActivity());
        // The name comes from preferences, not from fragment arguments.
        _vehicle_name.setText(preferences.getString("VEHICLE_NAME", ""));

        // The colored car image and engine badge are set only for USER_TYPE "1" with a non-empty
        // V_COLOR; otherwise the layout defaults stay.
        if (preferences.getString("USER_TYPE", "").equals("1")) {
            if (!preferences.getString("V_COLOR", "").equals("")) {
                String color = preferences.getString("V_COLOR", "");

                // "RED" maps to engine off, "GREEN" to engine on, and any other non-empty value to
                // unknown.
                if (color.equals("RED")) {
                    // The getDrawable overload that takes a Theme exists only from API 21, hence
                    // the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_red, getActivity().getTheme()));
                    else
                        _vehicle_image.setImageResource(R.drawable.car_red);

                    _vehicle_engin_status.setBackgroundResource(R.drawable.bg_style_shape_3);
                    _vehicle_engin_status.setText("ENGINE OFF");

                } else if (color.equals("GREEN")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_green, getActivity().getTheme()));
                    else
                        _vehicle_image.setImageResource(R.drawable.car_green);

                    _vehicle_engin_status.setBackgroundResource(R.drawable.bg_style_shape_4);
                    _vehicle_engin_status.setText("ENGINE ON");

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_blue, getActivity().getTheme()));
                    else
                        _vehicle_image.setImageResource(R.drawable.car_blue);

                    _vehicle_engin_status.setBackgroundResource(R.drawable.bg_style_shape_2);
                    _vehicle_engin_status.setText("UNKNOWN");
                }
            }

        }


        // The Handler is created on the main thread, so runnables posted to it can touch views.
        // The TimerTask itself runs on the Timer's own background thread.
        final Handler handler = new Handler();
        timer = new Timer();
        // refresh the vehicle location every 15 seconds on the main thread
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception is swallowed so a failed update does not crash the
                            // main thread, and the Timer keeps firing.
                            getVehicleLocation(v);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // The first run starts immediately (delay 0) and then repeats every 15000 ms, until the
        // view is destroyed.
        timer.schedule(doAsynchronousTask, 0, 15000);

        return v;
    }

    @Override
    public void onDestroyView() {
        timer.cancel();
        super.onDestroyView();
    }

    private void getVehicleLocation(final View view) {
        // callCurrentApiHere lets ApiCallingFlow retry by running the same request again with the
        // current oldOffset.
        ApiCallingFlow apiCallingFlow = new ApiCallingFlow(getActivity(), _rootLayout, false) {
            @Override
            public void callCurrentApiHere() {
                getVehicleLocation(view);
            }
        };

        if (apiCallingFlow.getNetworkState()) {
            String url = "https://api.tracking.example/api_v1/getTrackingData.php";

            JSONObject root = new JSONObject();
            try {
                root.put("iddv", preferences.getString("VEHICLE_ID", ""));
                root.put("token", preferences.getString("TOKEN", ""));
                // This is "0" on the first request and afterwards the offset from the previous
                // reply.
                root.put("offset", oldOffset);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String encrypted_data = null;

            try {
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
                public void onSucceed(int statusCode, HashMap<String, String> headers, byte[] body) {
                    if (!isAdded()) return; // the screen was left before this answer came
                    // An empty reply shows a toast and counts as success without parsing anything.
                    if (body == null || body.length == 0) {
                        Toast.makeText(getActivity(), R.string.vehicle_location_null, Toast.LENGTH_SHORT).show();
                        apiCallingFlow.onSuccessResponse();

                    } else {
                        try {
                            // A trimmed "logout" reply opens LoginActivity in a cleared task, and
                            // onSuccessResponse is not called.
                            if (new String(body, "UTF-8").trim().equals("logout")) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                            }else {
                                try {
                                    //------Creating Parser Instance----//
                                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                    factory.setNamespaceAware(true);

                                    XmlPullParser xpp = factory.newPullParser();
                                    // Here the body is decoded with the platform default charset,
                                    // unlike the UTF-8 decode used for the logout check.
                                    xpp.setInput(new StringReader(new String(body)));
                                    int eventType = xpp.getEventType();

                                    // advance to the "marker" element
                                    while (!"marker".equals(xpp.getName()) && eventType != XmlPullParser.END_DOCUMENT) {
                                        eventType = xpp.next();
                                    }
                                    xpp.require(XmlPullParser.START_TAG, null, "marker");

                                    xpp.getDepth();
                                    // The offset is stored before the other attributes are read,
                                    // so it is kept even if later parsing throws.
                                    String off = xpp.getAttributeValue(null, "offset");
                                    oldOffset = off;

                                    //-------Pick Data from XML------//
                                    int vehicle_epoch_time = Integer.parseInt(xpp.getAttributeValue(null, "time"));
                                    String _date = xpp.getAttributeValue(null, "date");

                                    String _engin = xpp.getAttributeValue(null, "engin");
                                    String _loc = xpp.getAttributeValue(null, "loc");

                                    // The date is read as year-month-day: tmp[0] is the year,
                                    // tmp[1] the month and tmp[2] the day.
                                    String[] tmp = _date.split("-");

                                    int date = Integer.parseInt(tmp[2]);
                                    int month = Integer.parseInt(tmp[1]);
                                    int year = Integer.parseInt(tmp[0]);

                                    // Example: 3725 seconds gives 1 hour, 3725 − 3600 = 125 left
                                    // over, then 2 minutes and 5 seconds.
                                    int vehicle_hours = vehicle_epoch_time / 3600;
                                    vehicle_epoch_time -= vehicle_hours * 3600;

                                    int vehicle_min = vehicle_epoch_time / 60;
                                    int vehicle_sec = vehicle_epoch_time - (60 * vehicle_min);

                                    Calendar cal = Calendar.getInstance();
                                    TimeZone tz = cal.getTimeZone();

                                    // shift the time by the local timezone offset (including DST)
                                    long tzOffset = tz.getRawOffset();
                                    // The DST saving is added only while the device zone is in
                                    // daylight time now, judged by the current date rather than
                                    // the vehicle's date.
                                    long millisDiffDST = cal.getTimeZone().inDaylightTime(new Date()) ? cal.getTimeZone().getDSTSavings() : 0;
                                    tzOffset += millisDiffDST;
                                    // Added in minutes, so a +5:30 zone adds 330 minutes and a
                                    // raw offset of 21600000 ms adds 360.
                                    vehicle_min += tzOffset / 1000 / 60;

                                    // Calendar months are 0-based, hence month - 1. The default
                                    // Calendar is lenient, so 22:00 + 360 minutes rolls over to
                                    // 04:00 on the next day, and the fields read below reflect
                                    // that rollover.
                                    cal.set(year, month - 1, date, vehicle_hours, vehicle_min, vehicle_sec);

                                    int date1 = cal.get(Calendar.DAY_OF_MONTH);
                                    int month1 = cal.get(Calendar.MONTH) + 1;
                                    int year1 = cal.get(Calendar.YEAR);

                                    int h = cal.get(Calendar.HOUR_OF_DAY);
                                    int m = cal.get(Calendar.MINUTE);
                                    int sec = cal.get(Calendar.SECOND);

                                    // Fields are not zero-padded, so the result looks like
                                    // 5/3/2021 4:5:9.
                                    _vehicle_time.setText(date1+ "/"+month1+ "/"+year1+ " "+ h + ":" + m + ":" + sec);

                                    //---------calculating parsing_time----//
                                    String format = "MMM dd,yyyy HH:mm";
                                    long system_time = System.currentTimeMillis();
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
                                    Date parsing_time = new Date(system_time);

                                    // This shows the device clock at parse time, using
                                    // Date.toString's default format.
                                    _parse_time.setText(String.valueOf(parsing_time));
                                    _engine_status.setText(_engin);
                                    _location.setText(_loc);

                                } catch (XmlPullParserException e) {
                                    e.printStackTrace();
                                    // After a parse error is reported, execution still reaches
                                    // onSuccessResponse below.
                                    apiCallingFlow.onErrorResponse();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    apiCallingFlow.onErrorResponse();
                                }

                                apiCallingFlow.onSuccessResponse();
                            }
                        } catch (IOException e) {
                            // Reached only if the UTF-8 decode fails; it is logged, and neither
                            // success nor error is reported.
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFail(int statusCode, HashMap<String, String> headers, byte[] body, Exception error) {
                    // Transport failures go to onErrorResponse; the views keep the values from the
                    // last successful update.
                    apiCallingFlow.onErrorResponse();
                }

                @Override
                public void onComplete() {
                }
            });
        }

    }
}
