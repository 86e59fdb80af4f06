/*
 * Shows the details of the vehicle whose id, name, colour and user type are stored in
 * AppPreferences, and opens the settings screen from a button. onCreateView binds the views, fills
 * the name and the colour-based engine status from preferences, and sets the vehicleId and
 * preferences fields. onViewCreated then calls getVehicleDetails, which depends on those fields.
 * It posts the id and token as one encoded form field; a plain "logout" reply sends the user to
 * LoginActivity, and any other reply is read as XML, where the first marker element's attributes
 * fill the text views. ApiCallingFlow checks the network, receives the error or success report,
 * and retries by calling getVehicleDetails again.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.eukaprotech.networking.AsyncConnection;
import com.eukaprotech.networking.AsyncConnectionHandler;
import com.eukaprotech.networking.Parameters;
import com.alberia.vts.utils.ApiCallingFlow;
import com.alberia.vts.utils.AppPreferences;
import com.alberia.vts.utils.Encryption;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fragment whose state is only view references and values read from preferences in onCreateView,
 * so nothing needs to be passed in when it is created.
 */
public class VehicleInfoFrag extends Fragment {

    private ImageView _vehicle_image;

    private TextView _vehicle_engin_status;

    private TextView _vehicle_name;
    private TextView _vehicle_color;
    private TextView _vehicle_reg_no;
    private TextView _vehicle_vendor;
    private TextView _vehicle_model;
    private TextView _vehicle_driver;
    private TextView _vehicle_driver_mobile;
    private TextView _vehicle_max_speed;
    private TextView vts_sim_number;
    private Button _settings_btn;
    /**
     * Created in onCreateView and reused by getVehicleDetails to read the stored TOKEN.
     */
    private AppPreferences preferences;
    /**
     * Stored VEHICLE_ID; an empty string means no vehicle is selected, and getVehicleDetails then
     * returns without any request.
     */
    private String vehicleId;
    /**
     * Stored USER_TYPE string; it picks both the colour display and how the settings screen is
     * opened.
     */
    private String userType;
    /**
     * Root of the inflated layout, handed to ApiCallingFlow when it is built.
     */
    private FrameLayout rootLayout;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public VehicleInfoFrag() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The API call is made from onViewCreated(), not from here.

        View rootView = inflater.inflate(R.layout.fragment_vehicle_info, container, false);
         // getActivity returns null when the fragment is not attached, so the title is set only
         // when an activity is present.
         if(getActivity()!=null){
             getActivity().setTitle("Vehicle Info");
         }
        rootLayout = rootView.findViewById(R.id.vehicle_info_root_layout);

        _vehicle_image = rootView.findViewById(R.id.vehicle_image);
        _vehicle_engin_status = rootView.findViewById(R.id.engine_status);
        _vehicle_name = rootView.findViewById(R.id.v_name);
        _vehicle_color = rootView.findViewById(R.id.v_color);
        _vehicle_reg_no = rootView.findViewById(R.id.v_reg_no);
        _vehicle_vendor = rootView.findViewById(R.id.v_vendor);
        _vehicle_model = rootView.findViewById(R.id.v_model);
        _vehicle_driver = rootView.findViewById(R.id.d_name);
        _vehicle_driver_mobile = rootView.findViewById(R.id.mobile_no);
        _vehicle_max_speed = rootView.findViewById(R.id.max_speed);
        _settings_btn = rootView.findViewById(R.id.settings_btn);
        vts_sim_number = rootView.findViewById(R.id.vts_sim_number);

        preferences = new AppPreferences(getActivity());


        userType = preferences.getString("USER_TYPE", "");
        String vName = preferences.getString("VEHICLE_NAME", "");
        _vehicle_name.setText(vName);

