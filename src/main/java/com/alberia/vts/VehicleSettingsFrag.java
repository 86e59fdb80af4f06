/*
 * Shows the speed, cell, email and favourite settings of the stored vehicle and lets the user edit
 * them in EditVehicleSettings. onCreateView binds the views, draws the name and colour status from
 * AppPreferences, and wires the edit button to start the editor for result with the current
 * values. onViewCreated loads the settings with getVehicleSettings. When the editor returns
 * RESULT_OK for request 100, onActivityResult reloads them with againGetVehicleSettings, using the
 * id and token the editor sends back. Both loaders post an encoded id and token, act on a "logout"
 * reply, read the first marker element of the XML reply into the views, settingSpeed and
 * isFavorite, and show the edit card once getSettingsDataSucceed is set.
 */
package com.alberia.vts;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.eukaprotech.networking.AsyncConnection;
import com.eukaprotech.networking.AsyncConnectionHandler;
import com.eukaprotech.networking.Parameters;
import com.alberia.vts.utils.ApiCallingFlow;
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

/**
 * Fragment whose loaded values are kept in fields so that the edit button can pass them on to
 * EditVehicleSettings.
 */
public class VehicleSettingsFrag extends Fragment {

    private ImageView _vehicle_image;

    private TextView _vehicle_engin_status;

    private TextView _vehicle_name;

    /**
     * Hidden edit area; onComplete makes it visible only after a success callback has set
     * getSettingsDataSucceed.
     */
    private CardView _edit_settings_cardview;

    /**
     * Favorite attribute parsed as an int, where 1 shows YES. Because it is static, one value is
     * shared by every instance and outlives the fragment; the edit button sends it as a string.
     */
    private static int isFavorite;

    private TextView _setting_speed;
    private TextView _setting_cell;
    private TextView _setting_email;
    private TextView _setting_is_favorite;
    private Button _edit_settings_btn;

