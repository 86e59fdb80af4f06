/*
 * Shows the details of the driver linked to the stored vehicle and lets the user phone that
 * driver. onCreateView binds views, colours the vehicle header from AppPreferences when USER_TYPE
 * is "1", hides the dial icon and reads VEHICLE_ID. onViewCreated then POSTs the encrypted id and
 * TOKEN as a form field. The answer is either a bare logout body, which restarts at LoginActivity,
 * or XML whose first marker element carries the driver attributes. A phone number accepted by
 * onlyDigits reveals the dial icon, and tapping it places an ACTION_CALL once CALL_PHONE is
 * granted.
 */
package com.alberia.vts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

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

public class DriverInfoFrag extends Fragment {
    
    private AppPreferences preferences;
    private TextView _vehicle_name;
    private TextView _vehicle_engin_status;
    private ImageView _vehicle_image;
    private ImageView dialicon;
    /**
     * Handed to the ApiCallingFlow created for each driver request.
     */
    private FrameLayout rootLayout;
    
    private TextView _d_name;
    private TextView _d_father_name;
    private TextView _d_license_no;
    private TextView _d_address;
    private TextView _d_mobile_no;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_driver_info,container,false);
        if(getActivity()!=null){
            getActivity().setTitle("Driver Info");
        }
        rootLayout= v.findViewById(R.id.driver_info_root_layout);
        
        _vehicle_image=v.findViewById(R.id.vehicle_image);
        _vehicle_engin_status=v.findViewById(R.id.engine_status);
        _vehicle_name= v.findViewById(R.id.v_name);
        
        dialicon=v.findViewById(R.id.dialicon);
        // The icon starts invisible, so a failed, missing or unparsable answer leaves no dial
        // action on screen.
        dialicon.setVisibility(View.INVISIBLE);
        _d_name=v.findViewById(R.id.d_name);
        _d_license_no=v.findViewById(R.id.license_no);
        _d_father_name=v.findViewById(R.id.d_father_name);
        _d_address=v.findViewById(R.id.d_address);
        _d_mobile_no=v.findViewById(R.id.d_mobile);
        
        preferences = new AppPreferences(getActivity());
        
        _vehicle_name.setText(preferences.getString("VEHICLE_NAME",""));
        String type=preferences.getString("USER_TYPE","");
        // Colour mapping: "RED" gives car_red, shape_3 and ENGINE OFF; "GREEN" gives car_green,
        // shape_4 and ENGINE ON; any other non-empty value gives car_blue, shape_2 and UNKNOWN.
        // Other user types keep the layout defaults.
        if(type.equals("1")) {
            if (!preferences.getString("V_COLOR", "").equals("")) {
                String c = preferences.getString("V_COLOR", "");
                if (c.equals("RED")) {
                    // getDrawable(int, Theme) needs API 21; earlier versions fall back to
                    // setImageResource.
                    if (Build.VERSION.SDK_INT >= 21) {
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_red, getActivity().getTheme()));
                    } else {
                        _vehicle_image.setImageResource(R.drawable.car_red);
                    }
                    _vehicle_engin_status.setBackgroundResource(R.drawable.bg_style_shape_3);
                    _vehicle_engin_status.setText("ENGINE OFF");
                } else if (c.equals("GREEN")) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_green, getActivity().getTheme()));
                    } else {
                        _vehicle_image.setImageResource(R.drawable.car_green);
                    }
                    _vehicle_engin_status.setBackgroundResource(R.drawable.bg_style_shape_4);
                    _vehicle_engin_status.setText("ENGINE ON");
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        _vehicle_image.setImageDrawable(getResources().getDrawable(R.drawable.car_blue, getActivity().getTheme()));
                    } else {
                        _vehicle_image.setImageResource(R.drawable.car_blue);
                    }
                    _vehicle_engin_status.setBackgroundResource(R.drawable.bg_style_shape_2);
                    _vehicle_engin_status.setText("UNKNOWN");
                }
            }
        }
        // Read before returning the view, so getDriverDetails in onViewCreated sees it. An empty
        // value means no request is made.
        vehicleID=preferences.getString("VEHICLE_ID","");
        return v;
    }
    
    private String  vehicleID;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The only request this screen makes; the driver fields stay as laid out until its answer
        // arrives.
        getDriverDetails(view);
    }
    
    /**
     * Builds a tel: URI and starts ACTION_CALL only when resolveActivity finds a handler;
     * otherwise nothing happens. After starting the call it finishes the host activity, closing
     * this screen. It needs an attached activity.
     */
    public void dialPhoneNumber(String phoneNo) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNo));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
            getActivity().finish();
        }
    }
    
    private void getDriverDetails(View view){
        // Without a vehicle id no request is sent and the dial icon stays hidden.
        if(vehicleID.equals("")){
            return;
        }
        
        // The override reruns this method with the same view, so a repeat rebuilds the payload
        // with the current TOKEN.
        final ApiCallingFlow apiCallingFlow = new ApiCallingFlow(getActivity(), rootLayout,false) {
            @Override
            public void callCurrentApiHere() {
                getDriverDetails(view);
            }
        };
        
        if(apiCallingFlow.getNetworkState()){
            JSONObject jsonParam = new JSONObject();
            try {
                // The vehicle id is sent under the key "id".
                jsonParam.put("id", vehicleID);
                jsonParam.put("token",preferences.getString("TOKEN",""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String enData = null;
            try {
                enData= Encryption.encode(jsonParam.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The encoded JSON is sent as the form field data in the POST body, matching the
            // urlencoded Content-Type header.
            Parameters param=new Parameters();
            param.put("data",enData);
            final HashMap<String, String> headers=new HashMap<>();
            headers.put("Content-Type","application/x-www-form-urlencoded");
            String json = null;
            try {
                json = "https://api.fleet-tracker.example/api_v1/driverDetails.php";
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            AsyncConnection asyncConnection = new AsyncConnection();
            asyncConnection.post(json, headers, param, new AsyncConnectionHandler() {
                @Override
                public void onStart() {
                    
                }
                
                @Override
                public void onComplete() {
                    
                }
                
                @Override
                public void onSucceed(int statusCode, HashMap<String, String> responseHeaders, byte[] responseData) {
                    if (!isAdded()) return; // the screen was left before this answer came
                    try {
                        // UnsupportedEncodingException from the UTF-8 constructor is an
                        // IOException, hence the catch. An exact trimmed "logout" restarts at
                        // LoginActivity with a cleared task and skips the parsing below.
                        if(new String(responseData, "UTF-8").trim().equals("logout")){
                            
                            //logout the user
                            Intent i=new Intent(getActivity(), LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        XmlPullParserFactory parserFactory;
                        parserFactory = XmlPullParserFactory.newInstance();
                        parserFactory.setNamespaceAware(true);
                        XmlPullParser xpp = parserFactory.newPullParser();
                        // The single-argument String constructor uses the platform default
                        // charset, which is UTF-8 on Android.
                        xpp.setInput(new StringReader(new String(responseData)));
                        int done = xpp.getEventType();
                        // getName is null for text and document events, so those keep the loop
                        // going. It stops on the first start or end tag named exactly marker, or
                        // at END_DOCUMENT. For example, an enclosing markers tag does not match,
                        // but the marker inside it does.
                        while ((!"marker".equals(xpp.getName())) && (done != XmlPullParser.END_DOCUMENT)) {// Search for tag marker.
                            done = xpp.next();
                        }
                        // Throws XmlPullParserException unless the parser sits on a marker start
                        // tag, for example when the document ended without one. The exception is
                        // caught below and reported as an error.
                        xpp.require(XmlPullParser.START_TAG, null, "marker");
                        
                        // Only the first marker element's attributes are read. A missing attribute
                        // yields null, which TextView shows as empty text.
                        _d_name.setText(xpp.getAttributeValue(null, "dName"));
                        _d_father_name.setText(xpp.getAttributeValue(null, "dFatName"));
                        _d_license_no.setText(xpp.getAttributeValue(null, "dLicense"));
                        _d_address.setText(xpp.getAttributeValue(null, "dAddress"));
                        final String phoneNumber=xpp.getAttributeValue(null, "dCell");
                        _d_mobile_no.setText(phoneNumber);
                        
                        // "0712345678" reveals the icon and "071-234" keeps it hidden. Any value
                        // starting with '+', such as "+44 12", is accepted without checking the
                        // remaining characters.
                        if(phoneNumber!=null && !phoneNumber.isEmpty() && onlyDigits(phoneNumber,phoneNumber.length())) {
                            dialicon.setVisibility(View.VISIBLE);
                            dialicon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // With CALL_PHONE already granted, the number is dialled at
                                    // once without going through dialPhoneNumber, so the activity
                                    // stays open.
                                    if (checkPermission(Manifest.permission.CALL_PHONE)) {
                                        String dial = "tel:" + phoneNumber;
                                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(dial)));
                                    } else {
                                        // The request is made through the host activity with
                                        // MAKE_CALL_PERMISSION_REQUEST_CODE. The check that
                                        // follows places the call only if the permission is
                                        // already granted at that moment.
                                        ActivityCompat.requestPermissions(getActivity(),
                                                new String[]{Manifest.permission.CALL_PHONE},
                                                MAKE_CALL_PERMISSION_REQUEST_CODE);
                                        if (checkPermission(Manifest.permission.CALL_PHONE)) {
                                            String dial = "tel:" + phoneNumber;
                                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(dial)));
                                        }
                                    }
                                }
                            });
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        // After a parse failure the driver fields keep whatever had been set
                        // before the exception.
                        apiCallingFlow.onErrorResponse();
                    } catch (IOException e) {
                        e.printStackTrace();
                        apiCallingFlow.onErrorResponse();
                    }
                    apiCallingFlow.onSuccessResponse();
                }
                
                @Override
                public void onFail(int status, HashMap<String, String> responseHeaders, byte[] responseData, Exception error) {
                    apiCallingFlow.onErrorResponse();
                }
            });
        }
    }
    
    /**
     * Shared by the permission request in the dial listener and the switch in
     * onRequestPermissionsResult.
     */
    private static final int MAKE_CALL_PERMISSION_REQUEST_CODE = 1;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only MAKE_CALL_PERMISSION_REQUEST_CODE is handled; other codes fall through the switch
        // with no effect.
        switch (requestCode) {
            case MAKE_CALL_PERMISSION_REQUEST_CODE:
                // An empty result array, which the platform delivers for a cancelled request,
                // counts as not granted. A grant only shows a toast; the user must tap the icon
                // again to place the call.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "You can call the number by clicking on the button", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    
    /**
     * Requires an attached activity, because getActivity supplies the context for the permission
     * check.
     */
    private boolean checkPermission(String permission){
        return (ContextCompat.checkSelfPermission(getActivity(), permission)== PackageManager.PERMISSION_GRANTED);
    }
    
    /**
     * Checks the first n characters with Character.isDigit, which also accepts non-ASCII digits.
     * The caller passes the full length, so the whole string is examined. An n larger than the
     * length throws StringIndexOutOfBoundsException, and an empty string with n zero returns true,
     * which is why the caller rejects empty numbers first.
     */
    public static boolean onlyDigits(String str, int n)
    {
        // A leading '+' returns true immediately, so "+12ab" passes while "12ab" fails.
        if(str.startsWith("+")){
            return true;
        }
        // Traverse the string from
        // start to end
        for (int i = 0; i < n; i++) {
            
            // Check if character is a digit
            if (Character.isDigit(str.charAt(i)) == false)
                return false;
        }
        
        return true;
    }
    
}