        // Only user types "1" and "4" get the image and engine label; other types, or an empty
        // V_COLOR, keep whatever the layout defines.
        if (userType.equals("1") || userType.equals("4")){

            if (!preferences.getString("V_COLOR", "").equals("")){

                String v_color = preferences.getString("V_COLOR", "");

                // Mapping: RED gives the red car and ENGINE OFF, GREEN gives the green car and
                // ENGINE ON, any other non-empty value gives the blue car and UNKNOWN.
                if (v_color.equals("RED")){

                    // The getDrawable overload that takes a theme exists from Lollipop on; older
                    // releases use setImageResource instead.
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

        // Must be set here, because onViewCreated runs after onCreateView and getVehicleDetails
        // reads this field straight away.
        vehicleId = preferences.getString("VEHICLE_ID", "");

        _settings_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Types "1" and "4" replace the content of third_layer_frames without a back stack
                // entry; type "3" adds the settings fragment over individual_user_frames and
                // pushes FRAG_VEHICLE_INFO, so Back pops back to this screen. Any other type
                // ignores the click.
                switch (userType){
                    case "1":
                    case "4":

                        final FragmentTransaction fragmentTransactionSub = getFragmentManager().beginTransaction();
                        fragmentTransactionSub.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                        fragmentTransactionSub.replace(R.id.third_layer_frames,new VehicleSettingsFrag());
                        fragmentTransactionSub.commit();
                        break;

                    case "3":

                        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                        fragmentTransaction.add(R.id.individual_user_frames,new VehicleSettingsFrag());
                        fragmentTransaction.addToBackStack("FRAG_VEHICLE_INFO");
                        fragmentTransaction.commit();
                        break;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the request once the view exists, using the fields set in onCreateView.
        getVehicleDetails(view);
    }


    /**
     * The view argument is only carried so the retry in callCurrentApiHere can call this method
     * again with the same value.
     */
    private void getVehicleDetails(final View view){

        if (vehicleId.equals("")) return;

        // Each retry re-enters this method, which builds a new ApiCallingFlow and a new request.
        final ApiCallingFlow apiCallingFlow = new ApiCallingFlow(getActivity(),rootLayout,false) {
            @Override
            public void callCurrentApiHere() {
                getVehicleDetails(view);
            }
        };

        // The request is built and sent only when getNetworkState returns true.
        if (apiCallingFlow.getNetworkState()){

            JSONObject jsonObjectSelectedId = new JSONObject();
            String encodedDataSelectedId = null;

            // Body is {"id": vehicleId, "token": stored TOKEN}, with an empty token when none is
            // stored.
            try {
                jsonObjectSelectedId.put("id", vehicleId);
                jsonObjectSelectedId.put("token", preferences.getString("TOKEN", ""));

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                // If encoding throws, encodedDataSelectedId stays null and is still put as the
                // data parameter.
                encodedDataSelectedId = Encryption.encode(jsonObjectSelectedId.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            Parameters parametersSelectedId = new Parameters();
            // The server receives a single form field named data that holds the encoded JSON.
            parametersSelectedId.put("data", encodedDataSelectedId);

            HashMap<String, String> headers1 = new HashMap<>();
            headers1.put("Content-Type", "application/x-www-form-urlencoded");


            AsyncConnection asyncConnection = new AsyncConnection();

            asyncConnection.post("https://api.fleet-tracker.example/api_v1/vehicleDetails.php", headers1, parametersSelectedId, new AsyncConnectionHandler() {
                @Override
                public void onStart() {


                }

                @Override
                public void onFail(int i, HashMap<String, String> headers, byte[] data, Exception e) {

                    // Connection or HTTP failures go to ApiCallingFlow as an error.
                    apiCallingFlow.onErrorResponse();
                }

                @Override
                public void onSucceed(int i, HashMap<String, String> headers, byte[] data) {
                    if (!isAdded()) return; // the screen was left before this answer came

                    try {
                        // The body is first read as UTF-8 text; exactly "logout", ignoring
                        // surrounding whitespace, ends the session.
                        String resultLogout = new String(data, "UTF-8");

                        if (resultLogout.trim().equals("logout")) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            // These flags clear the current task, so the login screen starts with
                            // nothing behind it.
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
                        // Throws XmlPullParserException unless the parser is on a marker start
                        // tag, for example when the reply has no marker and the loop stopped at
                        // END_DOCUMENT.
                        myParser.require(XmlPullParser.START_TAG, null, "marker");

                        // Each view takes one attribute of that marker tag; getAttributeValue
                        // returns null for an attribute that is absent.
                        _vehicle_reg_no.setText(myParser.getAttributeValue(null, "vNumber"));
                        _vehicle_color.setText(myParser.getAttributeValue(null,"vColour"));
                        _vehicle_vendor.setText(myParser.getAttributeValue(null,"vVendor"));
                        _vehicle_model.setText(myParser.getAttributeValue(null,"vModel"));
                        _vehicle_max_speed.setText(myParser.getAttributeValue(null,"vSpeed"));
                        _vehicle_driver.setText(myParser.getAttributeValue(null,"vDriveName"));
                        _vehicle_driver_mobile.setText(myParser.getAttributeValue(null,"vDriverCell"));
                        vts_sim_number.setText(myParser.getAttributeValue(null,"vBillingAccount"));


                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        apiCallingFlow.onErrorResponse();
                    } catch (IOException e) {

                        e.printStackTrace();
                        apiCallingFlow.onErrorResponse();
                    }

                    apiCallingFlow.onSuccessResponse();
                }

                @Override
                public void onComplete() {



                }

            });
        }

    }

}
