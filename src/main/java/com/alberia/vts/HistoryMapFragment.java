/*
 * Shows a vehicle's recorded route for one date and time on a Google map. onCreateView reads the
 * arguments, picks the icon set and asks for the map, and onMapReady stores the map and starts
 * getHistoryData. That method posts an encoded JSON request, parses the XML reply into History
 * points, and draws a marker per point, a line between each pair of consecutive points and
 * direction arrows on longer lines. Tapping a point marker looks up its MarkerModel in markersData
 * and starts an address lookup through getReversedAddress, whose answer is later written into that
 * marker's model and window.
 */
package com.alberia.vts;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eukaprotech.networking.AsyncConnection;
import com.eukaprotech.networking.AsyncConnectionHandler;
import com.eukaprotech.networking.Parameters;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.alberia.vts.adapters.CustomInfoWindowGoogleMap;
import com.alberia.vts.model.History;
import com.alberia.vts.model.MarkerModel;
import com.alberia.vts.utils.ApiCallingFlow;
import com.alberia.vts.utils.AppPreferences;
import com.alberia.vts.utils.Encryption;
import com.alberia.vts.utils.NetworkStatus;
import com.tapadoo.alerter.Alerter;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Serves as both the map-ready callback and the listener of the map type spinner, so it holds the
 * map and the route state that these callbacks share.
 */
public class HistoryMapFragment extends Fragment implements OnMapReadyCallback, AdapterView.OnItemSelectedListener {

    /**
     * Null until onMapReady runs; isMapReady records that it has been set, and the spinner handler
     * checks that flag before touching the map.
     */
    private GoogleMap _map;
    private String vehicleID, selectedDate, selectedTime, iconType, selectedVehicleName;
    private FrameLayout _rootLayout;
    private AppPreferences preferences;
    private Spinner map_type_chooser;
    /**
     * Sixteen color resources; each route segment takes one of them at random.
     */
    int[] color900 = {R.color.red900, R.color.pick900, R.color.purple900, R.color.deepPurple900,
            R.color.indigo900,R.color.teal900, R.color.green900, R.color.lightGreen900,
            R.color.lime900, R.color.yellow900, R.color.amber900, R.color.orange900,
            R.color.deepOrange900,R.color.brown900, R.color.gray900, R.color.black};
    /**
     * Static, so these drawable ids are shared by every instance of this class and are overwritten
     * each time onCreateView runs.
     */
    private static int RED, GREEN, BLUE;
    /**
     * Keys are Marker.getId values. Only the point markers are put here, so arrow markers have no
     * entry and their taps are ignored.
     */
    private HashMap<String, MarkerModel> markersData = new HashMap<>();

