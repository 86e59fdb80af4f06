/*
 * Standalone activity version of the vehicle-settings edit screen. onCreate sets up a toolbar with
 * an up arrow, fills the form from its own intent extras, styles the vehicle header from stored
 * preferences and wires the submit button to updateVehicleSettings. That method encodes a JSON
 * payload into one "data" form field and posts it asynchronously; a "logout" reply opens the login
 * screen, another non-empty reply is shown in a dialog whose OK button returns RESULT_OK with the
 * token and vehicle ID, and an empty reply or a failure shows a toast. Its payload keys for the
 * vehicle ID and favorite flag differ from those in EditVSettingsFrag.
 */
package com.alberia.vts;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eukaprotech.networking.AsyncConnection;
import com.eukaprotech.networking.AsyncConnectionHandler;
import com.eukaprotech.networking.Parameters;
import com.eukaprotech.networking.URLBuilder;
import com.alberia.vts.utils.AppPreferences;
import com.alberia.vts.utils.Encryption;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditVehicleSettings extends AppCompatActivity {

    /**
     * Looked up once in onCreate and used later by the request callbacks.
     */
    private ImageView _vehicle_image;
    private TextView _vehicle_engin_status, _vehicle_name;
    private FrameLayout _progress_visibility;
    private EditText _s_email, _s_cell, _s_speed;
    private Switch _s_is_bookmarked;
    private Button _s_submit;

    /**
     * The first four only prefill the form; vehicleID is sent with each submit and returned in the
     * result intent.
     */
    private String sEmail, sCell, sSpeed, sBookmarked, vehicleID;

    private AppPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_vehicle_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.edit_v_settings_toolbar);
        toolbar.setTitle("Edit Settings");
        setSupportActionBar(toolbar);
        // The toolbar must be set as the support action bar first, otherwise getSupportActionBar()
        // would have no bar to configure.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow goes through onBackPressed, so leaving this way sets no result here and the
        // caller gets the default RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditVehicleSettings.this.onBackPressed();
            }
        });


        _vehicle_image = (ImageView) findViewById(R.id.vehicle_image);
        _vehicle_engin_status = (TextView) findViewById(R.id.engine_status);
        _vehicle_name = (TextView) findViewById(R.id.v_name);

        _progress_visibility = (FrameLayout) findViewById(R.id.progress_visibility);

        _s_email = (EditText) findViewById(R.id.s_email);
        _s_cell = (EditText) findViewById(R.id.s_cell);
        _s_speed = (EditText) findViewById(R.id.s_speed);
        _s_is_bookmarked = (Switch) findViewById(R.id.s_is_favorite);
        _s_submit = (Button) findViewById(R.id.s_submit);

        // All five values come from the launching intent, so callers must supply these extras.
        sEmail = getIntent().getExtras().getString("S_EMAIL");
        sCell = getIntent().getExtras().getString("S_CELL");
        sSpeed = getIntent().getExtras().getString("S_SPEED");
        sBookmarked = getIntent().getExtras().getString("S_IS_FAVORITE");
        vehicleID = getIntent().getExtras().getString("VEHICLE_ID");


        // Null extras leave each field with its layout default.
        if (sEmail != null) { _s_email.setText(sEmail); }
        if (sCell != null) { _s_cell.setText(sCell); }
        if (sSpeed != null) { _s_speed.setText(sSpeed); }
        if (sBookmarked != null) {
            // Only "1" checks the switch; any other non-null value unchecks it.
            if (sBookmarked.equals("1")) {
                _s_is_bookmarked.setChecked(true);
            } else {
                _s_is_bookmarked.setChecked(false);
            }
        }

        // The application context is used here, so the preferences object does not depend on this
        // activity instance.
        preferences = new AppPreferences(getApplicationContext());
        final String userType = preferences.getString("USER_TYPE", "");
        _vehicle_name.setText(preferences.getString("VEHICLE_NAME", ""));

        // Styling happens only for USER_TYPE "1" with a non-empty V_COLOR; "RED" shows ENGINE OFF,
        // "GREEN" ENGINE ON, any other value the blue car with UNKNOWN.
        if (userType.equals("1")) {
            if (!preferences.getString("V_COLOR", "").equals("")){
                String v_color = preferences.getString("V_COLOR", "");
                if (v_color.equals("RED")) {
                    // API 21 and above pass the activity theme to getDrawable; older versions use
                    // setImageResource.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_red, getTheme()));
                    }
                    else{
                        _vehicle_image.setImageResource(R.drawable.car_red);
                    }
                    _vehicle_engin_status.setBackgroundResource(R.drawable.bg_style_shape_3);
                    _vehicle_engin_status.setText("ENGINE OFF");

                } else if (v_color.equals("GREEN")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_green, getTheme()));
                    }
                    else{
                        _vehicle_image.setImageResource(R.drawable.car_green);
                    }
                    _vehicle_engin_status.setBackgroundResource(R.drawable.bg_style_shape_4);
                    _vehicle_engin_status.setText("ENGINE ON");

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_blue, getTheme()));
                    }
                    else{
                        _vehicle_image.setImageResource(R.drawable.car_blue);
                    }
                    _vehicle_engin_status.setBackgroundResource(R.drawable.bg_style_shape_2);
                    _vehicle_engin_status.setText("UNKNOWN");
                }
            }
        }


        //---update vehicle settings---//
        _s_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateVehicleSettings();
            }
        });

    }


    //---update vehicle settings---//
    private void updateVehicleSettings() {

        // The vehicle ID goes under "setting_vehicleID" and the switch under "isFavorite" as "on"
        // or "off", where the fragment uses "setting-vehicleID" and "flip-3".
        JSONObject params = new JSONObject();
        try {
            params.put("updateButton", "1");
            params.put("setting_vehicleID", vehicleID);
            params.put("settingCell", _s_cell.getText().toString());
            params.put("settingEmail", _s_email.getText().toString());
            params.put("settingSpeed", _s_speed.getText().toString());
            params.put("isFavorite", (_s_is_bookmarked.isChecked())?"on":"off");
            params.put("token", preferences.getString("TOKEN", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Parameters parameters = new Parameters();
        try {
            // If encoding throws, parameters stays empty and the post is still made without a
            // "data" field.
            parameters.put("data", Encryption.encode(params.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        final String url = "https://api.vehicle-tracking.example/api_v1/setVehicleSettings.php";
        URLBuilder.build(url, parameters);

        AsyncConnection connection = new AsyncConnection();
        connection.post(url, headers, parameters, new AsyncConnectionHandler() {
            @Override
            public void onStart() {
                _progress_visibility.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSucceed(int statusCode, HashMap<String, String> httpDataHeaders, byte[] httpData) {
                try {
                    // The logout check runs before the empty-body check here, so the null guard is
                    // needed before decoding; the trimmed UTF-8 text must equal "logout" exactly.
                    if (httpData != null && new String(httpData,"UTF-8").trim().equals("logout")) {
                        Intent intent = new Intent(EditVehicleSettings.this, LoginActivity.class);
                        // Clearing the task removes this screen, so Back from the login screen
                        // does not return to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only a non-null, non-empty body reaches the dialog; its text is shown unchanged.
                if (httpData != null && (httpData.length != 0)){

                    new LovelyStandardDialog(EditVehicleSettings.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                            .setTopColorRes(R.color.c600)
                            .setButtonsColorRes(R.color.c900)
                            .setIcon(R.drawable.gp_vts_text_logo)
                            .setTitle("SERVER SAYS")
                            .setCancelable(false)
                            .setMessage(new String(httpData))
                            .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    // The result carries the stored token and the vehicle ID, not
                                    // a changed flag, and is sent whatever text the server
                                    // returned.
                                    intent.putExtra("TOKEN", preferences.getString("TOKEN", ""));
                                    intent.putExtra("VEHICLE_ID", vehicleID);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            })
                            .show();
                }
                else {
                    // Reached when the request succeeded but returned no body.
                    Toast.makeText(EditVehicleSettings.this, "Response not found !!", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFail(int statusCode, HashMap<String, String> httpDataHeaders, byte[] httpData, Exception error) {
                // The form keeps its values, so the user can press submit again.
                Toast.makeText(EditVehicleSettings.this, "Vehicle settings are not saved. Please try again ..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                // Hides the overlay that onStart made visible.
                _progress_visibility.setVisibility(View.GONE);
            }
        });



    }// end update vehicle settings method
}
