/*
 * Shows billing figures and, when flagged, a SIM bar warning for the vehicle whose id is stored in
 * AppPreferences. onCreateView binds the views, fills the vehicle header from the stored name,
 * user type and colour, and reads VEHICLE_ID. onViewCreated then starts two independent GET
 * requests, one for billing data and one for SIM bar status. Each request sends the id and stored
 * TOKEN as JSON passed through Encryption.encode. Each answer either sends the user to
 * LoginActivity on a bare logout body or is parsed with Gson into the shared view fields, with a
 * per-request ApiCallingFlow told the outcome.
 */
package com.alberia.vts;

import android.content.Intent;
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
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.eukaprotech.networking.AsyncConnection;
import com.eukaprotech.networking.AsyncConnectionHandler;
import com.google.gson.Gson;
import com.alberia.vts.model.BillingInfo;
import com.alberia.vts.model.SimBarStatusResponse;
import com.alberia.vts.utils.ApiCallingFlow;
import com.alberia.vts.utils.AppPreferences;
import com.alberia.vts.utils.Encryption;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view fields are bound once in onCreateView; the network callbacks write into them only after
 * isAdded confirms the fragment is still attached.
 */
public class BillingFrag extends Fragment {
    
    /**
     * Created in onCreateView from the host activity; it is the source of VEHICLE_NAME, USER_TYPE,
     * V_COLOR, VEHICLE_ID and TOKEN.
     */
    private AppPreferences preferences;
    private TextView _vehicle_name;
    private TextView _vehicle_engin_status;
    private ImageView _vehicle_image;
    private TextView _available_credit_limit;
    private TextView _total_due;
    private TextView sim_number;
    private TextView _message;
    /**
     * Handed to each ApiCallingFlow together with the activity.
     */
    private FrameLayout rootLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // attaching here too would add it twice.
        View v= inflater.inflate(R.layout.fragment_billing_info,container,false);
        // The title is set only while a host activity exists, so a detached fragment does not
        // throw here.
        if(getActivity()!=null){
            getActivity().setTitle("Billing Info");
        }
        rootLayout= v.findViewById(R.id.driver_info_root_layout);
        
        _vehicle_image=v.findViewById(R.id.vehicle_image);
        _vehicle_engin_status=v.findViewById(R.id.engine_status);
        _vehicle_name= v.findViewById(R.id.v_name);
        sim_number=v.findViewById(R.id.sim_number);
        _total_due=v.findViewById(R.id._total_due);
        _available_credit_limit=v.findViewById(R.id._available_credit_limit);
        _message=v.findViewById(R.id.message);
        // Bound here so that a SIM bar status answer can reveal the card and fill its message.
        sim_bar_status_card=v.findViewById(R.id.sim_bar_status_card);
        preferences = new AppPreferences(getActivity());
    