    private AppPreferences preferences;
    private String vehicleID;
    /**
     * Raw SettingSpeed attribute without the " km/h" suffix, sent to the editor as S_SPEED; it
     * stays null until a load sets it.
     */
    private String settingSpeed;
    /**
     * Set to true at the end of a success callback and never reset, so once it is true every later
     * onComplete shows the edit card.
     */
    private boolean getSettingsDataSucceed = false;
    private FrameLayout rootLayout;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public VehicleSettingsFrag() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_vehicle_settings, container, false);
         // getActivity is null when the fragment is detached, so the title is set only with an
         // activity present.
         if(getActivity()!=null){
             getActivity().setTitle("Vehicle Settings");
         }
        rootLayout = rootView.findViewById(R.id.vehicle_settings_root_layout);
        _vehicle_image = rootView.findViewById(R.id.vehicle_image);
        _vehicle_engin_status = rootView.findViewById(R.id.engine_status);
        _vehicle_name = rootView.findViewById(R.id.v_name);

        _edit_settings_cardview = rootView.findViewById(R.id.edit_settings);

        _setting_speed = rootView.findViewById(R.id.v_speed);
        _setting_email = rootView.findViewById(R.id.v_email);
        _setting_cell = rootView.findViewById(R.id.v_cell);
        _setting_is_favorite = rootView.findViewById(R.id.v_is_favorite);

        _edit_settings_btn = rootView.findViewById(R.id.edit_settings_btn);

        preferences = new AppPreferences(getActivity());

        // Empty when no vehicle is stored, in which case getVehicleSettings sends nothing.
        vehicleID = preferences.getString("VEHICLE_ID", "");


        // Final so the anonymous click listener can capture it.
        final String userType = preferences.getString("USER_TYPE", "");

        _edit_settings_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent;

                // Types "1", "4" and "3" open the same editor with the same extras; other types do
                // nothing. Email and cell are taken from the visible text, while speed comes from
                // settingSpeed so the label's km/h suffix is not passed on.
                switch (userType){
                    case "1":
                    case "4":

                        intent = new Intent(getActivity(),EditVehicleSettings.class);
                        intent.putExtra("S_EMAIL",_setting_email.getText().toString());
                        intent.putExtra("S_CELL",_setting_cell.getText().toString());
                        intent.putExtra("S_SPEED",settingSpeed);
                        intent.putExtra("S_IS_FAVORITE",String.valueOf(isFavorite));
                        intent.putExtra("VEHICLE_ID",vehicleID);
                        // Request code 100 is the value onActivityResult checks before reloading.
                        startActivityForResult(intent,100);

                        break;
                    case "3":
                        intent = new Intent(getActivity(),EditVehicleSettings.class);
                        intent.putExtra("S_EMAIL",_setting_email.getText().toString());
                        intent.putExtra("S_CELL",_setting_cell.getText().toString());
                        intent.putExtra("S_SPEED",settingSpeed);
                        intent.putExtra("S_IS_FAVORITE",String.valueOf(isFavorite));
                        intent.putExtra("VEHICLE_ID",vehicleID);
                        startActivityForResult(intent,100);
                        break;
                }
            }
        });

        String vName = preferences.getString("VEHICLE_NAME", "");
        _vehicle_name.setText(vName);

        // Same colour rule as on the info screen: only types "1" and "4" with a non-empty V_COLOR,
        // where RED means engine off, GREEN means on, and anything else means unknown.
        if (userType.equals("1") || userType.equals("4")){

            if (!preferences.getString("V_COLOR", "").equals("")){

                String v_color = preferences.getString("V_COLOR", "");

                if (v_color.equals("RED")){

                    // The themed getDrawable overload exists from Lollipop on; older releases use
                    // setImageResource.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_red,getActivity().getTheme()));
                    } else {
                        _vehicle_image.setImageResource(R.drawable.car_red);
                    }

                    _vehicle_engin_status.setBackgroundResource(R.drawable.bg_style_shape_3);
                    _vehicle_engin_status.setText("ENGINE OFF");

                }else if (v_color.equals("GREEN")){

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_green,getActivity().getTheme()));
                    } else {
                        _vehicle_image.setImageResource(R.drawable.car_green);
                    }

                    _vehicle_engin_status.setBackgroundResource(R.drawable.bg_style_shape_4);
                    _vehicle_engin_status.setText("ENGINE ON");
                }else{

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_blue,getActivity().getTheme()));
                    } else {
                        _vehicle_image.setImageResource(R.drawable.car_blue);
                    }

                    _vehicle_engin_status.setBackgroundResource(R.drawable.bg_style_shape_2);
                    _vehicle_engin_status.setText("UNKNOWN");
                }
            }
        }


        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads the settings after onCreateView has set vehicleID, preferences and the views.
        getVehicleSettings(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from request 100 reloads. For example, if the editor finishes
        // with RESULT_OK and extras VEHICLE_ID "7" and TOKEN t, the reload posts id 7 with token t
        // instead of the stored values.
        if (requestCode == 100 && resultCode == getActivity().RESULT_OK) {
            // Your operations when RESULT_OK
            String vehicleID = data.getStringExtra("VEHICLE_ID");
            String token = data.getStringExtra("TOKEN");

            againGetVehicleSettings(vehicleID,token);
        }
    }

    /**
     * The view argument is only kept so the retry in callCurrentApiHere can call this method again
     * with it.
     */
    private void getVehicleSettings(final View view){

        if (vehicleID.equals("")) return;

        // Each retry re-enters this method and builds a new ApiCallingFlow and a new request.
        final ApiCallingFlow apiCallingFlow = new ApiCallingFlow(getActivity(),rootLayout,false) {
            @Override
            public void callCurrentApiHere() {
                getVehicleSettings(view);
            }
        };

        // Nothing is built or posted unless getNetworkState returns true.
        if (apiCallingFlow.getNetworkState()){

            JSONObject jsonObjectSelectedId = new JSONObject();
            String encodedDataSelectedId = null;

            try {
                // Body is {"id": vehicleID, "token": stored TOKEN}, with an empty token when none
                // is stored.
                jsonObjectSelectedId.put("id", vehicleID);
                jsonObjectSelectedId.put("token", preferences.getString("TOKEN", ""));

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                // If encoding throws, encodedDataSelectedId stays null and is still sent as the
                // data field.
                encodedDataSelectedId = Encryption.encode(jsonObjectSelectedId.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            Parameters parametersSelectedId = new Parameters();
            parametersSelectedId.put("data", encodedDataSelectedId);

            HashMap<String, String> headers1 = new HashMap<>();
            headers1.put("Content-Type", "application/x-www-form-urlencoded");


            AsyncConnection asyncConnection = new AsyncConnection();

            asyncConnection.post("https://api.fleet-tracker.example/api_v1/getSettings.php", headers1, parametersSelectedId, new AsyncConnectionHandler() {
                @Override
                public void onStart() {



                }

                @Override
                public void onFail(int i, HashMap<String, String> headers, byte[] data, Exception e) {

                    // Connection or HTTP failures are reported to ApiCallingFlow as errors.
                    apiCallingFlow.onErrorResponse();
                }

                @Override
                public void onSucceed(int i, HashMap<String, String> headers, byte[] data) {
                    if (!isAdded()) return; // the screen was left before this answer came

                    // An empty or null body counts as no settings: a toast is shown and the flow
                    // is told it succeeded, while the flag keeps its earlier value, so the card
                    // appears only if a previous load succeeded.
                    if (data == null || data.length == 0){

                        Toast.makeText(getActivity(),"Vehicle settings data not found !!",Toast.LENGTH_SHORT).show();

                        apiCallingFlow.onSuccessResponse();
                        return;
                    }

                    try {
                        // A body of exactly "logout", ignoring surrounding whitespace, sends the
                        // user to a fresh login task.
                        String resultLogout = new String(data, "UTF-8");

                        if (resultLogout.trim().equals("logout")) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                            return;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    try {

                        XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
                        xmlFactoryObject.setNamespaceAware(true);
                        XmlPullParser myParser = xmlFactoryObject.newPullParser();

                        String xmlString = new String(data);

                        myParser.setInput(new StringReader(xmlString));

                        int event = myParser.getEventType();

                        /**************** moves to the first tag named "marker" *******************/
                        while ((!("marker").equals(myParser.getName())) && event != XmlPullParser.END_DOCUMENT) {

                            event = myParser.next();
                        }
                        // Throws XmlPullParserException when the parser is not on a marker start
                        // tag, for example when the reply holds no marker.
                        myParser.require(XmlPullParser.START_TAG, null, "marker");

                        // The raw value is stored and only the label gets the suffix, so 80 shows
                        // as "80 km/h" while the editor receives "80".
                        settingSpeed = myParser.getAttributeValue(null, "SettingSpeed");
                        _setting_speed.setText(settingSpeed + " km/h");
                        _setting_cell.setText(myParser.getAttributeValue(null,"SettingCell"));
                        _setting_email.setText(myParser.getAttributeValue(null,"SettingEmail"));
                        isFavorite = Integer.parseInt(myParser.getAttributeValue(null,"Favorite"));

                        // Any value other than 1, for example 0, shows No.
                        if (isFavorite == 1){
                            _setting_is_favorite.setText("YES");
                        }else{
                            _setting_is_favorite.setText("No");
                        }

                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        apiCallingFlow.onErrorResponse();
                    } catch (IOException e) {

                        e.printStackTrace();
                        apiCallingFlow.onErrorResponse();
                    }

                    apiCallingFlow.onSuccessResponse();
                    // Set in this callback so that onComplete can show the edit card.
                    getSettingsDataSucceed = true;
                }

                @Override
                public void onComplete() {

                    // The edit card is revealed only when getSettingsDataSucceed is true.
                    if (getSettingsDataSucceed) {
                        _edit_settings_cardview.setVisibility(View.VISIBLE);
                    }


                }

            });
        }

    }
    /**
     * Reloads the settings with the id and token returned by the editor. Unlike
     * getVehicleSettings, it checks connectivity through NetworkStatus and uses no ApiCallingFlow,
     * so onFail does nothing and parse exceptions are only printed.
     */
    private void againGetVehicleSettings(String vehicleID, String token){
         NetworkStatus network = NetworkStatus.getInstance(getActivity());
        // Offline, no request is sent and the views keep their current values.
        if (network.isOnline()){
            JSONObject jsonObjectSelectedId = new JSONObject();
            String encodedDataSelectedId = null;

            try {
                jsonObjectSelectedId.put("id", vehicleID);
                jsonObjectSelectedId.put("token", token);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                encodedDataSelectedId = Encryption.encode(jsonObjectSelectedId.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            Parameters parametersSelectedId = new Parameters();
            parametersSelectedId.put("data", encodedDataSelectedId);

            HashMap<String, String> headers1 = new HashMap<>();
            headers1.put("Content-Type", "application/x-www-form-urlencoded");


            AsyncConnection asyncConnection = new AsyncConnection();

            asyncConnection.post("https://api.fleet-tracker.example/api_v1/getSettings.php", headers1, parametersSelectedId, new AsyncConnectionHandler() {
                @Override
                public void onStart() {



                }

                @Override
                public void onFail(int i, HashMap<String, String> headers, byte[] data, Exception e) {


                }

                @Override
                public void onSucceed(int i, HashMap<String, String> headers, byte[] data) {
                    if (!isAdded()) return; // the screen was left before this answer came

                    // An empty body only shows a toast; the views and the flag stay as they were.
                    if (data == null || data.length == 0){

                        Toast.makeText(getActivity(),"Vehicle settings data not found !!",Toast.LENGTH_SHORT).show();

                        return;
                    }

                    try {
                        String resultLogout = new String(data, "UTF-8");

                        // The same logout check as the first load, which sends the user to a fresh
                        // login task.
                        if (resultLogout.trim().equals("logout")) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                            return;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    try {

                        XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
                        xmlFactoryObject.setNamespaceAware(true);
                        XmlPullParser myParser = xmlFactoryObject.newPullParser();

                        String xmlString = new String(data);

                        myParser.setInput(new StringReader(xmlString));

                        int event = myParser.getEventType();

                        /**************** moves to the first tag named "marker" *******************/
                        while ((!("marker").equals(myParser.getName())) && event != XmlPullParser.END_DOCUMENT) {

                            event = myParser.next();
                        }
                        myParser.require(XmlPullParser.START_TAG, null, "marker");

                        // Refreshes settingSpeed and isFavorite as well as the labels, so a later
                        // tap on the edit button sends the updated values.
                        settingSpeed = myParser.getAttributeValue(null, "SettingSpeed");
                        _setting_speed.setText(settingSpeed + " km/h");
                        _setting_cell.setText(myParser.getAttributeValue(null,"SettingCell"));
                        _setting_email.setText(myParser.getAttributeValue(null,"SettingEmail"));
                        isFavorite = Integer.parseInt(myParser.getAttributeValue(null,"Favorite"));

                        if (isFavorite == 1){
                            _setting_is_favorite.setText("YES");
                        }else{
                            _setting_is_favorite.setText("No");
                        }

                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                    // Set after the parse attempt so that onComplete shows the edit card.
                    getSettingsDataSucceed = true;
                }

                @Override
                public void onComplete() {

                    // Makes the edit card visible once any load has set the flag.
                    if (getSettingsDataSucceed) {
                        _edit_settings_cardview.setVisibility(View.VISIBLE);
                    }


                }

            });
        }
    }

}