    /**
     * The parsed points in reply order; that order decides which point is treated as the last
     * position and the direction of every segment.
     */
    List<History> histories = new ArrayList<>();
    /**
     * Written by the address request's callbacks and read by getReversedAddress and onComplete, so
     * it holds the most recent lookup result or message.
     */
    private String reverseAddress = null;
    /**
     * The marker whose address onComplete fills in; if another marker is tapped before a lookup
     * ends, the result goes to whichever marker is stored here at that moment.
     */
    private Marker tappedMarker;
    private boolean isMapReady = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_history_map, container, false);
        // The map fragment is looked up in the child fragment manager, and getMapAsync later calls
        // onMapReady, which is where the history request starts.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.history_map);
        mapFragment.getMapAsync(this);

        _rootLayout = view.findViewById(R.id.history_map_root_layout);
        map_type_chooser = view.findViewById(R.id.map_type_chooser);

        String[] maps = {"Normal", "Satellite", "Hybrid"};


        // Without arguments the alert is shown but the method carries on: vehicleID, selectedDate,
        // selectedTime and the name stay null, and the default icon set is chosen.
        if (getArguments() != null) {
            vehicleID = getArguments().getString("VEHICLE_ID");
            selectedDate = getArguments().getString("SELECTED_DATE");
            selectedTime = getArguments().getString("SELECTED_TIME");
            selectedVehicleName = getArguments().getString("SELECTED_VEHICLE_NAME");
            iconType = getArguments().getString("ICON_TYPE");
        } else {
            // The styled Alerter banner is shown only on Lollipop and later; older versions get a
            // plain toast with the same text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Alerter.create(getActivity())
                        .setTitle("SOMETHING WRONG !!")
                        .setText("Something seriously wrong !! . Go back and please try again")
                        .setBackgroundColorRes(R.color.c600)
                        .setTitleAppearance(R.style.AlertTextAppearance_Title)
                        .setTitleTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenormedium.ttf"))
                        .setTextAppearance(R.style.AlertTextAppearance_Text)
                        .setTextTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenorlight.ttf"))
                        .show();
            } else {
                Toast.makeText(getActivity(), "Something seriously wrong !! . Go back and please try again", Toast.LENGTH_SHORT).show();
            }
        }

        // The spinner positions follow the maps array: 0 Normal, 1 Satellite, 2 Hybrid, which is
        // the mapping onItemSelected relies on.
        map_type_chooser.setOnItemSelectedListener(this);
        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, maps);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        map_type_chooser.setAdapter(dataAdapter);

        // The literal comes first in the equals call, so a null iconType falls through to the
        // default drawables instead of throwing.
        if ("2".equals(iconType)) {
            RED = R.drawable.map_ship_red;
            GREEN = R.drawable.map_ship_green;
            BLUE = R.drawable.map_ship_blue;
        } else {
            RED = R.drawable.red;
            GREEN = R.drawable.green;
            BLUE = R.drawable.blue;
        }


        preferences = new AppPreferences(getActivity());
        // Resets the stored previous coordinates to 0.0 each time this view is created.
        preferences.putDouble("PREVIOUS_LAT", 0.0);
        preferences.putDouble("PREVIOUS_LON", 0.0);

        return view;
    }

    /**
     * Switches the map type to match the spinner position. Any index outside 0 to 2 falls back to
     * normal, and before the map is ready only a toast is shown.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (isMapReady) {
            if (i == 0) {
                _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if (i == 1) {
                _map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else if (i == 2) {
                _map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else {
                _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        } else {
            Toast.makeText(getActivity(), "MAP IS NOT READY", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        _map = googleMap;
        isMapReady = true;
        // The history request starts here, not once the view exists, because drawing the
        // response uses _map.
        getHistoryData(getView());

        // Zoom is held between 12 and 20, so the zoom level of 16 used later for the last position
        // falls inside that range.
        _map.getUiSettings().setMapToolbarEnabled(false);
        _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        _map.setMaxZoomPreference(20.0f);
        _map.setMinZoomPreference(12.0f);

        // Returning true consumes the tap, so the map's default behavior (moving the camera and
        // opening the info window) does not run. Returning false lets that default run after the
        // tag and adapter are set.
        _map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Arrow markers were never added to markersData, so tapping one does nothing.
                if (!markersData.containsKey(marker.getId())) {
                    return true;
                }

                MarkerModel model = markersData.get(marker.getId());
                // getReversedAddress returns the field's value at call time, null while its request
                // runs; the window is shown again with the address once that request finishes.
                tappedMarker = marker;
                model.setLocation(getReversedAddress(model.getLatitude(), model.getLongitude()));
                CustomInfoWindowGoogleMap customInfoWindow = new CustomInfoWindowGoogleMap(getActivity());
                _map.setInfoWindowAdapter(customInfoWindow);

                // onComplete later casts this tag back to MarkerModel, so the tag must be set
                // before any address lookup can finish.
                marker.setTag(model);
                marker.showInfoWindow();

                return false;
            }
        });

        // Map loaded
        _map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            }
        });
    }

    /**
     * Builds and posts the history request. The ApiCallingFlow subclass is given a hook that runs
     * this same method again with the same view, and it is told about success or failure through
     * onSuccessResponse and onErrorResponse. With no network, only a toast is shown and nothing is
     * sent.
     */
    private void getHistoryData(View view) {

        final ApiCallingFlow callingFlow = new ApiCallingFlow(getActivity(), _rootLayout, true) {
            @Override
            public void callCurrentApiHere() {
                getHistoryData(view);
            }
        };

        if (callingFlow.getNetworkState()) {

            String url = "https://tracking-api.example/api_v1/getHistoryData.php";

            // The payload carries the vehicle id, date, time and stored token, and the token is an
            // empty string if none is saved. If a put fails, the trace is printed and the partial
            // object is still sent.
            JSONObject object = new JSONObject();
            try {
                object.put("vID", vehicleID);
                object.put("hisDate", selectedDate);
                object.put("historyTime", selectedTime);

                String token = preferences.getString("TOKEN", "");
                object.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String data = null;
            try {
                // If encoding throws, data stays null and is still placed in the form field.
                data = Encryption.encode(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Parameters params = new Parameters();
            params.put("data", data);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");


            // The post runs asynchronously; all drawing happens in onSucceed once the reply
            // arrives.
            AsyncConnection connect = new AsyncConnection();
            connect.post(url, headers, params, new AsyncConnectionHandler() {
                @Override
                public void onSucceed(int statusCode,
                                      HashMap<String, String> responseHeader, byte[] response) {
                    if (!isAdded()) return; // the screen was left before this answer came
                    // An empty or missing body shows the location-null message and draws nothing.
                    if (response != null && response.length != 0) {

                        System.out.println("RESPONSE : " + new String(response));

                        try {
                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                            // With namespace processing off, getAttributeValue(null, name) matches
                            // attributes by their plain names.
                            factory.setNamespaceAware(false);

                            XmlPullParser xpp = factory.newPullParser();

                            xpp.setInput(new StringReader(new String(response)));
                            int eventType = xpp.getEventType();
                            // Cleared before parsing so that a repeated request does not append a
                            // second copy of the points.
                            histories.clear();

                            // Each start tag named marker becomes one History; all other tags are
                            // skipped. Its attributes are lat, lng, date in year-month-day form,
                            // engin, speed and time.
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                if (eventType == XmlPullParser.START_TAG) {
                                    String nodeName = xpp.getName();
                                    if (nodeName.equals("marker")) {
                                        double lat = Double.parseDouble(xpp.getAttributeValue(null, "lat"));
                                        double lng = Double.parseDouble(xpp.getAttributeValue(null, "lng"));
                                        String his_date = xpp.getAttributeValue(null, "date");
                                        String engine = xpp.getAttributeValue(null, "engin");
                                        String speed = xpp.getAttributeValue(null, "speed");
                                        int his_time = Integer.parseInt(xpp.getAttributeValue(null, "time"));

                                        // Splitting on '-' gives year, month and day in that
                                        // order, so the date must have at least three parts.
                                        String[] tokens = his_date.split("-");
                                        int iYear = Integer.parseInt(tokens[0]);
                                        int iMonth = Integer.parseInt(tokens[1]);
                                        int iDay = Integer.parseInt(tokens[2]);
                                        // The time attribute counts seconds since midnight. For
                                        // example, 45296 gives 12 hours, then 2096 seconds left,
                                        // which is 34 minutes and 56 seconds.
                                        int iHour = his_time / 3600;
                                        int secondsLeftAfterHours = his_time - iHour * 3600;
                                        int iMinute = secondsLeftAfterHours / 60;
                                        int iSeconds = secondsLeftAfterHours - iMinute * 60;
                                        // Shift the reported time into the device's local time zone
                                        Calendar calendar = Calendar.getInstance();
                                        TimeZone tz = calendar.getTimeZone ();
                                        // The raw offset is in milliseconds. Divided by 1000 and
                                        // then 60 it gives minutes, so an offset of 19800000 ms
                                        // becomes 330 minutes.
                                        int tzOffset     = tz.getRawOffset();
                                        if (tz.inDaylightTime(new Date())){
                                            tzOffset = tzOffset + tz.getDSTSavings();
                                        }
                                        // Calendar is lenient by default, so an hour past 23 rolls
                                        // into the next day. For example, time 82800 is 23:00, and
                                        // a +6h offset gives 23:360, which becomes 05:00 on the
                                        // following day. The offset is applied in minutes, and the
                                        // daylight saving state is that of the current moment, not
                                        // of the reported date.
                                        calendar.set(iYear, (iMonth - 1), iDay, iHour, iMinute + (tzOffset/1000/60), iSeconds);
                                        // Fields are joined without zero padding as day-month-year
                                        // hour:minute:second, so a minute of 4 prints as "4", and
                                        // the month is shifted back from Calendar's zero-based
                                        // value.
                                        String timeStamp = calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);

                                        // Speed is parsed from its string here; a missing speed
                                        // attribute makes Float.valueOf throw.
                                        histories.add(new History(engine, lat, lng, Float.valueOf(speed), timeStamp));
                                    }
                                }

                                eventType = xpp.next();
                            }
                            
                            // When no point was found, a toast is shown and the back stack is
                            // popped, returning to the previous screen.
                            if (!histories.isEmpty()) {

                                // The flow is told of success before drawing starts, and drawing
                                // then covers every parsed point.
                                callingFlow.onSuccessResponse();

                                // Each point except the last draws its own marker, a line to the
                                // next point and, for long segments, arrows. The last point draws
                                // only its titled marker and moves the camera.
                                for (int i = 0; i < histories.size(); i++) {
                                    LatLng start = new LatLng(histories.get(i).getLatitude(), histories.get(i).getLongitude());
                                    // The icon is red when the engine status is exactly "OFF".
                                    // Otherwise it is green for a speed above 0.0 and blue for
                                    // 0.0; for example "ON" with speed 0.0 gives blue.
                                    int marker = histories.get(i).getEngineStatus().equals("OFF") ? RED : (histories.get(i).getSpeed() > 0.0 ? GREEN : BLUE);
                                    // Only the final point gets a title, a snippet, an info window
                                    // opened at once and the camera move. The break ends the loop
                                    // after it.
                                    if ((i + 1) == histories.size()) {
                                        final Marker lastMarker = _map.addMarker(new MarkerOptions()
                                                .position(start)
                                                .title("LAST POSITION")
                                                .icon(BitmapDescriptorFactory.fromResource(marker))
                                                .snippet("was here")
                                                .anchor(0.5f, 0.5f)
                                                .flat(true));

                                        lastMarker.showInfoWindow();

                                        // The camera centres on the last position at zoom 16.
                                        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(start, 16);

                                        _map.animateCamera(center);

                                        MarkerModel model = new MarkerModel();
                                        model.setEngineStatus(histories.get(i).getEngineStatus());
                                        model.setLatitude(histories.get(i).getLatitude());
                                        model.setLongitude(histories.get(i).getLongitude());
                                        model.setSpeed(histories.get(i).getSpeed());
                                        model.setTimeStamp(histories.get(i).getTimeStamp());
                                        model.setVehicleName(selectedVehicleName);

                                        // The last marker is registered as well, so tapping it
                                        // shows its details and address like any other point.
                                        markersData.put(lastMarker.getId(), model);
                                        break;
                                    } else {
                                        // The next point is both the far end of this segment and
                                        // the target of the bearing the arrows use.
                                        LatLng end = new LatLng(histories.get(i + 1).getLatitude(), histories.get(i + 1).getLongitude());

                                        // The bearing in degrees clockwise from north turns the
                                        // flat arrow icons so they point from this point toward
                                        // the next.
                                        float rotation = (float) bearingBetweenLocations(start, end);

                                        MarkerOptions mapMarker = new MarkerOptions().position(start);
                                        mapMarker.anchor(0.5f, 0.5f);
                                        mapMarker.icon(BitmapDescriptorFactory.fromResource(marker));
                                        mapMarker.flat(true);


                                        MarkerModel model = new MarkerModel();
                                        model.setEngineStatus(histories.get(i).getEngineStatus());
                                        model.setLatitude(histories.get(i).getLatitude());
                                        model.setLongitude(histories.get(i).getLongitude());
                                        model.setSpeed(histories.get(i).getSpeed());
                                        model.setTimeStamp(histories.get(i).getTimeStamp());
                                        model.setVehicleName(selectedVehicleName);

                                        Marker newMarker = _map.addMarker(mapMarker);
                                        // The model is stored under the new marker's id, which is
                                        // the key the click listener looks up.
                                        markersData.put(newMarker.getId(), model);

                                        Random random = new Random();
                                        PolylineOptions line = new PolylineOptions();
                                        line.add(start);
                                        line.add(end);

                                        // Each segment draws its own color index, so neighbouring
                                        // segments can end up with the same color.
                                        line.width(7).color(getResources().getColor(color900[random.nextInt(color900.length)]));
                                        _map.addPolyline(line);

                                        // The distance is in meters along the sphere and decides
                                        // whether arrows are drawn and how many.
                                        double distance = SphericalUtil.computeDistanceBetween(start, end);

                                        // Longer segments get up to 7 direction arrows placed between the two points
                                        if (distance > 50) {

                                            // The anchor points are plain averages of latitude and
                                            // longitude, giving the points 1/2, 1/4 and 3/4 of the
                                            // way from start to end.
                                            double mid_lat = (start.latitude + end.latitude) / 2.0;
                                            double mid_lng = (start.longitude + end.longitude) / 2.0;

                                            double start_mid_lat = (start.latitude + mid_lat) / 2.0;
                                            double start_mid_lng = (start.longitude + mid_lng) / 2.0;

                                            double end_mid_lat = (end.latitude + mid_lat) / 2.0;
                                            double end_mid_lng = (end.longitude + mid_lng) / 2.0;

                                            // The cast applies to distance before the division, so
                                            // this is integer division. 650 m gives 3 arrows, and
                                            // anything over 50 m but under 200 m gives 0, so no
                                            // arrow is drawn.
                                            int arrow_count = (int) distance / 200;

                                            if (arrow_count > 7) {
                                                arrow_count = 7;
                                            }

                                            // Arrows fill the segment from the middle outward.
                                            // Arrows 1 to 3 sit at 1/2, 1/4 and 3/4, arrows 4 and
                                            // 5 at 1/8 and 7/8, and arrows 6 and 7 at 3/8 and 5/8,
                                            // so a count of 3 places them at 1/2, 1/4 and 3/4.
                                            for (int j = 1; j <= arrow_count; j++) {
                                                LatLng arrowPosition = new LatLng(mid_lat, mid_lng);
                                                switch (j) {
                                                    case 1:
                                                        arrowPosition = new LatLng(mid_lat, mid_lng);
                                                        break;
                                                    case 2:
                                                        arrowPosition = new LatLng(start_mid_lat, start_mid_lng);
                                                        break;
                                                    case 3:
                                                        arrowPosition = new LatLng(end_mid_lat, end_mid_lng);
                                                        break;
                                                    case 4:
                                                        arrowPosition = new LatLng((start.latitude + start_mid_lat) / 2.0, (start.longitude + start_mid_lng) / 2.0);
                                                        break;
                                                    case 5:
                                                        arrowPosition = new LatLng((end.latitude + end_mid_lat) / 2.0, (end.longitude + end_mid_lng) / 2.0);
                                                        break;
                                                    case 6:
                                                        arrowPosition = new LatLng((start_mid_lat + mid_lat) / 2.0, (start_mid_lng + mid_lng) / 2.0);
                                                        break;
                                                    case 7:
                                                        arrowPosition = new LatLng((mid_lat + end_mid_lat) / 2.0, (mid_lng + end_mid_lng) / 2.0);
                                                        break;
                                                }

                                                MarkerOptions arrow = new MarkerOptions().position(arrowPosition);
                                                arrow.anchor(0.5f, 0.5f);
                                                arrow.icon(BitmapDescriptorFactory.fromResource(R.drawable.arrow_top));
                                                arrow.rotation(rotation);
                                                // Flat markers keep their rotation relative to the
                                                // map, so the arrows keep pointing along the route
                                                // as the map turns.
                                                arrow.flat(true);

                                                _map.addMarker(arrow);
                                            }
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), "No history data found for this vehicle on selected date", Toast.LENGTH_SHORT).show();
                                // Leaving the screen here means an empty reply never shows an
                                // empty map.
                                getFragmentManager().popBackStack();
                            }

                        } catch (XmlPullParserException exception) {
                            // Parse and read errors go to the calling flow's error handling.
                            // Points parsed before the error stay in histories until a retry.
                            callingFlow.onErrorResponse();
                            exception.printStackTrace();
                        } catch (IOException exception) {
                            callingFlow.onErrorResponse();
                            exception.printStackTrace();
                        }

                    } else
                        Toast.makeText(getActivity(), R.string.vehicle_location_null, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(int statusCode, HashMap<String, String> responseHeader,
                                   byte[] response, Exception exception) {
                    // Network-level failures go to the same error handling as parse errors, with
                    // nothing drawn.
                    callingFlow.onErrorResponse();
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onComplete() {
                }
            });
        } else {
            Toast.makeText(getActivity(), "NO ACTIVE INTERNET CONNECTION FOUND !!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts an address lookup for one point and returns at once. Offline, it returns an
     * explanatory message. Online, it returns null and the result is delivered later through
     * onComplete into tappedMarker's model.
     */
    private String getReversedAddress(double lat, double lng) {
        if (NetworkStatus.getInstance(getActivity()).isOnline()) {
            String url = "https://tracking-api.example/api_v1/rev_geocoder.php";

            JSONObject object = new JSONObject();
            try {
                object.put("lat", lat);
                object.put("lon", lng);

                // The lookup sends the same stored token as the history request, or an empty
                // string if none is saved.
                String token = preferences.getString("TOKEN", "");
                object.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = null;
            try {
                data = Encryption.encode(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Parameters params = new Parameters();
            params.put("data", data);


            HashMap<String,String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");

            AsyncConnection connect = new AsyncConnection();
            connect.post(url, headers, params, new AsyncConnectionHandler() {
                @Override
                public void onSucceed(int statusCode,
                                      HashMap<String, String> responseHeader, byte[] response) {
                    try {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        // Namespace processing is on here, unlike in the history parser;
                        // getAttributeValue with a null namespace still reads attributes that have
                        // no prefix.
                        factory.setNamespaceAware(true);

                        XmlPullParser xpp = factory.newPullParser();

                        xpp.setInput(new StringReader(new String(response)));
                        int eventType = xpp.getEventType();

                        // The loop advances until a "marker" name is seen or the document ends.
                        while (!"marker".equals(xpp.getName()) && eventType != XmlPullParser.END_DOCUMENT)
                            eventType = xpp.next();
                        // require throws if the parser is not on a start tag named marker, for
                        // example when the document ended without one. That case is caught and
                        // becomes "Exception Occurred".
                        xpp.require(XmlPullParser.START_TAG, null, "marker");

                        // The area attribute is the address text; it is null if the attribute is
                        // absent.
                        reverseAddress = xpp.getAttributeValue(null, "area");

                    } catch (XmlPullParserException exception) {
                        reverseAddress = "Exception Occurred";
                    } catch (IOException exception) {
                        reverseAddress = "Exception Occurred";
                    }
                }

                @Override
                public void onFail(int statusCode, HashMap<String, String> responseHeader,
                                   byte[] response, Exception exception) {
                    // A failed request stores a readable message instead of an address, and
                    // onComplete writes that message into the window.
                    reverseAddress = "Address loading failed";
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onComplete() {
                    if (!isAdded()) return; // the screen was left before this answer came
                    ((MarkerModel) tappedMarker.getTag()).setLocation(reverseAddress);
                    // Showing the window again makes it redraw with the address now stored in the
                    // model.
                    tappedMarker.showInfoWindow();
                }
            });
            // Cleared after the post so that this call returns null instead of the previous
            // marker's address.
            reverseAddress = null;
        } else {
            reverseAddress = "No active internet connection found so loading textual address is failed";
        }

        return reverseAddress;
    }

    /**
     * Computes the initial great-circle bearing from the first point to the second. Inputs are
     * converted to radians with the local PI constant, and the result is in degrees in the range 0
     * to under 360, measured clockwise from north.
     */
    private double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {

        double PI = 3.14159;
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;

        double dLon = (long2 - long1);

        // y and x are the east and north parts of the direction, so a target due north gives y =
        // 0, x > 0 and a bearing of 0.
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2)
                * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        // atan2 returns -180 to 180. Adding 360 and taking the remainder moves this into 0 to 360,
        // so a due-west result of -90 becomes 270.
        brng = (brng + 360) % 360;

        return brng;
    }
}
