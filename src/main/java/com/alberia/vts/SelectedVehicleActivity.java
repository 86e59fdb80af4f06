/*
 * Shows one chosen vehicle, taking its id, name, engine status, speed and icon type from intent
 * extras. It tints the car picture by engine state and speed, and copies the id, name, icon type
 * and, from API 21, a colour word into AppPreferences. A refresh menu item posts an encrypted
 * request with the vehicle id and the stored TOKEN, then recolours the picture from the engin and
 * speed attributes of the reply's first "marker" element. Seven public handlers open
 * AdminThirdLayer with a POSITION extra from "1" to "7", and only the text-tracking one also
 * forwards vehicle details.
 */
package com.alberia.vts;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eukaprotech.networking.AsyncConnection;
import com.eukaprotech.networking.AsyncConnectionHandler;
import com.eukaprotech.networking.Parameters;
import com.alberia.vts.utils.AppPreferences;
import com.alberia.vts.utils.Encryption;
import com.alberia.vts.utils.NetworkStatus;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SelectedVehicleActivity extends AppCompatActivity {

    private TextView _vehicleName, _engineStatus;
    private ImageView _vehicle_image;
    private ProgressBar progressBar;

    /**
     * Created in onCreate; getVehicleLocation also reads the TOKEN value from it.
     */
    private AppPreferences preferences;

    /**
     * Filled from intent extras in onCreate, then sent in the refresh request and forwarded by
     * goToTextTracking; they stay null when the intent carries no extras.
     */
    private String vehicleName, engineStatus, vehicleId, vehicleSpeed, iconType;

    {
        // Runs before the constructor body, so iconType stays "" only if onCreate finds no extras.
        // When extras exist but lack VEHICLE_ICON, getString replaces it with null.
        iconType = "";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_vehicle);

        // Getting Toolbar From XML
        Toolbar toolbar = (Toolbar) findViewById(R.id.selected_vehicle_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Initializing views
        _vehicleName = (TextView) findViewById(R.id.v_name);
        _engineStatus = (TextView) findViewById(R.id.engine_status);
        _vehicle_image = (ImageView) findViewById(R.id.vehicle_image);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Initializing Shared Preferences & Setup Data
        preferences = new AppPreferences(getApplicationContext());


        Bundle extras = getIntent().getExtras();
        // Once extras exist, VEHICLE_NAME and ENGINE_STATUS must be present because both are
        // upper-cased below without a null check, and VEHICLE_SPEED, if present, must parse as a
        // float.
        if (extras != null){
            vehicleId = extras.getString("VEHICLE_ID");
            vehicleName = extras.getString("VEHICLE_NAME");
            engineStatus = extras.getString("ENGINE_STATUS");
            vehicleSpeed = extras.getString("VEHICLE_SPEED");
            iconType = extras.getString("VEHICLE_ICON");

            // Colour rule: exactly "OFF" gives red regardless of speed; otherwise a speed above
            // zero gives green and zero or less gives blue. For example "ON" with "12.5" is green,
            // "ON" with "0" is blue, and "OFF" with "40" is red. The comparison is case-sensitive,
            // and with no VEHICLE_SPEED the layout's default picture stays.
            if (vehicleSpeed != null){
                float speedVal = Float.parseFloat(vehicleSpeed);
                if (engineStatus.equals("OFF")){
                    // Only from API 21 does each branch also restyle the engine label and write
                    // V_COLOR; older devices just swap the picture, so no V_COLOR is written
                    // there.
                    if (Build.VERSION.SDK_INT >= 21){
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_red, getTheme()));
                        _engineStatus.setBackgroundResource(R.drawable.bg_style_shape_3);
                        preferences.putString("V_COLOR", "RED");
                    }else {
                        _vehicle_image.setImageResource(R.drawable.car_red);
                    }

                }else {
                    if (speedVal > 0){
                        if (Build.VERSION.SDK_INT >= 21){
                            _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_green, getTheme()));
                            _engineStatus.setBackgroundResource(R.drawable.bg_style_shape_4);
                            preferences.putString("V_COLOR", "GREEN");
                        }else {
                            _vehicle_image.setImageResource(R.drawable.car_green);
                        }
                    }else {
                        if (Build.VERSION.SDK_INT >= 21){
                            _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_blue, getTheme()));
                            _engineStatus.setBackgroundResource(R.drawable.bg_style_shape_2);
                            preferences.putString("V_COLOR", "BLUE");
                        }else {
                            _vehicle_image.setImageResource(R.drawable.car_blue);
                        }
                    }
                }
            }
            _vehicleName.setText(vehicleName.toUpperCase());
            // The label reads, for example, "ENGINE ON", while the toolbar title is replaced by
            // the name in lower case.
            _engineStatus.setText("ENGINE "+engineStatus.toUpperCase());
            getSupportActionBar().setTitle(vehicleName.toLowerCase());

            // Put in Shared Preferences
            preferences.putString("VEHICLE_ID", vehicleId);
            preferences.putString("VEHICLE_NAME", vehicleName);
            preferences.putString("ICON_TYPE", iconType);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.selected_vehicle_menu, menu);
        // Returning true lets the inflated menu, which holds the refresh item, be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_refresh) {
            // Call for location getter
            getVehicleLocation();
            return true;
        }

        // Ids other than refresh fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the latest tracking data for vehicleId and recolours the picture from it. With no
     * connection it only shows a toast; otherwise it shows the progress bar, which onComplete
     * hides again.
     */
    private void getVehicleLocation(){
        if (NetworkStatus.getInstance(getApplicationContext()).isOnline()){
            progressBar.setVisibility(View.VISIBLE);
            String encMessage = null;
            JSONObject param = new JSONObject();
            try {
                // The body is the vehicle id under "iddv" plus the stored token, "" if none is
                // stored; it is then encoded and posted as the form field "data", as on the reset
                // screen.
                param.put("iddv", vehicleId);
                param.put("token", preferences.getString("TOKEN", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                encMessage = Encryption.encode(param.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Parameters parameters = new Parameters();
            parameters.put("data", encMessage);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");

            // Finally call for API Response and play with it
            AsyncConnection connection = new AsyncConnection();
            connection.post("https://droid.tracking.example/api_v1/getTrackingData.php", headers, parameters, new AsyncConnectionHandler() {
                @Override
                public void onStart() {}

                @Override
                public void onSucceed(int statusCode, HashMap<String, String> headers, byte[] response) {
                    if (response != null && response.length != 0){

                        try {
                            // Creating Factory
                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                            // Turn on namespace awareness
                            factory.setNamespaceAware(true);
                            XmlPullParser xmlPullParser = factory.newPullParser();

                            xmlPullParser.setInput(new StringReader(new String(response)));
                            // Start Parsing
                            int eventType = xmlPullParser.getEventType();
                            // Same scan as the reset screen: it halts at the first "marker", and a
                            // reply without one ends as a parsing exception.
                            while (!("marker").equals(xmlPullParser.getName())){
                                if (eventType == XmlPullParser.END_DOCUMENT){
                                    break;
                                }
                                eventType = xmlPullParser.next();
                            }
                            xmlPullParser.require(XmlPullParser.START_TAG, null, "marker");

                            xmlPullParser.getDepth();
                            // Attributes are read without a namespace from the marker start tag
                            // the parser now sits on.
                            String engin = xmlPullParser.getAttributeValue(null, "engin");
                            String speed = xmlPullParser.getAttributeValue(null, "speed");

                            // Same rule as onCreate but with the red, green and blue drawables
                            // instead of the car_ ones: exactly "OFF" is red, else a speed above
                            // zero is green, otherwise blue. Speed must be numeric text such as
                            // "35.0". Unlike onCreate, this changes no label background and writes
                            // no V_COLOR.
                            if (engin.equals("OFF") == true){
                                if (Build.VERSION.SDK_INT >= 21){
                                    _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.red, getTheme()));
                                }else {
                                    _vehicle_image.setImageResource(R.drawable.red);
                                }

                            }else {
                                if (Float.valueOf(speed) > 0){
                                    if (Build.VERSION.SDK_INT >= 21){
                                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.green, getTheme()));
                                    }else {
                                        _vehicle_image.setImageResource(R.drawable.green);
                                    }
                                }else {
                                    if (Build.VERSION.SDK_INT >= 21){
                                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.blue, getTheme()));
                                    }else {
                                        _vehicle_image.setImageResource(R.drawable.blue);
                                    }
                                }
                            }
                            // Shows the raw engin value, without the "ENGINE " prefix that
                            // onCreate adds.
                            _engineStatus.setText(engin);
                        }catch (XmlPullParserException e1){
                            e1.printStackTrace();
                        }catch (IOException e1){
                            e1.printStackTrace();
                        }
                    }else {
                        // A null or empty body shows the vehicle_location_null string resource.
                        Toast.makeText(getApplicationContext(), R.string.vehicle_location_null, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(int statusCode, HashMap<String, String> headers, byte[] response, Exception error) {
                    Toast.makeText(SelectedVehicleActivity.this, "Something Wrong Occurred", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {
                    // Hides the progress bar shown before the request.
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }else {
            Toast.makeText(this, "No Internet Connection Found !!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each goTo handler is public, returns void and takes one View, the shape Android requires for
     * a method named in a layout's android:onClick. This one opens AdminThirdLayer with POSITION
     * "1" and no vehicle data.
     */
    public void goToMapTracking(View view){
        // Start Activity
        Intent intent = new Intent(SelectedVehicleActivity.this, AdminThirdLayer.class);
        intent.putExtra("POSITION", "1");
        startActivity(intent);
    }
    /**
     * Only this handler forwards the name, id and engine status, taken from the fields filled in
     * onCreate; they are null if the screen was opened without extras.
     */
    public void goToTextTracking(View view){
        // Start Activity
        Intent intent = new Intent(SelectedVehicleActivity.this, AdminThirdLayer.class);
        intent.putExtra("POSITION", "2");
        intent.putExtra("VEHICLE_NAME", vehicleName);
        intent.putExtra("VEHICLE_ID", vehicleId);
        intent.putExtra("ENGINE_STATUS", engineStatus);
        startActivity(intent);
    }
    /**
     * Positions "3" to "7" follow the same pattern as "1" and pass only the POSITION string.
     */
    public void goToVehicleInfo(View view){
        // Start Activity
        Intent intent = new Intent(SelectedVehicleActivity.this, AdminThirdLayer.class);
        intent.putExtra("POSITION", "3");
        startActivity(intent);
    }
    public void goToDriverInfo(View view){
        // Start Activity
        Intent intent = new Intent(SelectedVehicleActivity.this, AdminThirdLayer.class);
        intent.putExtra("POSITION", "4");
        startActivity(intent);
    }
    public void goToVehicleSettings(View view){
        // Start Activity
        Intent intent = new Intent(SelectedVehicleActivity.this, AdminThirdLayer.class);
        intent.putExtra("POSITION", "5");
        startActivity(intent);
    }
    public void goToHistory(View view){
        // Start Activity
        Intent intent = new Intent(SelectedVehicleActivity.this, AdminThirdLayer.class);
        intent.putExtra("POSITION", "6");
        startActivity(intent);
    }
    public void goToBilling(View view){
        // Start Activity
        Intent intent = new Intent(SelectedVehicleActivity.this, AdminThirdLayer.class);
        intent.putExtra("POSITION", "7");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