        _vehicle_name.setText(preferences.getString("VEHICLE_NAME",""));
        // The coloured header applies only when USER_TYPE is exactly "1"; any other type, or an
        // empty V_COLOR, leaves the image and status text as the layout defines them.
        String type=preferences.getString("USER_TYPE","");
        if(type.equals("1")) {
            if (!preferences.getString("V_COLOR", "").equals("")) {
                String c = preferences.getString("V_COLOR", "");
                // Mapping by stored colour: "RED" gives car_red, shape_3 and ENGINE OFF; "GREEN"
                // gives car_green, shape_4 and ENGINE ON; any other non-empty value, such as
                // "YELLOW", gives car_blue, shape_2 and UNKNOWN.
                if (c.equals("RED")) {
                    // getDrawable(int, Theme) exists only from API 21, so older devices load the
                    // same drawable through setImageResource.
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
        // Read last, before the view is returned. onViewCreated runs after onCreateView, so both
        // requests see this value, and an empty value makes both of them skip.
        vehicleID=preferences.getString("VEHICLE_ID","");
        return v;
    }
    
    /**
     * Declared here but assigned in onCreateView; both request methods compare it against the
     * empty string before sending.
     */
    private String  vehicleID;
    /**
     * Made visible only by a status "200" SIM bar answer with a non-zero credit score.
     */
    private CardView sim_bar_status_card;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The two requests run independently and their answers may arrive in either order. Billing
        // writes the SIM number and amounts, while bar status writes the card and message, so
        // neither overwrites the other.
        getBillingInfo(view);
        getSimBarStatusData(view);
    }
    
    /**
     * Builds the encrypted query, sends it as a GET and fills the SIM number, total due and credit
     * limit from the BillingInfo answer. The view argument is used only so a repeat can call this
     * method again.
     */
    private void getBillingInfo(View view){
        // Without a stored vehicle id nothing is sent and the amount fields keep their layout
        // text.
        if(vehicleID.equals("")){
            return;
        }
    
        // callCurrentApiHere is overridden to rerun this whole method, so a repeat triggered
        // through ApiCallingFlow reads TOKEN again and builds a fresh request.
        final ApiCallingFlow apiCallingFlow = new ApiCallingFlow(getActivity(), rootLayout,false) {
            @Override
            public void callCurrentApiHere() {
                getBillingInfo(view);
            }
        };
    
        // When getNetworkState returns false no request is sent here; any handling of that case
        // happens inside ApiCallingFlow.
        if(apiCallingFlow.getNetworkState()){
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("iddv", vehicleID);
                jsonParam.put("token",preferences.getString("TOKEN",""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If encode throws, enData stays null and string concatenation appends the text "null"
            // as the data value.
            String enData = null;
            try {
                enData= Encryption.encode(jsonParam.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String json = null;
            try {
                // The encoded JSON travels as the data query parameter of a GET request.
                json = "https://api.fleet-tracker.example/api_v1/getSimBillingData.php?data=" + enData;
            } catch (Exception e) {
                e.printStackTrace();
            }
    
            AsyncConnection asyncConnection = new AsyncConnection();
            // onStart and onComplete are left empty; all handling is in onSucceed and onFail.
            asyncConnection.get(json, new AsyncConnectionHandler() {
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
                        // Logs the whole trimmed body to standard output before any parsing.
                        System.out.println("Response : "+new String(responseData, "UTF-8").trim());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                
                    try {
                        // The String(byte[], String) constructor declares
                        // UnsupportedEncodingException, a subclass of IOException, hence the
                        // catch. Only a body that trims to exactly "logout" matches, for example
                        // "logout\n". The flags clear the task so that Back cannot return to this
                        // screen.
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
                        // The body is decoded again here and mapped by Gson onto BillingInfo.
                        String decodedJson = new String(responseData, "UTF-8").trim();
                        BillingInfo from_json= new Gson().fromJson(decodedJson, BillingInfo.class);
                        // "200" fills all three fields; "400" fills the SIM number and toasts the
                        // server message; "600" fills only the SIM number; any other status leaves
                        // the views unchanged. A null nested object throws NullPointerException,
                        // which is caught below.
                        if(from_json.getStatus().equals("200")){
                            sim_number.setText(from_json.getBillingAccount().getValue());
                            // Amount and unit are joined with one space. For example, outstanding
                            // "250" with unit "GB" shows "250 GB".
                            _total_due.setText(from_json.getAccount().getOutstandingAmount()+" "+from_json.getAccount().getUnit());
                            _available_credit_limit.setText(from_json.getAccount().getRemainingAmount()+" "+from_json.getAccount().getUnit());
                        }
                        else if(from_json.getStatus().equals("400")){
                            sim_number.setText(from_json.getBillingAccount().getValue());
                            Toast.makeText(getActivity(), from_json.getMessage(), Toast.LENGTH_SHORT).show();
                        }else if(from_json.getStatus().equals("600")){
                            sim_number.setText(from_json.getBillingAccount().getValue());
                        }
                    } catch (IOException | RuntimeException e) {
                        // A body that is not the expected JSON, empty ones included, is an error.
                        e.printStackTrace();
                        apiCallingFlow.onErrorResponse();
                    }
                    // Runs for every answer except logout, whichever status branch was taken.
                    apiCallingFlow.onSuccessResponse();
                }
            
                @Override
                public void onFail(int status, HashMap<String, String> responseHeaders, byte[] responseData, Exception error) {
                    // Only ApiCallingFlow is told of the failure; the status, headers and body are
                    // not inspected.
                    apiCallingFlow.onErrorResponse();
                }
            });
        }
    }
    
    /**
     * Uses the same request path as getBillingInfo, but against the SIM bar status endpoint and
     * the SimBarStatusResponse model. It only ever reveals the warning card or toasts a message.
     */
    private void getSimBarStatusData(View view){
        if(vehicleID.equals("")){
            return;
        }
    
        final ApiCallingFlow apiCallingFlow = new ApiCallingFlow(getActivity(), rootLayout,false) {
            @Override
            public void callCurrentApiHere() {
                // Reruns this method alone, so a repeat here does not resend the billing request.
                getSimBarStatusData(view);
            }
        };
    
        if(apiCallingFlow.getNetworkState()){
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("iddv", vehicleID);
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
            String json = null;
            try {
                json = "https://api.fleet-tracker.example/api_v1/getSimBarStatusData.php?data=" + enData;
            } catch (Exception e) {
                e.printStackTrace();
            }
        
            AsyncConnection asyncConnection = new AsyncConnection();
            asyncConnection.get(json, new AsyncConnectionHandler() {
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
                        // Uses the same exact "logout" match and task-clearing restart as the
                        // billing answer. Unlike that answer, the body is not logged first.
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
                        String decodedJson = new String(responseData, "UTF-8").trim();
                        SimBarStatusResponse from_json= new Gson().fromJson(decodedJson, SimBarStatusResponse.class);
                    
                        // Scores are compared as strings. "0" leaves the card as it was, while
                        // "35" shows it with the profile message. A value such as "0.0" does not
                        // equal "0", so it also shows the card. Status "500" toasts the server
                        // message, and other statuses change nothing.
                        if(from_json.getStatus().equals("200")){
                            if(!from_json.getMsisdnCreditProfile().getCreditScore().equals("0")){
                                sim_bar_status_card.setVisibility(View.VISIBLE);
                                _message.setText(from_json.getMsisdnCreditProfile().getMessage());
                            }
                        }
                        else if(from_json.getStatus().equals("500")){
                            Toast.makeText(getActivity(), from_json.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException | RuntimeException e) {
                        // A body that is not the expected JSON, empty ones included, is an error.
                        e.printStackTrace();
                        apiCallingFlow.onErrorResponse();
                    }
                    // Runs for every answer except logout, whichever status branch was taken.
                    apiCallingFlow.onSuccessResponse();
                }
            
                @Override
                public void onFail(int status, HashMap<String, String> responseHeaders, byte[] responseData, Exception error) {
                    // The failure is passed on without inspecting the body.
                    apiCallingFlow.onErrorResponse();
                }
            });
        }
    }
    
}
