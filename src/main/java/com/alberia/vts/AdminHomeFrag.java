/*
 * Shows the admin home screen: a header card filled from stored preferences and a list of the
 * group's vehicles, where tapping a row opens a screen for that vehicle. onViewCreated picks the
 * list's source by how long ago the last successful fetch was: the local Realm cache or a POST to
 * the tracking service. fetchVehicleList parses the XML answer into the shared vehicleList field,
 * stores each vehicle in Realm tagged with groupID and records the fetch time. getRealmData reads
 * those rows back and calls fetchVehicleList when none match. Both paths rebuild the adapter and
 * swap the single row tap listener.
 */
package com.alberia.vts;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eukaprotech.networking.AsyncConnection;
import com.eukaprotech.networking.AsyncConnectionHandler;
import com.eukaprotech.networking.Parameters;
import com.alberia.vts.adapters.VehicleListAdapter1;
import com.alberia.vts.model.Vehicle;
import com.alberia.vts.realm.LocalVehicle;
import com.alberia.vts.utils.ApiCallingFlow;
import com.alberia.vts.utils.AppPreferences;
import com.alberia.vts.utils.Encryption;
import com.alberia.vts.utils.RecyclerTouchListener;
import com.simmorsal.library.ConcealerNestedScrollView;
import com.tapadoo.alerter.Alerter;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * preferences, groupID, realm and every view field are assigned in onCreateView, so onViewCreated,
 * the click handlers and fetchVehicleList all depend on onCreateView having run first.
 */
