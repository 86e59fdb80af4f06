/*
 * Shows an editable vehicle-settings form inside a fragment and posts the edited values to the
 * server. onCreateView fills the form from the host activity's intent extras, styles the vehicle
 * header from stored preferences and wires the submit button to updateVehicleSettings. That method
 * builds a JSON payload, passes its text through Encryption.encode into a single "data" form field
 * and posts it asynchronously. A "logout" reply opens the login screen, any other non-empty reply
 * appears in a dialog whose OK button finishes the host activity with a result, and an empty reply
 * or a failure shows a toast.
 */
package com.alberia.vts;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

public class EditVSettingsFrag extends Fragment {
    /**
     * View references are looked up once in onCreateView and then used by the request callbacks,
     * so they must stay bound to the inflated layout while a request is running.
     */
    private ImageView _vehicle_image;
    private TextView _vehicle_engin_status, _vehicle_name;
    private FrameLayout _progress_visibility;
    private EditText _s_email, _s_cell, _s_speed;
    private Switch _s_is_bookmarked;
    private Button _s_submit;

    /**
     * Filled from the launching intent; the first four only prefill the form, while vehicleID is
     * sent again with every submit.
     */
    private String sEmail, sCell, sSpeed, sBookmarked, vehicleID;

    /**
     * Created in onCreateView and read again in updateVehicleSettings for the token, so a submit
     * relies on onCreateView having run first.
     */
    private AppPreferences preferences;

    public EditVSettingsFrag() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns this view and the framework adds it
        // to the container itself.
        final View mView = inflater.inflate(R.layout.fragment_edit_vsettings, container, false);
        if (getActivity() != null) {
            getActivity().setTitle("Edit Settings");
        }
        _vehicle_image = (ImageView) mView.findViewById(R.id.vehicle_image);
        _vehicle_engin_status = (TextView) mView.findViewById(R.id.engine_status);
        _vehicle_name = (TextView) mView.findViewById(R.id.v_name);

        _progress_visibility = (FrameLayout) mView.findViewById(R.id.progress_visibility);

        _s_email = (EditText) mView.findViewById(R.id.s_email);
        _s_cell = (EditText) mView.findViewById(R.id.s_cell);
        _s_speed = (EditText) mView.findViewById(R.id.s_speed);
        _s_is_bookmarked = (Switch) mView.findViewById(R.id.s_is_favorite);
        _s_submit = (Button) mView.findViewById(R.id.s_submit);

        // Values come from the host activity's intent, not from fragment arguments, so whichever
        // activity shows this fragment has to carry these keys.
        sEmail = getActivity().getIntent().getExtras().getString("S_EMAIL");
        sCell = getActivity().getIntent().getExtras().getString("S_CELL");
        sSpeed = getActivity().getIntent().getExtras().getString("S_SPEED");
        sBookmarked = getActivity().getIntent().getExtras().getString("S_IS_FAVORITE");
        vehicleID = getActivity().getIntent().getExtras().getString("VEHICLE_ID");


        // A null extra leaves that field with its layout default instead of overwriting it with an
        // empty string.
        if (sEmail != null) { _s_email.setText(sEmail); }
        if (sCell != null) { _s_cell.setText(sCell); }
        if (sSpeed != null) { _s_speed.setText(sSpeed); }
        // Only the exact string "1" turns the switch on; for example "0" or "true" turn it off,
        // and a null value leaves the layout default.
        if (sBookmarked != null) {
            if (sBookmarked.equals("1")) {
                _s_is_bookmarked.setChecked(true);
            } else {
                _s_is_bookmarked.setChecked(false);
            }
        }

        preferences = new AppPreferences(getActivity());
        final String userType = preferences.getString("USER_TYPE", "");
        _vehicle_name.setText(preferences.getString("VEHICLE_NAME", ""));

