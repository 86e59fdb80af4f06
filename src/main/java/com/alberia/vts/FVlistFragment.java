/*
 * Shows the signed-in group's favourite vehicles in a list and opens a vehicle's detail screen
 * when a row is tapped. The list loads each time the fragment becomes visible: setUserVisibleHint
 * calls fetchFavoriteVehicleList, which posts the stored group ID and token, parses the XML answer
 * into Vehicle objects, and installs a fresh adapter and tap listener. A plain "logout" answer
 * sends the user to LoginActivity instead. onCreateView must run first, since it sets rootView,
 * the RecyclerView and groupID, which the fetch reads.
 */
package com.alberia.vts;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eukaprotech.networking.AsyncConnection;
import com.eukaprotech.networking.AsyncConnectionHandler;
import com.eukaprotech.networking.Parameters;
import com.alberia.vts.adapters.VehicleListAdapter1;
import com.alberia.vts.model.Vehicle;
import com.alberia.vts.utils.ApiCallingFlow;
import com.alberia.vts.utils.AppPreferences;
import com.alberia.vts.utils.Encryption;
import com.alberia.vts.utils.ListMarginDecoration;
import com.alberia.vts.utils.RecyclerTouchListener;
import com.tapadoo.alerter.Alerter;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FVlistFragment extends Fragment {

    /**
     * Kept from onCreateView so setUserVisibleHint can pass it to the fetch, which looks up the
     * favoriteVehicleRoot frame inside it.
     */
    View rootView;
    private AppPreferences preferences;
    /**
     * Read once in onCreateView with an empty default, so a missing GROUP_ID is sent as an empty
     * ID rather than failing here.
     */
    private String groupID;
    private RecyclerView mRecyclerView;
    /**
     * Replaced by a new adapter on every non-empty answer; an empty answer leaves the previous
     * adapter and its rows on screen.
     */
    private VehicleListAdapter1 vehicleListAdapter;
    /** The one tap listener on the list; a new list replaces it rather than adding another. */
    private RecyclerTouchListener rowTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_fvlist, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.fvlist_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Both decorations are added once per view here, not in the fetch, so repeated loads do
        // not stack extra margins or dividers.
        mRecyclerView.addItemDecoration(new ListMarginDecoration(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        preferences = new AppPreferences(getActivity());
        groupID = preferences.getString("GROUP_ID", "");

        return rootView;
    }


    /**
     * Builds one request and posts it only when the network is up; every result arrives later
     * through the AsyncConnectionHandler callbacks. The view passed in must contain
     * favoriteVehicleRoot, because ApiCallingFlow receives that frame.
     */
    private void fetchFavoriteVehicleList(final View view) {

        FrameLayout addVehicleRoot = (FrameLayout) view.findViewById(R.id.favoriteVehicleRoot);
        // The flow's retry hook calls this method again with the same view, so a retry rebuilds
        // the request and reads the current token from preferences again.
        final ApiCallingFlow flow = new ApiCallingFlow(getActivity() , addVehicleRoot , false) {
            @Override
            public void callCurrentApiHere() {
                    fetchFavoriteVehicleList(view);
            }
        };

        // When getNetworkState reports false, no request is made by this method.
        if(flow.getNetworkState() == true) {


            JSONObject jsonObject = new JSONObject();
            try {
                // A JSONException from put is only logged, so the request still goes out with
                // whatever keys were added before it.
                jsonObject.put("ID", groupID);
                jsonObject.put("token", preferences.getString("TOKEN", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // data stays null if encoding throws, and that null is still put as the data
            // parameter.
            String data = null;
            try {
                data = Encryption.encode(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            //PREPARE NETWORK PARAMETERS
            Parameters parameters = new Parameters();
            parameters.put("data", data);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");

            AsyncConnection connection = new AsyncConnection();
            connection.post("https://api.fleet-tracker.example/api_v1/vehicleFavorite.php", headers, parameters, new AsyncConnectionHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSucceed(int i, HashMap<String, String> hashMap, byte[] bytes) {
                    if (!isAdded()) return; // the screen was left before this answer came
                    try {
                        // A body that is just "logout" after trimming ends the load here. The
                        // flags start LoginActivity in a fresh task with the old activities
                        // cleared, and no parsing or flow callback follows.
                        if (new String(bytes, "UTF-8").trim().equals("logout")) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Final so the tap listener below can read rows by position from the same list
                    // the adapter shows.
                    final ArrayList<Vehicle> newVehicle = new ArrayList<Vehicle>();

                    try {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        // Namespace-unaware parsing matches the null namespace passed to each
                        // getAttributeValue call below.
                        factory.setNamespaceAware(false);

                        XmlPullParser xpp = factory.newPullParser();
                        xpp.setInput(new StringReader(new String(bytes)));
                        int eventType = xpp.getEventType();
                        // Each START_TAG named marker becomes one Vehicle, in document order, and
                        // all other elements are skipped. For example, <markers><marker vId="7"
                        // vName="A"/></markers> yields one Vehicle whose engine, speed and
                        // iconType are null, because getAttributeValue returns null for an absent
                        // attribute.
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if (eventType == XmlPullParser.START_TAG) {

                                String markerName = xpp.getName();

                                if (markerName.equals("marker")) {

                                    String vehicleId = xpp.getAttributeValue(null, "vId");
                                    String vehicleName = xpp.getAttributeValue(null, "vName");
                                    String vehicleType = xpp.getAttributeValue(null, "engine");
                                    String vehicleSpeed = xpp.getAttributeValue(null, "speed");
                                    String iconType = xpp.getAttributeValue(null, "iconType");

                                    // The constructor order is name, id, type, speed, icon, so the
                                    // engine attribute fills the type slot and vId goes second.
                                    Vehicle vehicle = new Vehicle(vehicleName, vehicleId, vehicleType, vehicleSpeed, iconType);
                                    newVehicle.add(vehicle);

                                }

                            }
                            eventType = xpp.next();


                        }
                        // An answer with no marker elements, including an empty but well-formed
                        // document, only shows a notice and keeps the earlier adapter.
                        if (newVehicle.size() == 0) {
                            // Alerter is used on API 21 and above with fonts loaded from assets;
                            // older versions fall back to a short Toast with the same text.
                            if (Build.VERSION.SDK_INT >= 21) {   //Android lollipop and above
                                Alerter.create(getActivity())
                                        .setTitle("Sorry !!")
                                        .setTitleAppearance(R.style.AlertTextAppearance_Title)
                                        .setTitleTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenormedium.ttf"))
                                        .setText("You had not marked any vehicle as favourite. You can make a vehicle favourite in vehicle settings ... ")
                                        .setTextAppearance(R.style.AlertTextAppearance_Text)
                                        .setTextTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenorlight.ttf"))
                                        .show();

                            } else {   //older version of android
                                Toast.makeText(getActivity(), "You had not marked any vehicle as favourite. You can make a vehicle favourite in vehicle settings ... ", Toast.LENGTH_SHORT).show();
                            }

                        }


                        if (newVehicle.size() > 0) {
                            vehicleListAdapter = new VehicleListAdapter1(newVehicle, getActivity());
                            mRecyclerView.setAdapter(vehicleListAdapter);

                            // The old listener is removed before the assignment below overwrites
                            // the field. In the other order the reference would be lost and the
                            // old listener, still holding its earlier list, would stay attached.
                            mRecyclerView.removeOnItemTouchListener(rowTouchListener);
                            mRecyclerView.addOnItemTouchListener(rowTouchListener = new RecyclerTouchListener(getActivity(), mRecyclerView, new RecyclerTouchListener.ClickListener() {
                                @Override
                                public void onClick(View view, int position) {

                                    // position indexes newVehicle, the list this adapter was built
                                    // from, so position 0 is the first marker in the answer.
                                    Vehicle selectedVehicle = newVehicle.get(position);

                                    Intent intent = new Intent(getActivity(), SelectedVehicleActivity.class);
                                    // The five extras carry the parsed attributes unchanged;
                                    // ENGINE_STATUS holds the engine attribute.
                                    intent.putExtra("VEHICLE_NAME", selectedVehicle.getvName());
                                    intent.putExtra("VEHICLE_ID", selectedVehicle.getvId());
                                    intent.putExtra("ENGINE_STATUS", selectedVehicle.getvEngine());
                                    intent.putExtra("VEHICLE_SPEED", selectedVehicle.getvSpeed());
                                    intent.putExtra("VEHICLE_ICON", selectedVehicle.getvIconType());
                                    startActivity(intent);
                                }

                                @Override
                                public void onLongClick(View view, int position) {

                                }
                            }));


                        }

                    } catch (XmlPullParserException e) {
                        // Rows parsed before the exception are never shown, because the adapter is
                        // only set after the loop finishes.
                        e.printStackTrace();
                        flow.onErrorResponse();
                    } catch (IOException e) {
                        e.printStackTrace();
                        flow.onErrorResponse();
                    }

                    // Reached on every path through onSucceed except the logout return.
                    flow.onSuccessResponse();
                }

                @Override
                public void onFail(int i, HashMap<String, String> hashMap, byte[] bytes, Exception e) {
                    // Transport failures go to the flow and leave the current list unchanged.
                    flow.onErrorResponse();
                }

                @Override
                public void onComplete() {

                }
            });


        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the view is attached, so hints that arrive before
        // onCreateView, when rootView and the list are null, are ignored. After that, every switch
        // to visible fetches the list again.
        if(isVisible()){
            if(isVisibleToUser){
                fetchFavoriteVehicleList(rootView);
        }
        else{
                Log.d("MyTag","My Fragment is not visible");
            }
        }
    }
}
