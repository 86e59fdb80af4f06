/*
 * Shows one vehicle's live position on a map by polling a server and drawing each new fix.
 * onCreateView reads the vehicle settings from preferences, picks the icon set and builds a timer
 * task. onMapReady keeps the map and starts that task. Each poll sends the vehicle id, the session
 * token and the last offset, encoded into a single form field. A reply is either the word "logout"
 * or XML whose marker element gives position, time, engine state and speed. A fix becomes a
 * marker, and after the first one also a coloured line and direction arrows from the stored
 * previous position; markersData and the PREVIOUS_LAT/LON preferences carry state between polls.
 */
package com.alberia.vts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.eukaprotech.networking.AsyncConnection;
import com.eukaprotech.networking.AsyncConnectionHandler;
import com.eukaprotech.networking.Parameters;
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
import com.alberia.vts.model.MarkerModel;
import com.alberia.vts.utils.AppPreferences;
import com.alberia.vts.utils.Encryption;
import com.alberia.vts.utils.NetworkStatus;

import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MapTrackingFrag extends Fragment implements OnMapReadyCallback, AdapterView.OnItemSelectedListener {

    /**
     * Read once in onCreateView, with an empty string when unset; iconType "2" picks the ship
     * icons, and vehicleName is copied into every MarkerModel.
     */
    private String vehicleId, vehicleName, iconType;
    /**
     * Drawable ids for the vehicle marker: RED when the engine is "OFF", GREEN when moving, BLUE
     * when stopped with the engine on. Being static, they are shared by all instances and set
     * again by each onCreateView.
     */
    private static int RED, GREEN, BLUE;
    /**
     * Supplies the token and vehicle id for each request and holds the previous fix between polls.
     */
    private AppPreferences preferences;
    private String selectedVehicleName;
    private Spinner map_type_chooser;
    /**
     * Null until onMapReady runs; isMapReady records that it has been set.
     */
    private GoogleMap _map;
    private Marker previousMarker;
    /**
     * Maps a marker id to the data behind it, for vehicle-position markers only (arrows are never
     * added). A non-empty map means a fix has already been drawn, which decides whether the next
     * fix gets a line and arrows.
     */
    private HashMap<String, MarkerModel> markersData = new HashMap<>();
    /**
     * Sent as "offset" in each request and replaced by the offset attribute of every parsed
     * marker, so each poll passes back what the previous answer gave. The first request sends "0".
     */
    private String oldOffset = "0";
    private boolean isMapReady = false;
    /**
     * The task runs on the timer's thread. It only posts to the main-thread handler, because map
     * and view calls must run there.
     */
    private Timer timer;
    private TimerTask doAsynchronousTask;
    /**
     * Each line segment takes one colour from this list at random.
     */
    int[] color900 = {R.color.red900, R.color.pick900, R.color.purple900, R.color.deepPurple900, R.color.indigo900,
            R.color.cyan900, R.color.teal900, R.color.green900, R.color.lightGreen900, R.color.lime900, R.color.yellow900,
            R.color.amber900, R.color.orange900, R.color.deepOrange900, R.color.brown900, R.color.gray900, R.color.black};

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_tracking, container, false);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_tracking_map);
        // The map arrives asynchronously. Until onMapReady runs, _map is null, so polling starts
        // there.
        mapFragment.getMapAsync(this);

        map_type_chooser = (Spinner) rootView.findViewById(R.id.map_type_chooser);
        // Label order must match the positions handled in onItemSelected: 0 normal, 1 satellite, 2
        // hybrid.
        String[] map_type_chooser_labels = new String[]{"Normal", "Satellite", "Hybrid"};

        preferences = new AppPreferences(getActivity());
        vehicleId = preferences.getString("VEHICLE_ID", "");
        vehicleName = preferences.getString("VEHICLE_NAME", "");
        iconType = preferences.getString("ICON_TYPE", "");

        /*Init previous location*/
        preferences = new AppPreferences(getActivity());
        // These zeros are never drawn: the previous position is read only once markersData holds a
        // marker, and each drawn fix then writes its own position here.
        preferences.putDouble("PREVIOUS_LAT", 0);
        preferences.putDouble("PREVIOUS_LON", 0);

        // Any value other than "2", including the empty default, selects the standard car icons.
        if (iconType.equals("2")) {
            RED = R.drawable.map_ship_red;
            GREEN = R.drawable.map_ship_green;
            BLUE = R.drawable.map_ship_blue;
        } else {
            RED = R.drawable.red;
            GREEN = R.drawable.green;
            BLUE = R.drawable.blue;
        }
        // A spinner reports its initial selection after layout, which can reach onItemSelected
        // before the map is ready and show the not-ready toast.
        map_type_chooser.setOnItemSelectedListener(this);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, map_type_chooser_labels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        map_type_chooser.setAdapter(dataAdapter);

        // Created on the main thread, since onCreateView runs there, so its posted runnables run
        // on the main thread too.
        final Handler handler = new Handler();
        // Scheduled only from onMapReady. A cancelled Timer cannot be scheduled again, so each new
        // view needs the fresh Timer made here.
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        // Any exception from a poll is swallowed, so a failed or malformed
                        // response just waits for the next tick.
                        try {
                            getVehicleLocationData();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops future polls. A request already sent may still answer afterwards, which is why
        // both callbacks check isAdded.
        timer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Before the map exists a selection only shows a toast, and the chosen type is not applied
        // later. onMapReady always starts with the normal type.
        if (isMapReady) {
            if (position == 0) {
                _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if (position == 1) {
                _map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else if (position == 2) {
                _map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else {
                _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        } else {
            Toast.makeText(getActivity(), "MAP IS NOT READY", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Sends one poll and handles the reply asynchronously in the handler below. The method itself
     * returns at once, so exceptions thrown while handling the reply never reach the try block
     * around its caller.
     */
    private void getVehicleLocationData() {
        if (NetworkStatus.getInstance(getActivity()).isOnline()) {

            String url = "https://api.fleet-tracker.example/api_v1/getTrackingData.php";
            JSONObject jsonObject = new JSONObject();
            try {
                // Id and token are read from preferences on each poll rather than from the fields.
                // If a put fails, the error is printed and the request is still sent.
                jsonObject.put("iddv", preferences.getString("VEHICLE_ID", ""));
                jsonObject.put("token", preferences.getString("TOKEN", ""));
                jsonObject.put("offset", oldOffset);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = null;
            try {
                // The JSON text is encoded by Encryption.encode and sent as the single form field
                // "data". If encoding throws, data stays null.
                data = Encryption.encode(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Parameters params = new Parameters();
            params.put("data", data);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");

            AsyncConnection connection = new AsyncConnection();
            connection.post(url, headers, params, new AsyncConnectionHandler() {
                @Override
                public void onSucceed(int statusCode, HashMap<String, String> headers, byte[] result) {
                    if (!isAdded()) return; // the screen was left before this answer came
                    if (result != null && result.length != 0) {
                        try {
                            // UnsupportedEncodingException is a subclass of IOException, so the
                            // catch below covers this conversion.
                            String str = new String(result, "UTF-8");
                            str = str.trim();
                            // A trimmed body of exactly "logout" ends the session. CLEAR_TASK with
                            // NEW_TASK removes the current task, so Back cannot return to this
                            // screen.
                            if (str.equals("logout")) {
                                Intent i = new Intent(getActivity(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {

                            // auto-detect the best factory it can find
                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                            // request a namespace-aware parser
                            factory.setNamespaceAware(true);

                            // now we can create a new parser
                            XmlPullParser xpp = factory.newPullParser();

                            xpp.setInput(new StringReader(new String(result)));
                            int eventType = xpp.getEventType();

                            // quick moving to 'marker' tag
                            while (!"marker".equals(xpp.getName()) && eventType != XmlPullParser.END_DOCUMENT) {
                                eventType = xpp.next();
                            }
                            xpp.require(XmlPullParser.START_TAG, null, "marker");
                            int depth = xpp.getDepth();
                            // The offset is stored before the other attributes are parsed, so it
                            // advances even if a later value fails to parse.
                            oldOffset = xpp.getAttributeValue(null, "offset");
                            double lat = Double.parseDouble(xpp.getAttributeValue(null, "lat"));
                            double lon = Double.parseDouble(xpp.getAttributeValue(null, "lng"));
                            int sec = Integer.parseInt(xpp.getAttributeValue(null, "time"));
                            // The date is split on "-" into year, month and day in that order. The
                            // month is 1-based and is reduced by one for Calendar below.
                            String date = xpp.getAttributeValue(null, "date");
                            String engine = xpp.getAttributeValue(null, "engin");
                            String speed = xpp.getAttributeValue(null, "speed");
                            //Converting string to date timestamp

                            String[] tokens = date.split("-");


                            int year = Integer.parseInt(tokens[0]);
                            int month = Integer.parseInt(tokens[1]);
                            int day = Integer.parseInt(tokens[2]);
                            // The "time" attribute is seconds since midnight. For example, 45296
                            // splits into hour 12, 2096 seconds left, min 34 and sec 56.
                            int hour = sec / 3600;
                            int secondsLeftAfterHours = sec - (hour * 3600);
                            int min = secondsLeftAfterHours / 60;
                            sec = secondsLeftAfterHours - (min * 60);

                            Calendar c = Calendar.getInstance();
                            TimeZone tz = c.getTimeZone();
                            int offset = tz.getRawOffset();
                            // Daylight saving is added only if it is in effect now. For example, a
                            // raw offset of +1 h with 1 h of DST gives 7 200 000 ms, which is 120
                            // minutes.
                            if (tz.inDaylightTime(new Date())) {
                                offset = offset + tz.getDSTSavings();
                            }
                            // The device's offset is added in minutes, so a zone such as UTC+5:45
                            // adds 345 minutes here. The offset is taken for the current moment,
                            // not for the fix's date.
                            min += offset / 1000 / 60;

                            // Calendar is lenient by default, so a time pushed past 23:59 or below 0
                            // by the offset rolls into the next or previous day. For example, sec
                            // 82800 (23:00) plus a +6 offset gives 23:360, which becomes 05:00 on
                            // the following day.
                            c.set(year, month - 1, day, hour, min, sec);

                            // Reading the fields back gives the values normalised by the lenient
                            // set. None are zero-padded, so 9 h 5 min 7 s prints as "9:5:7" after
                            // day/month/year.
                            String strDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
                            String strMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
                            String strYear = String.valueOf(c.get(Calendar.YEAR));
                            String strHour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
                            String strMin = String.valueOf(c.get(Calendar.MINUTE));
                            String strSec = String.valueOf(c.get(Calendar.SECOND));
                            String timestamp = strDay + "/" + strMonth + "/" + strYear + " " + strHour + ":" + strMin + ":" + strSec;

                            String location = xpp.getAttributeValue(null, "loc");
                            int resourceId;
                            LatLng currentLatLng = new LatLng(lat, lon);

                            // The speed is parsed only when the engine is not "OFF". For example,
                            // "ON" with "0" gives BLUE, "ON" with "12.5" gives GREEN, and "OFF"
                            // gives RED whatever the speed.
                            if (engine.equals("OFF"))
                                resourceId = RED;
                            else {
                                float currentSpeed = Float.parseFloat(speed);
                                if (currentSpeed > 0)
                                    resourceId = GREEN;
                                else
                                    resourceId = BLUE;
                            }

                            // Compares the new fix with the stored previous one. Returning on an
                            // exact match also skips the preference update and the camera move.
                            if (markersData.size() > 0) {
                                LatLng oldLatLng = new LatLng(preferences.getDouble("PREVIOUS_LAT", 0), preferences.getDouble("PREVIOUS_LON", 0));
                                //Nothing new to draw while the position is unchanged
                                if (oldLatLng.latitude == currentLatLng.latitude && oldLatLng.longitude == currentLatLng.longitude)
                                    return;

                                // The bearing from the old to the new position rotates only the
                                // arrow markers. The vehicle marker itself is drawn unrotated.
                                float rotation = (float) bearingBetweenLocations(oldLatLng, currentLatLng);
                                /*Marker with info window*/
                                Marker marker = _map.addMarker(new MarkerOptions()
                                        .position(currentLatLng)
                                        .icon(BitmapDescriptorFactory.fromResource(resourceId))
                                        .anchor(0.5f, 0.5f)
                                        .flat(true));

                                //Marker properties
                                MarkerModel markerModel = new MarkerModel();
                                markerModel.setEngineStatus(engine);
                                markerModel.setLatitude(lat);
                                markerModel.setLongitude(lon);
                                markerModel.setSpeed(Float.parseFloat(speed));
                                markerModel.setTimeStamp(timestamp);
                                markerModel.setLocation(location);
                                markerModel.setVehicleName(vehicleName);

                                // Earlier markers stay on the map and in markersData, since
                                // nothing in this class removes them. Each past fix can therefore
                                // still be clicked for its own details.
                                markersData.put(marker.getId(), markerModel);

                                CustomInfoWindowGoogleMap customInfoWindow = new CustomInfoWindowGoogleMap(getActivity());
                                _map.setInfoWindowAdapter(customInfoWindow);

                                marker.setTag(markerModel);
                                // Only one info window is open at a time on a Google map, so
                                // showing this one closes the previous marker's window.
                                marker.showInfoWindow();
                                /*Store the current marker*/
                                previousMarker = marker;

                                Random r = new Random();
                                /*Draw Poly Line*/
                                PolylineOptions options = new PolylineOptions();
                                options.add(oldLatLng);
                                options.add(currentLatLng);
                                options.width(7).color(getResources().getColor(color900[r.nextInt(color900.length)]));
                                _map.addPolyline(options);

                                // The distance is in metres along the sphere. Arrows are drawn
                                // only beyond 30 m.
                                double distance = SphericalUtil.computeDistanceBetween(oldLatLng, currentLatLng);
                                if (distance > 30) {
                                    // These average latitude and longitude directly, giving
                                    // fractions of the segment from the old point (0) to the new
                                    // one (1): the half is at 0.5, T1 at 0.75 and T2 at 0.25.
                                    double halfLat = (currentLatLng.latitude + oldLatLng.latitude) / 2;
                                    double halfLon = (currentLatLng.longitude + oldLatLng.longitude) / 2;

                                    double halfLatT1 = (currentLatLng.latitude + halfLat) / 2;
                                    double halfLonT1 = (currentLatLng.longitude + halfLon) / 2;

                                    double halfLatT2 = (oldLatLng.latitude + halfLat) / 2;
                                    double halfLonT2 = (oldLatLng.longitude + halfLon) / 2;

                                    //one arrow per 200 m, at most 7
                                    int halfMarkerCount = (int) distance / 200;

                                    if (halfMarkerCount > 7)
                                        halfMarkerCount = 7;

                                    // By h the arrows land at fractions 0.5, 0.75, 0.25, 0.875,
                                    // 0.125, 0.625 and 0.375. Small counts therefore sit near the
                                    // middle, and larger counts fill in outward and between.
                                    for (int h = 1; h <= halfMarkerCount; h++) {
                                        // Starts at the midpoint, the same as case 1, so the
                                        // variable is always set.
                                        LatLng customLatLng = new LatLng(halfLat, halfLon);
                                        switch (h) {
                                            case 1:
                                                customLatLng = new LatLng(halfLat, halfLon);
                                                break;

                                            case 2:
                                                customLatLng = new LatLng(halfLatT1, halfLonT1);
                                                break;

                                            case 3:
                                                customLatLng = new LatLng(halfLatT2, halfLonT2);
                                                break;

                                            case 4:
                                                double halfLatT3 = (currentLatLng.latitude + halfLatT1) / 2;
                                                double halfLonT3 = (currentLatLng.longitude + halfLonT1) / 2;
                                                customLatLng = new LatLng(halfLatT3, halfLonT3);
                                                break;

                                            case 5:
                                                double halfLatT4 = (oldLatLng.latitude + halfLatT2) / 2;
                                                double halfLonT4 = (oldLatLng.longitude + halfLonT2) / 2;
                                                customLatLng = new LatLng(halfLatT4, halfLonT4);
                                                break;

                                            case 6:
                                                double halfLatT5 = (halfLatT1 + halfLat) / 2;
                                                double halfLonT5 = (halfLonT1 + halfLon) / 2;
                                                customLatLng = new LatLng(halfLatT5, halfLonT5);
                                                break;

                                            case 7:
                                                double halfLatT6 = (halfLat + halfLatT2) / 2;
                                                double halfLonT6 = (halfLon + halfLonT2) / 2;
                                                customLatLng = new LatLng(halfLatT6, halfLonT6);
                                                break;
                                        }

                                        // Flat, centre-anchored arrows rotate with the map, so the
                                        // bearing stays relative to north. Leaving them out of
                                        // markersData makes clicks on them do nothing.
                                        MarkerOptions markerOption = new MarkerOptions().position(customLatLng);
                                        markerOption.anchor(0.5f, 0.5f);
                                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.arrow_top));
                                        markerOption.rotation(rotation);
                                        markerOption.flat(true);

                                        Marker arrowMarker = _map.addMarker(markerOption);
                                    }
                                }
                            } else {
                                /*Marker with info window*/
                                Marker marker = _map.addMarker(new MarkerOptions()
                                        .position(currentLatLng)
                                        .icon(BitmapDescriptorFactory.fromResource(resourceId))
                                        .anchor(0.5f, 0.5f)
                                        .flat(true));

                                MarkerModel markerModel = new MarkerModel();
                                markerModel.setEngineStatus(engine);
                                markerModel.setLatitude(lat);
                                markerModel.setLongitude(lon);
                                markerModel.setSpeed(Float.parseFloat(speed));
                                markerModel.setTimeStamp(timestamp);
                                markerModel.setLocation(location);
                                markerModel.setVehicleName(vehicleName);

                                markersData.put(marker.getId(), markerModel);

                                CustomInfoWindowGoogleMap customInfoWindow = new CustomInfoWindowGoogleMap(getActivity());
                                _map.setInfoWindowAdapter(customInfoWindow);

                                marker.setTag(markerModel);
                                marker.showInfoWindow();
                                /*Store the current marker*/
                                previousMarker = marker;
                            }

                            //Remember position and move the camera
                            preferences.putDouble("PREVIOUS_LAT", lat);
                            preferences.putDouble("PREVIOUS_LON", lon);
                            currentLatLng = new LatLng(lat, lon);
                            // Zoom 16 lies inside the 12–20 range set in onMapReady.
                            _map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16f));

                        } catch (XmlPullParserException xppe) {
                            // A reply without a marker element, or with malformed XML, ends here.
                            // The IOException below comes from the parser's reader.
                            Toast.makeText(getActivity(), "Parser Error", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else
                        Toast.makeText(getActivity(), R.string.vehicle_location_null, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(int statusCode, HashMap<String, String> headers, byte[] result, Exception e) {
                    if (!isAdded()) return; // the screen was left before this answer came
                    // Transport or HTTP failures only show a toast. The next poll still runs on
                    // schedule.
                    Toast.makeText(getActivity(), "Location parsing failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onStart() {

                }
            });
        } else {
            Toast.makeText(getActivity(), "No active internet connection found", Toast.LENGTH_SHORT).show();
            // Going offline pops this screen where it is on the back stack; leaving it stops the
            // timer.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        _map = googleMap;
        isMapReady = true;
        // The first poll runs immediately, then every 15 000 ms until the view is destroyed.
        timer.schedule(doAsynchronousTask, 0, (1000 * 15));
        // Hides the map toolbar, fixes the zoom between 12 and 20, and turns on the traffic layer.
        _map.getUiSettings().setMapToolbarEnabled(false);
        _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        _map.setMaxZoomPreference(20.0f);
        _map.setMinZoomPreference(12.0f);
        googleMap.setTrafficEnabled(true);
        _map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes clicks on arrows, so no info window opens and the camera
                // stays put. Returning false for vehicle markers lets the map show the window and
                // centre on the marker.
                if (!markersData.containsKey(marker.getId())) {
                    return true;
                }
                MarkerModel markerModel = markersData.get(marker.getId());
                CustomInfoWindowGoogleMap customInfoWindow = new CustomInfoWindowGoogleMap(getActivity());
                _map.setInfoWindowAdapter(customInfoWindow);
                marker.setTag(markerModel);
                marker.showInfoWindow();
                return false;
            }
        });

        _map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            }
        });
    }

    /**
     * Initial great-circle bearing from latLng1 to latLng2, in degrees clockwise from north. For
     * example, moving straight north gives dLon 0, y 0 and x > 0, so the result is 0. Moving east
     * along the equator gives x 0 and y > 0, so the result is 90.
     */
    private double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {

        double PI = 3.14159;
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;

        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        // atan2 gives −180 to 180 degrees, and this maps the result into 0 to 360, so −90 becomes
        // 270.
        brng = (brng + 360) % 360;

        return brng;
    }
}
