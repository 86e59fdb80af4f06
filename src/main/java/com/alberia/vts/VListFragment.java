/*
 * Lists the user's vehicles in a RecyclerView and opens SelectedVehicleActivity for the vehicle
 * the user taps. fetchVehicleList posts the group, token, user type and account ids as one encoded
 * form field and reads an XML reply. It runs when the view is created, on pull-to-refresh, and
 * whenever ApiCallingFlow calls back. The options menu wires a search view that narrows the shown
 * list by name, while myVehicles keeps the full result of the last fetch. rowTouchListener is
 * shared between the fetch and the search, so whichever ran last decides which list a tap indexes.
 */
package com.alberia.vts;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.eukaprotech.networking.AsyncConnection;
import com.eukaprotech.networking.AsyncConnectionHandler;
import com.eukaprotech.networking.Parameters;
import com.ferfalk.simplesearchview.SimpleSearchView;
import com.alberia.vts.adapters.VehicleListAdapter1;
import com.alberia.vts.model.Vehicle;
import com.alberia.vts.utils.ApiCallingFlow;
import com.alberia.vts.utils.AppPreferences;
import com.alberia.vts.utils.Encryption;
import com.alberia.vts.utils.ListMarginDecoration;
import com.alberia.vts.utils.RecyclerItemClickListener;
import com.alberia.vts.utils.RecyclerTouchListener;
import com.tapadoo.alerter.Alerter;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VListFragment extends Fragment {

    private final String TAG = this.getClass().getName();
    private RecyclerView recyclerView;

    /**
     * Full list from the most recent reply; it is replaced with a new list at the start of every
     * reply that is not logout, and it is the source for every search.
     */
    private List<Vehicle> myVehicles;
    /**
     * Null until the first reply that yields vehicles; the search callbacks check it before use.
     */
    private VehicleListAdapter1 vehicleListAdapter;
    /**
     * The one tap listener on the list, for the rows it shows now: a new list or search result
     * replaces it rather than adding another.
     */
    private RecyclerView.OnItemTouchListener rowTouchListener;

    private AppPreferences preferences;
    /**
     * Read once in onCreateView and sent as ID, whereas profileId rereads the same preference key
     * each time a request is built.
     */
    private String groupID;

    private SimpleSearchView _searchView;
    private SwipeRefreshLayout swipeContainer;

    public VListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_vlist, container, false);

        // Without this call onCreateOptionsMenu is not invoked, and the search would never be set
        // up.
        setHasOptionsMenu(true);

        recyclerView = v.findViewById(R.id.vlist_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        // Two decorations are stacked on the list: the project's margin decoration and a vertical
        // divider between rows.
        ListMarginDecoration itemDecoration = new ListMarginDecoration(getContext());
        recyclerView.addItemDecoration(itemDecoration);

        DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecorator);

        preferences = new AppPreferences(getActivity());
        groupID = preferences.getString("GROUP_ID", "");

        swipeContainer = v.findViewById(R.id.swap_container);
        // Pull-to-refresh repeats the whole fetch with the same root view; the spinner is stopped
        // in onComplete, or in the no-network branch.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchVehicleList(v);
            }
        });

        swipeContainer.setColorSchemeResources(R.color.c500,
                R.color.c600, R.color.c700, R.color.c800, R.color.c900);

        // The first fetch starts while the view is still being created, and the list fills in when
        // the reply is handled.
        fetchVehicleList(v);
        return v;
    }

    private void fetchVehicleList(final View view) {

        // The vehicleList container is the view given to ApiCallingFlow, and each call builds a
        // new flow whose callCurrentApiHere repeats this fetch on the same view.
        FrameLayout vehicleList = view.findViewById(R.id.vehicleList);
        final ApiCallingFlow apiCallingFlow = new ApiCallingFlow(getActivity(), vehicleList, false) {
            @Override
            public void callCurrentApiHere() {
                fetchVehicleList(view);
            }
        };

        if (apiCallingFlow.getNetworkState()) {

            String request = null;
            JSONObject json = new JSONObject();

            // Preferences that are missing go out as empty strings.
            try {
                json.put("ID", groupID);
                json.put("token", preferences.getString("TOKEN", ""));
                json.put("userType", preferences.getString("USER_TYPE", ""));
                json.put("profileId", preferences.getString("GROUP_ID", ""));
                json.put("motherAccId", preferences.getString("MOTHER_ACCOUNT_ID", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // On an encoding failure the error is only printed, and request stays null but is
                // still put under data.
                request = Encryption.encode(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Parameters parameters = new Parameters();
            parameters.put("data", request);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");

            new AsyncConnection().post("https://tracker-backend.example/api_v1/vehicleListEx.php",
                    headers,
                    parameters,
                    new AsyncConnectionHandler() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSucceed(int i, HashMap<String, String> hashMap, byte[] bytes) {
                            if (!isAdded()) return; // the screen was left before this answer came
                            try {
                                // Decoding with a named charset declares
                                // UnsupportedEncodingException, an IOException. A trimmed body of
                                // logout opens LoginActivity on a cleared task, and the handler
                                // stops here.
                                if (new String(bytes, "UTF-8").trim().equals("logout")) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    return;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // myVehicles is replaced before parsing starts, so after a parse
                            // failure or an empty reply it holds only what was read from this
                            // reply.
                            myVehicles = new ArrayList<>();

                            try {
                                XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                                // Namespace handling is off, so attributes are looked up below
                                // with a null namespace and their plain names.
                                xmlPullParserFactory.setNamespaceAware(false);
                                XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
                                xmlPullParser.setInput(new StringReader(new String(bytes)));

                                int eventType = xmlPullParser.getEventType();

                                // Walks every parser event. Only start tags named marker are used,
                                // at any depth, and all other tags and text are skipped. Example:
                                // a reply with two marker elements yields two vehicles, in
                                // document order.
                                while (eventType != XmlPullParser.END_DOCUMENT) {

                                    if (eventType == XmlPullParser.START_TAG) {
                                        String elemntName = xmlPullParser.getName();

                                        if (elemntName.equals("marker")) {

                                            // getAttributeValue returns null for an attribute that
                                            // is absent, so a Vehicle can be built with null
                                            // fields.
                                            String vehicleID = xmlPullParser.getAttributeValue(null, "vId");
                                            String vehicleName = xmlPullParser.getAttributeValue(null, "vName");
                                            String engineStatus = xmlPullParser.getAttributeValue(null, "engine");
                                            String speed = xmlPullParser.getAttributeValue(null, "speed");
                                            String iconType = xmlPullParser.getAttributeValue(null, "iconType");

                                            Vehicle vehicle = new Vehicle(vehicleName, vehicleID, engineStatus, speed, iconType);

                                            myVehicles.add(vehicle);
                                        }
                                    }

                                    // next must be called on every pass, including for skipped
                                    // events; otherwise the loop would never reach END_DOCUMENT.
                                    eventType = xmlPullParser.next();
                                }

                                // With no marker at all the user is asked to restart, and the
                                // handler returns early. Neither the new adapter nor
                                // onSuccessResponse is reached, and any adapter from an earlier
                                // fetch stays on screen.
                                if (myVehicles.size() == 0) {

                                    // From API 21 up, Alerter is shown with the bundled fonts
                                    // loaded from assets; older devices get a Toast.
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                        Alerter.create(getActivity())
                                                .setTitle("Something Wrong !!")
                                                .setTitleAppearance(R.style.AlertTextAppearance_Title)
                                                .setTitleTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenormedium.ttf"))
                                                .setText("Please Close your application and try again ... ")
                                                .setTextAppearance(R.style.AlertTextAppearance_Text)
                                                .setTextTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenorlight.ttf"))
                                                .show();

                                    }else{
                                        Toast.makeText(getActivity(), "Please Close your application and try again ... ", Toast.LENGTH_SHORT).show();
                                    }

                                    return;
                                }
                                // A fresh adapter over the new list is set on each successful
                                // fetch, replacing any filtered view left by a search.
                                vehicleListAdapter = new VehicleListAdapter1(myVehicles, getActivity());
                                recyclerView.setAdapter(vehicleListAdapter);
                                // The touch listener of an earlier fetch or search is replaced, so
                                // one tap fires one listener.
                                recyclerView.removeOnItemTouchListener(rowTouchListener);
                                recyclerView.addOnItemTouchListener(rowTouchListener =
                                        new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
                                            @Override
                                            public void onClick(View view, final int position) {

                                                // The position indexes myVehicles, the full list the
                                                // adapter shows until a search replaces this listener.
                                                Vehicle vehicle = myVehicles.get(position);

                                                Intent intent = new Intent(getActivity(), SelectedVehicleActivity.class);
                                                intent.putExtra("VEHICLE_NAME", vehicle.getvName());
                                                intent.putExtra("VEHICLE_ID", vehicle.getvId());
                                                intent.putExtra("ENGINE_STATUS", vehicle.getvEngine());
                                                intent.putExtra("VEHICLE_SPEED", vehicle.getvSpeed());
                                                intent.putExtra("VEHICLE_ICON", vehicle.getvIconType());

                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onLongClick(View view, int position) {


                                            }
                                        })
                                );

                            } catch (XmlPullParserException e) {
                                // Both catch branches fall through, so onSuccessResponse below
                                // still runs after onErrorResponse.
                                e.printStackTrace();
                                apiCallingFlow.onErrorResponse();
                            } catch (IOException e) {
                                e.printStackTrace();
                                apiCallingFlow.onErrorResponse();
                            }

                            apiCallingFlow.onSuccessResponse();

                        }

                        @Override
                        public void onFail(int i, HashMap<String, String> hashMap, byte[] bytes, Exception e) {
                            // A failed request is only reported to ApiCallingFlow; the list
                            // already shown is left as it is.
                            apiCallingFlow.onErrorResponse();
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                            // Stops the pull-to-refresh spinner once the request has finished.
                            swipeContainer.setRefreshing(false);
                        }
                    }
            );
        } else {
            // Without a network no request is made and onComplete never runs, so the spinner is
            // stopped here instead.
            swipeContainer.setRefreshing(false);
        }
    }//--end fetchVehicleList

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


        // Items already in the menu are cleared before inflating, so the menu holds only what
        // vlist_search defines.
        menu.clear();
        // The search view belongs to the activity's layout, not this fragment's view, so it is
        // found through getActivity.
        _searchView = getActivity().findViewById(R.id.searchView);
        inflater.inflate(R.menu.vlist_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_vehicle_search);

        // Linking the menu item lets SimpleSearchView open from that item.
        _searchView.setMenuItem(searchItem);

        _searchView.setOnSearchViewListener(new SimpleSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

                // Opening the search shows the full list again, so the first query starts from
                // every vehicle.
                if (vehicleListAdapter != null) {
                    vehicleListAdapter.setVehicles(myVehicles);
                }
            }

            @Override
            public void onSearchViewClosed() {

            }

            @Override
            public void onSearchViewShownAnimation() {

            }

            @Override
            public void onSearchViewClosedAnimation() {

            }
        });

        _searchView.setOnQueryTextListener(new SimpleSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting adds nothing, since filtering already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Each change filters the full myVehicles list, not the previous result, so
                // deleting characters widens the list again.
                final List<Vehicle> filteredModelList = filter(myVehicles, newText);

                if (vehicleListAdapter != null) {
                    vehicleListAdapter.setVehicles(filteredModelList);
                }

                // When the query matches nothing, the previous listener is kept.
                if (filteredModelList.size() != 0) {
                    // Every query change that has matches replaces the listener with one for its
                    // own list. The catch swallows failures such as an out-of-range position.
                    recyclerView.removeOnItemTouchListener(rowTouchListener);
                    recyclerView.addOnItemTouchListener(rowTouchListener =
                            new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    try {
                                        // Positions index filteredModelList as captured for this
                                        // query, which is the same list handed to the adapter
                                        // above.
                                        Vehicle vehicle = filteredModelList.get(position);

                                        Intent intent = new Intent(getActivity(), SelectedVehicleActivity.class);
                                        intent.putExtra("VEHICLE_NAME", vehicle.getvName());
                                        intent.putExtra("VEHICLE_ID", vehicle.getvId());
                                        intent.putExtra("ENGINE_STATUS", vehicle.getvEngine());
                                        intent.putExtra("VEHICLE_SPEED", vehicle.getvSpeed());
                                        intent.putExtra("VEHICLE_ICON", vehicle.getvIconType());

                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            })
                    );
                }

                return true;
            }

            @Override
            public boolean onQueryTextCleared() {
                return false;
            }
        });

    }

    /**
     * A case-insensitive substring match on the vehicle name that keeps the original order, with
     * both sides lowered using the default locale. Example: the query VAN matches Delivery Van 2
     * and Caravan but not Truck 1. An empty query matches every name, since every string contains
     * the empty string. A null list, as before the first reply, gives an empty result.
     */
    private List<Vehicle> filter(List<Vehicle> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<Vehicle> filteredModelList = new ArrayList<>();

        if (models == null) {
            return filteredModelList;
        }

        for (Vehicle model : models) {
            final String text = model.getvName().toLowerCase();

            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }

        return filteredModelList;
    }
}