public class AdminHomeFrag extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    ConcealerNestedScrollView _nestedScrollView;
    CardView _clientInfoCard;
    private TextView _no_of_vehicles, _no_of_sms, _client_name;
    private RecyclerView _recyclerView;
    private VehicleListAdapter1 vehicleListAdapter;
    /** The one tap listener on the list; a new list replaces it rather than adding another. */
    private RecyclerTouchListener rowTouchListener;
    /**
     * Backs the current adapter. Each reload assigns a fresh list when the old one is non-empty,
     * so an adapter built earlier keeps its own list. The tap listeners read whatever this field
     * holds at the moment of the tap.
     */
    List<Vehicle> vehicleList;
    View _clientInfoCardBg, v;
    private ImageView refreshBtn;
    private Button _promotion_details_btn;
    private AppPreferences preferences;
    /**
     * Opened in onCreateView and closed in onDestroy. fetchVehicleList writes through this
     * instance, while getRealmData opens and closes its own.
     */
    Realm realm;
    /**
     * 1000 * 60 * 5 = 300000 ms, the cache age past which onViewCreated goes to the network
     * instead of Realm.
     */
    long fiveMinutes = 1000 * 60 * 5;
    long tenMinutes = 1000 * 60 * 10;
    /**
     * Comes from the GROUP_ID preference, or the empty string if it is absent. It filters the
     * cached rows, tags new ones, and is sent as the request's ID.
     */
    String groupID;


    public AdminHomeFrag() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the argument bundle rather than in fields, so onCreate can restore
     * them after the system recreates the fragment.
     */
    public static AdminHomeFrag newInstance(String param1, String param2) {
        AdminHomeFrag fragment = new AdminHomeFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built through the empty constructor instead of
        // newInstance, so both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1); 
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_admin_home, container, false);

        _nestedScrollView     = (ConcealerNestedScrollView) v.findViewById(R.id.homeNestedScrollView);
        _clientInfoCard       = (CardView) v.findViewById(R.id.clientDetails);
        _clientInfoCardBg     = v.findViewById(R.id.background_of_header_card);
        _no_of_vehicles       = (TextView) v.findViewById(R.id.no_of_vehicles);
        _no_of_sms            = (TextView) v.findViewById(R.id.no_of_sms);
        _client_name          = (TextView) v.findViewById(R.id.client_name);
        _recyclerView         = (RecyclerView) v.findViewById(R.id.vehicle_list_rv);
        refreshBtn            = (ImageView) v.findViewById(R.id.refresh);
        _promotion_details_btn = (Button) v.findViewById(R.id.promotion_details_btn);

        RecyclerView.LayoutManager mVehicleListLayoutManager = new LinearLayoutManager(getActivity());
        _recyclerView.setLayoutManager(mVehicleListLayoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        _recyclerView.addItemDecoration(itemDecoration);
        if (getActivity() != null) {
            getActivity().setTitle("GP VTS");
        }

        // Starts empty so the size checks in getRealmData and onSucceed work before the first
        // load.
        vehicleList = new ArrayList<>();
        preferences = new AppPreferences(getActivity());
        groupID = preferences.getString("GROUP_ID", "");
        // This instance stays open for the fragment's lifetime and is balanced by the close in
        // onDestroy.
        realm = Realm.getDefaultInstance();


        _promotion_details_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager p_manager = getFragmentManager();
                FragmentTransaction p_transaction = p_manager.beginTransaction();
                p_transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                // add rather than replace, so this fragment stays underneath, and the back stack
                // entry lets Back remove PromotionFrag and show this screen again.
                p_transaction.add(R.id.admin_frames, new PromotionFrag());
                p_transaction.addToBackStack("FRAG_PRODUCTION");
                p_transaction.commit();
            }
        });

        _no_of_vehicles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent vehicleIntent = new Intent(getActivity(), Vehicles.class);
                startActivity(vehicleIntent);
            }
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always goes to the network, whatever the cache age, and passes the root view so
                // the holder frame can be found.
                fetchVehicleList(v);
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here, not in onCreateView, because the header sizing is posted to run after the
        // card has been laid out.
        setupConcealerNSV();
        // Shown on every view creation until the user confirms. The negative button has no
        // listener, so declining leaves the flag false and the dialog returns next time.
        if (!preferences.getBoolean("IS_CREDENTIAL_SAVED", false)) {

            new LovelyStandardDialog(getActivity(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                    .setTopColorRes(R.color.c600)
                    .setButtonsColorRes(R.color.c900)
                    .setIcon(R.drawable.gp_vts_text_logo)
                    .setTitle("SAVE USERNAME PASSWORD ?")
                    .setMessage("You can save your username and password on your device for fast login. It it safe and secured ...")
                    .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            preferences.putBoolean("IS_CREDENTIAL_SAVED", true);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
        // Missing preferences fall back to "NOT FOUND" and still get their suffix, giving for
        // example "NOT FOUND Vehicles".
        _client_name.setText(preferences.getString("USER_DISPLAY_NAME", "NOT FOUND"));
        _no_of_vehicles.setText(preferences.getString("TOTAL_VEHICLE", "NOT FOUND") + " Vehicles");
        _no_of_sms.setText(preferences.getString("FREE_SMS", "NOT FOUND") + " SMS");

        // The default of 0 makes the elapsed time huge on a first run, so a fresh install always
        // fetches.
        long vehicleListFetchedTime = preferences.getLong("VEHICLE_LIST_FETCHED_TIME", 0);

        // Example: fetched at T and viewed at T + 240000 ms gives 240000, which is not above
        // 300000, so the Realm cache is used. At T + 360000 the list is fetched again.
        if (System.currentTimeMillis() - vehicleListFetchedTime > fiveMinutes) {
            fetchVehicleList(v);
        }else {

            getRealmData();
        }
    }

    private void getRealmData() {

        // try-with-resources closes this separate instance when the method ends, leaving the realm
        // field untouched.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(realm1 -> {

                vehicleListAdapter = new VehicleListAdapter1(vehicleList, getActivity());

                // A new list replaces a non-empty one instead of being cleared in place, so an
                // adapter already attached is not changed underneath.
                if (vehicleList.size() > 0) {
                    vehicleList = null;
                    vehicleList = new ArrayList<>();
                }

                // Only rows tagged with the current groupID are read, so vehicles cached for
                // another group are not shown.
                RealmResults<LocalVehicle> query = realm1.where(LocalVehicle.class)
                        .equalTo("groupId", groupID)
                        .findAll();

                if (!query.isEmpty()) {
                    for (int i = 0; i < query.size(); i++) {

                        vehicleList.add(new Vehicle(query.get(i).getvName(), query.get(i).getvId(), query.get(i).getvEngine(), query.get(i).getvSpeed(), query.get(i).getvIconType()));
                    }
                } else {
                    // With no cached rows for this group the network is asked instead. The empty
                    // list is still installed below until that answer arrives.
                    fetchVehicleList(v);
                }

                vehicleListAdapter = new VehicleListAdapter1(vehicleList, getActivity());
                _recyclerView.setAdapter(vehicleListAdapter);
                // The previous listener is removed before the new one is added, so each tap fires
                // one handler and not one per reload.
                _recyclerView.removeOnItemTouchListener(rowTouchListener);
                _recyclerView.addOnItemTouchListener(rowTouchListener = new RecyclerTouchListener(getActivity(), _recyclerView, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        // position indexes vehicleList, which matches the adapter only because
                        // both were set from the same list just above.
                        if (vehicleList.get(position) != null) {

                            Vehicle v = vehicleList.get(position);
                            Intent intent = new Intent(getActivity(), SelectedVehicleActivity.class);
                            intent.putExtra("VEHICLE_NAME", v.getvName());
                            intent.putExtra("VEHICLE_ID", v.getvId());
                            intent.putExtra("ENGINE_STATUS", v.getvEngine());
                            intent.putExtra("VEHICLE_SPEED", v.getvSpeed());
                            intent.putExtra("VEHICLE_ICON", v.getvIconType());
                            startActivity(intent);
                            // Only this cache path applies the left-to-right transition. The
                            // network path starts the same activity without it.
                            CustomIntent.customType(getActivity(), "left-to-right");
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

            });
        }
    }

    @Override
    public void onDestroy() {
        // The check keeps close from running twice on an instance that is already closed.
        if (!realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();
    }

    private void setupConcealerNSV() {
        // post defers the work until after layout, so getHeight returns the card's measured height
        // instead of 0.
        _clientInfoCard.post(new Runnable() {
            @Override
            public void run() {
                _nestedScrollView.setHeaderView(_clientInfoCard, 16);
                int slogan_height = _clientInfoCard.getHeight();

                // The background is 96 pixels taller than the card. For a card 200 pixels high the
                // background becomes 296.
                _clientInfoCardBg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, slogan_height + 96));
            }
        });
        _nestedScrollView.setHeaderFastHide(true);
    }

    private void fetchVehicleList(View view) {
        // The list's holder frame is handed to ApiCallingFlow together with the activity.
        FrameLayout rootFrame = (FrameLayout) view.findViewById(R.id.vehicle_list_holder_frame);

        // callCurrentApiHere re-runs this method with the same view, which gives ApiCallingFlow a
        // way to repeat the request.
        final ApiCallingFlow callingFlow = new ApiCallingFlow(getActivity(), rootFrame, false) {
            @Override
            public void callCurrentApiHere() {
                fetchVehicleList(view);
            }
        };

        // When no network is available nothing is sent and only the toast in the else branch
        // appears, so the current list stays as it is.
        if (callingFlow.getNetworkState()) {

            // Missing preferences become empty strings. GROUP_ID is read twice, once through
            // groupID as ID and once directly as profileId.
            JSONObject postData = new JSONObject();
            try {
                postData.put("ID", groupID);
                postData.put("token", preferences.getString("TOKEN", ""));
                postData.put("userType", preferences.getString("USER_TYPE", ""));
                postData.put("profileId", preferences.getString("GROUP_ID", ""));
                postData.put("motherAccId", preferences.getString("MOTHER_ACCOUNT_ID", ""));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If encoding throws, data stays null and is passed to the parameters as it is.
            String data = null;
            try {
                data = Encryption.encode(postData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Parameters parameters = new Parameters();
            parameters.put("data", data);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            AsyncConnection asyncConnection = new AsyncConnection();
            // The answer arrives through the handler callbacks, so this method returns before the
            // list is updated.
            asyncConnection.post("https://tracking.example/api_v1/vehicleListEx.php", headers, parameters, new AsyncConnectionHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSucceed(int statusCode, HashMap<String, String> headers, byte[] body) {
                    if (!isAdded()) return; // the screen was left before this answer came
                    try {
                        // A bare "logout" body, after trimming, sends the user to LoginActivity.
                        // The flags clear the existing task, so Back cannot return here, and the
                        // return skips parsing.
                        if (new String(body, "UTF-8").trim().equals("logout")) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Same replace-not-clear step as in getRealmData, so the old adapter's list
                    // survives until the new adapter is set.
                    if (vehicleList.size() > 0) {
                        vehicleList = null;
                        vehicleList = new ArrayList<>();
                    }
                    try {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        factory.setNamespaceAware(false);
                        XmlPullParser xpp = factory.newPullParser();
                        // The body is decoded again here for the parser, independently of the
                        // logout check above.
                        xpp.setInput(new StringReader(new String(body)));
                        int eventType = xpp.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            String name = xpp.getName();
                            // getName is null for non-tag events. The START_TAG test comes first,
                            // and the short-circuit keeps equals from running on null.
                            if (eventType == XmlPullParser.START_TAG && name.equals("marker")) {
                                // Per the XmlPullParser contract, a missing attribute yields null,
                                // and that null is carried into both Vehicle and LocalVehicle.
                                final String vid    = xpp.getAttributeValue(null, "vId");
                                final String vname  = xpp.getAttributeValue(null, "vName");
                                final String vengine = xpp.getAttributeValue(null, "engine");
                                final String vspeed = xpp.getAttributeValue(null, "speed");
                                final String vIcon = xpp.getAttributeValue(null, "iconType");

                                vehicleList.add(new Vehicle(vname, vid, vengine, vspeed, vIcon));
                                // Each marker is written to Realm in its own transaction, tagged
                                // with the current groupID so getRealmData can filter by it.
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(@NonNull Realm realmSaf) {
                                        LocalVehicle localVehicle = new LocalVehicle();
                                        localVehicle.setvId(vid);
                                        localVehicle.setGroupId(groupID);
                                        localVehicle.setvName(vname);
                                        localVehicle.setvEngine(vengine);
                                        localVehicle.setvSpeed(vspeed);
                                        localVehicle.setvIconType(vIcon);
                                        realmSaf.insertOrUpdate(localVehicle);
                                    }
                                });

                            }
                            eventType = xpp.next();
                        }

                        // An answer with no marker elements lands here. On Lollipop and later the
                        // alert is shown and the method returns, skipping the adapter, the
                        // timestamp and onSuccessResponse. Older versions show a toast and fall
                        // through to install the empty list.
                        if (vehicleList.size() == 0 ) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                Alerter.create(getActivity())
                                        .setTitle("Something Wrong !!")
                                        .setTitleAppearance(R.style.AlertTextAppearance_Title)
                                        .setTitleTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenormedium.ttf"))
                                        .setText("Please Close your application and try again ... ")
                                        .setTextAppearance(R.style.AlertTextAppearance_Text)
                                        .setTextTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenorlight.ttf"))
                                        .show();

                                return;
                            }else{
                                Toast.makeText(getActivity(), "Please Close your application and try again ... ", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // The tap listener below repeats the one in getRealmData, including
                        // removing the old instance first.
                        vehicleListAdapter = new VehicleListAdapter1(vehicleList, getActivity());
                        _recyclerView.setAdapter(vehicleListAdapter);
                        _recyclerView.removeOnItemTouchListener(rowTouchListener);
                        _recyclerView.addOnItemTouchListener(rowTouchListener = new RecyclerTouchListener(getActivity(), _recyclerView, new RecyclerTouchListener.ClickListener() {
                            @Override
                            public void onClick(View view, final int position) {
                                if (vehicleList.get(position) != null) {

                                    Vehicle v = vehicleList.get(position);
                                    Intent intent = new Intent(getActivity(), SelectedVehicleActivity.class);
                                    intent.putExtra("VEHICLE_NAME", v.getvName());
                                    intent.putExtra("VEHICLE_ID", v.getvId());
                                    intent.putExtra("ENGINE_STATUS", v.getvEngine());
                                    intent.putExtra("VEHICLE_SPEED", v.getvSpeed());
                                    intent.putExtra("VEHICLE_ICON", v.getvIconType());
                                    startActivity(intent);
                                }

                            }

                            @Override
                            public void onLongClick(View view, int position) {

                            }
                        }));

                        // The timestamp is written only after a parse that produced rows, so a
                        // failed or empty fetch leaves the next onViewCreated fetching again.
                        preferences.putLong("VEHICLE_LIST_FETCHED_TIME", System.currentTimeMillis());

                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        callingFlow.onErrorResponse();
                    } catch (IOException e) {
                        e.printStackTrace();
                        callingFlow.onErrorResponse();
                    }


                    callingFlow.onSuccessResponse();
                }

                @Override
                public void onFail(int statusCode, HashMap<String, String> headers, byte[] body, Exception error) {

                    // Network failures go to ApiCallingFlow. The list and the timestamp are left
                    // unchanged.
                    callingFlow.onErrorResponse();
                    error.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            // Only this toast reports the missing connection, and no retry is scheduled.
            Toast.makeText(getActivity(), "No Internet Connection Found !!", Toast.LENGTH_SHORT).show();
        }
    }

}
