/*
 * Lists the user's vehicles with a text search and a status tab filter over one shared array.
 * onResume first shows any array cached under "vehicles", then fetchVehicleData calls getList,
 * whose success handler replaces the array from the "devices" key and redraws with the current
 * search and filter. Every redraw, whether from typing, a tab tap, the arguments or a fetch, goes
 * through searchVehicle, which stores the search text and filter, builds a new adapter and
 * restores the scroll position. isRefreshing blocks overlapping requests, and an offline fetch is
 * retried through retryHandler, which onPause clears.
 */
package com.veltarel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.activities.MainActivity;
import com.veltarel.adapters.VehicleListAdapter;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Response;

public class VehicleListFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    /**
     * Replaced by a new adapter on every searchVehicle call rather than updated in place.
     */
    public VehicleListAdapter vehicleListAdapter;
    Context mContext;
    TextView search_field, txt_all, txt_moving, txt_stopped, txt_offline;
    private LinearLayout linearTab;
    /**
     * Filtered subset built fresh on each searchVehicle call that has a search or filter.
     */
    ArrayList<Vehicle> searchList;
    private RecyclerView vehicleRecyclerView;
    private SwipeRefreshLayout swipeContainer;
    private RelativeLayout linearLayout;
    /**
     * Current search text and status filter; an empty value means no restriction. searchVehicle
     * stores its arguments here so later fetches reuse them.
     */
    String searchText = "";
    String filterStatus = "";
    /**
     * Set by getList and cleared by the callbacks only when the swipe spinner is still showing, so
     * the flag and the spinner are reset together.
     */
    boolean isRefreshing = false;
    /**
     * Scroll position saved before the adapter is swapped and restored right after.
     */
    private Parcelable recyclerViewState;
    /**
     * Last loaded list, from the cache in onResume or from the server in getList.
     */
    Vehicle[] vehicles;
    ImageView img_refresh;
    /**
     * Holds the offline retry, so that only one waits at a time and none outlives the paused
     * screen. It binds to the main thread, where the fragment is made.
     */
    private final Handler retryHandler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_list, container, false);
        img_refresh = view.findViewById(R.id.img_refresh);
        img_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchVehicleData();
            }
        });

        search_field = view.findViewById(R.id.txt_topbar_search_field);
        search_field.addTextChangedListener(this);
        linearLayout = view.findViewById(R.id.linearLayout);
        linearTab = view.findViewById(R.id.linearTab);
        vehicleRecyclerView = view.findViewById(R.id.vehicleRecyclerView);
        vehicleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        vehicleRecyclerView.setHasFixedSize(true);
        swipeContainer = view.findViewById(R.id.SwipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchVehicleData();
            }
        });
        txt_all = view.findViewById(R.id.txt_all);
        txt_all.setOnClickListener(this);
        txt_moving = view.findViewById(R.id.txt_moving);
        txt_moving.setOnClickListener(this);
        txt_stopped = view.findViewById(R.id.txt_stopped);
        txt_stopped.setOnClickListener(this);
        txt_offline = view.findViewById(R.id.txt_offline);
        txt_offline.setOnClickListener(this);


        // A status passed in the arguments selects the starting tab and filter, with an empty
        // search.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            filterStatus = bundle.getString("status");
            tabSelection("",filterStatus);

        }
        ((MainActivity) mContext).disableNavigationView(false);

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cached vehicles are shown at once when present, before the network result arrives.
        vehicles = Util.readObject(Vehicle[].class, mContext, "vehicles", null);
        if (vehicles != null && vehicles.length > 0) {
            searchVehicle(searchText, filterStatus);
        }
        // A fetch starts on every resume, whether or not the cache was found.
        fetchVehicleData();
    }

    /**
     * The retry stops with the screen; onResume fetches again.
     */
    @Override
    public void onPause() {
        super.onPause();
        retryHandler.removeCallbacksAndMessages(null);
    }

    /**
     * While a request is in flight, a tap or swipe only shows a toast. When offline, the
     * connection is checked again every 5000 ms until one is found, and then the list is fetched
     * once. A new retry replaces one already waiting.
     */
    public void fetchVehicleData() {
        if (!isRefreshing) {
            if (Util.isConnectedToInternet()) {
                Log.e("DetailActivity", "Connection");
                getList();
            } else {
                // retryHandler binds to the main thread's looper, so the retry runs on the UI
                // thread.
                retryHandler.removeCallbacksAndMessages(null);
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("DetailActivity", "No Connection");
                        fetchVehicleData();
                    }
                }, 5000);
            }
        } else {
            Toast.makeText(mContext, "Please wait while retrieving data", Toast.LENGTH_SHORT).show();
        }
    }

    public void getList() {
        // Spinner and flag are set before the request, so any tap or swipe while it is in flight
        // only shows the toast.
        swipeContainer.setRefreshing(true);
        isRefreshing = true;
        AppService appService = ServiceLoader.createService(AppService.class);
        appService.getDevices("Bearer " + Util.getApiKey(mContext), Util.getAndriodId(mContext), 1).enqueue(new DataCallback<JsonObject>(mContext, true, false) {
            @Override
            protected void success(Response<JsonObject> data) {
                JsonObject jsonObject = data.body();

                // The list changes only when the status is valid and a "devices" key is present;
                // the refresh state is reset below in either case.
                if (Util.validateResponseStatus(jsonObject, mContext) && Util.validateResponseKey(jsonObject, "devices")) {
                    JsonArray array = jsonObject.get("devices").getAsJsonArray();
                    // The array goes back to JSON text and is converted into Vehicle objects; a
                    // null result skips the redraw.
                    vehicles = Util.convert(Util.json(array), Vehicle[].class);
                    if (vehicles != null) {
                        searchVehicle(searchText, filterStatus);
                    }

                }

                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                    isRefreshing = false;
                }
            }

            @Override
            protected void failure(Response<JsonObject> data) {

                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                    isRefreshing = false;
                }
            }

            @Override
            protected void failure(Throwable t) {

                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                    isRefreshing = false;
                }
            }
        });
    }

    public void searchVehicle(String searchText, String filterStatus) {
        // Saved before the adapter is replaced, since a new adapter would otherwise reset the list
        // to the top.
        recyclerViewState = vehicleRecyclerView.getLayoutManager().onSaveInstanceState();
        this.searchText = searchText;
        this.filterStatus = filterStatus;

        // No search and no filter (a filter of only spaces counts as none here) shows the whole
        // array unfiltered.
        if (vehicles != null && searchText.length() == 0 && this.filterStatus.trim().length() == 0) {
            vehicleRecyclerView.setVisibility(View.VISIBLE);
            vehicleListAdapter = new VehicleListAdapter(mContext, getActivity(), Arrays.asList(vehicles));
            vehicleRecyclerView.setAdapter(vehicleListAdapter);
            vehicleRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            vehicleListAdapter.notifyDataSetChanged();
        } else if (vehicles != null) {
            searchList = new ArrayList<>();
            for (int i = 0; i < vehicles.length; i++) {
                Vehicle vehicle = vehicles[i];
                // Matching is case-insensitive by substring: the search hits the name or a
                // non-null address, and the filter must appear in the state. With search "tr" and
                // filter "moving", a vehicle named "Truck 1" in state "Moving" is kept, and one
                // named "Van" at an address containing "Trail" is kept too if also moving.
                if (searchText.length() > 0 && this.filterStatus.length() > 0 && (vehicle.getName().toLowerCase().contains(searchText.toLowerCase()) || (vehicle.getAddress() != null && vehicle.getAddress().toLowerCase().contains(searchText.toLowerCase()))) && vehicle.getState().toLowerCase().contains(this.filterStatus.toLowerCase())) {
                    searchList.add(vehicle);
                } else if (this.filterStatus.length() == 0 && searchText.length() > 0 && (vehicle.getName().toLowerCase().contains(searchText.toLowerCase()) || (vehicle.getAddress() != null && vehicle.getAddress().toLowerCase().contains(searchText.toLowerCase())))) {
                    searchList.add(vehicle);
                } else if (searchText.length() == 0 && this.filterStatus.length() > 0 && vehicle.getState().toLowerCase().contains(this.filterStatus.toLowerCase())) {
                    searchList.add(vehicle);
                }
            }


            // Applied even when nothing matched, so an empty search result clears the visible
            // list.
            vehicleListAdapter = new VehicleListAdapter(mContext, getActivity(), searchList);
            vehicleRecyclerView.setAdapter(vehicleListAdapter);
            vehicleRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            vehicleListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab maps to a filter string while keeping the current search text; "All" clears the
        // filter.
        switch (view.getId()) {
            case R.id.txt_all:
                tabSelection(searchText, "");
                break;
            case R.id.txt_moving:
                tabSelection(searchText, "moving");
                break;
            case R.id.txt_stopped:
                tabSelection(searchText, "stopped");
                break;

            case R.id.txt_offline:
                tabSelection(searchText, "offline");
                break;
        }
    }

    /**
     * Each case highlights one tab, resets the others and then filters. The default covers "" and
     * any unknown status: tabSelection("", "parked") highlights "All" yet still filters by
     * "parked".
     */
    public void tabSelection(String searchText, String filterStatus) {
        switch (filterStatus) {
            case "moving":
                linearTab.setBackgroundResource(R.drawable.boundry_curve_border_primarydark);
                txt_all.setBackgroundResource(R.drawable.border_right_2dp);
                txt_all.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                txt_moving.setBackgroundResource(R.drawable.background_fill_primary);
                txt_moving.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                txt_stopped.setBackgroundResource(R.drawable.border_right_2dp);
                txt_stopped.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                txt_offline.setBackgroundColor(mContext.getResources().getColor(R.color.colorTransparent));
                txt_offline.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                searchVehicle(searchText, filterStatus);
                break;
            case "stopped":
                linearTab.setBackgroundResource(R.drawable.boundry_curve_border_primarydark);
                txt_all.setBackgroundResource(R.drawable.border_right_2dp);
                txt_all.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                txt_moving.setBackgroundResource(R.drawable.border_right_2dp);
                txt_moving.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                txt_stopped.setBackgroundResource(R.drawable.background_fill_primary);
                txt_stopped.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                txt_offline.setBackgroundColor(mContext.getResources().getColor(R.color.colorTransparent));
                txt_offline.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                searchVehicle(searchText, filterStatus);
                break;

            case "offline":
                linearTab.setBackgroundResource(R.drawable.boundry_curve_border_primarydark);
                txt_all.setBackgroundResource(R.drawable.border_right_2dp);
                txt_all.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                txt_moving.setBackgroundResource(R.drawable.border_right_2dp);
                txt_moving.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                txt_stopped.setBackgroundResource(R.drawable.border_right_2dp);
                txt_stopped.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                txt_offline.setBackgroundResource(R.drawable.background_right_2dp_curve_primary);
                txt_offline.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                searchVehicle(searchText, "offline");
                break;
            default:
                linearTab.setBackgroundResource(R.drawable.boundry_curve_border_primarydark);
                txt_all.setBackgroundResource(R.drawable.background_left_2dp_curve_primary);
                txt_all.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                txt_moving.setBackgroundResource(R.drawable.border_right_2dp);
                txt_moving.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                txt_stopped.setBackgroundResource(R.drawable.border_right_2dp);
                txt_stopped.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                txt_offline.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                txt_offline.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                searchVehicle(searchText, filterStatus);
                break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Every keystroke re-filters the array with the current status filter, without a new
        // server request.
        searchVehicle(String.valueOf(charSequence), filterStatus);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