        // The header is styled only when USER_TYPE is "1" and a non-empty V_COLOR is stored; other
        // users keep the layout's default image and status text.
        if (userType.equals("1")) {
            if (!preferences.getString("V_COLOR", "").equals("")){
                String v_color = preferences.getString("V_COLOR", "");
                // V_COLOR picks the look: "RED" gives the red car and ENGINE OFF, "GREEN" the
                // green car and ENGINE ON, and any other value, such as "YELLOW", the blue car and
                // UNKNOWN.
                if (v_color.equals("RED")) {
                    // From API 21 the theme-aware getDrawable overload is used; older versions
                    // load the same drawable by resource ID.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_red, getActivity().getTheme()));
                    }
                    else{
                        _vehicle_image.setImageResource(R.drawable.car_red);
                    }
                    _vehicle_engin_status.setBackgroundResource(R.drawable.bg_style_shape_3);
                    _vehicle_engin_status.setText("ENGINE OFF");

                } else if (v_color.equals("GREEN")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_green, getActivity().getTheme()));
                    }
                    else{
                        _vehicle_image.setImageResource(R.drawable.car_green);
                    }
                    _vehicle_engin_status.setBackgroundResource(R.drawable.bg_style_shape_4);
                    _vehicle_engin_status.setText("ENGINE ON");

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_blue, getActivity().getTheme()));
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

        return mView;
    }


    //---update vehicle settings---//
    private void updateVehicleSettings() {

        // The favorite switch is sent as "on" or "off" under the key "flip-3", and the token falls
        // back to an empty string when none is stored.
        JSONObject params = new JSONObject();
        try {
            params.put("updateButton", "1");
            params.put("setting-vehicleID", vehicleID);
            params.put("settingCell", _s_cell.getText().toString());
            params.put("settingEmail", _s_email.getText().toString());
            params.put("settingSpeed", _s_speed.getText().toString());
            params.put("flip-3", (_s_is_bookmarked.isChecked())?"on":"off");
            params.put("token", preferences.getString("TOKEN", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Parameters parameters = new Parameters();
        try {
            // The whole JSON text becomes one form field; if encoding throws, parameters stays
            // empty and the post is still made.
            parameters.put("data", Encryption.encode(params.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String url = "https://api.vehicle-tracking.example/api_v1/setVehicleSettings.php";
        URLBuilder.build(url, parameters);

        HashMap<String, String> headers = new HashMap<String, String>();
        // Declares a form-encoded body to match the key/value parameters sent with the post.
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        AsyncConnection connection = new AsyncConnection();
        connection.post(url, headers, parameters, new AsyncConnectionHandler() {
            @Override
            public void onStart() {
                // The progress overlay is shown here and hidden again in onComplete.
                _progress_visibility.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSucceed(int statusCode, HashMap<String, String> httpDataHeaders, byte[] httpData) {
                if (!isAdded()) return; // the screen was left before this answer came
                // A null or zero-length body skips both the logout check and the dialog and falls
                // through to the toast.
                if (httpData != null && (httpData.length != 0)){
                    try {
                        // The body is decoded as UTF-8 and trimmed, so a reply of "logout"
                        // followed by a newline still matches; the flags clear the task so Back
                        // cannot return to this screen.
                        if (new String(httpData,"UTF-8").trim().equals("logout")) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The fragment is attached here. The positive button below checks getActivity()
                    // again, because it is pressed later.
                    new LovelyStandardDialog(getActivity(), LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                            .setTopColorRes(R.color.c600)
                            .setButtonsColorRes(R.color.c900)
                            .setIcon(R.drawable.gp_vts_text_logo)
                            .setTitle("SERVER SAYS")
                            .setCancelable(false)
                            .setMessage(new String(httpData))
                            .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The result is RESULT_OK with IS_SETTINGS_CHANGED set to
                                    // "TRUE" whatever text the server sent, so the caller cannot
                                    // tell an accepted save from a refused one by this extra
                                    // alone.
                                    Intent intent = new Intent();
                                    intent.putExtra("IS_SETTINGS_CHANGED", "TRUE");
                                    if(getActivity() != null) {
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        getActivity().finish();
                                    }
                                }
                            })
                            .show();

                }
                else {
                    // Shown when the call succeeded but returned no body.
                    Toast.makeText(getActivity(), "Vehicle settings data not found !!", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFail(int statusCode, HashMap<String, String> httpDataHeaders, byte[] httpData, Exception error) {
                if (!isAdded()) return; // the screen was left before this answer came
                // No response data is shown to the user, only a retry message; the form keeps the
                // entered values so the user can press submit again.
                Toast.makeText(getActivity(), "Vehicle settings are not saved. Please try again ..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                // Hides the overlay that onStart made visible.
                _progress_visibility.setVisibility(View.GONE);
            }
        });



    }// end update vehicle settings method




}
