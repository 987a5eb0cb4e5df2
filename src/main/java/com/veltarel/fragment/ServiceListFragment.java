/*
 * Shows the maintenance services of one vehicle, taken from the host activity's intent, with due
 * services listed first. onResume calls getServices each time the fragment comes back, so changes
 * made in ServiceSaveAndUpdateActivity appear on return. A successful response goes through
 * updateServicesList, which sorts, rebinds the list, restores the scroll state saved in onPause
 * and installs the swipe menu. Tapping a row opens that service for update, the floating button
 * opens the same screen for a new service, and the swipe action saves the service through Utility
 * and then reloads.
 */
package com.veltarel.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.activities.ServiceSaveAndUpdateActivity;
import com.veltarel.adapters.ServiceListAdapter;
import com.veltarel.model.Service;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.veltarel.util.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class ServiceListFragment extends BaseFragment {
    public SwipeMenuListView listView;
    Context mContext;
    /**
     * List state captured in onPause and applied after the next reload, so the scroll position
     * survives leaving and returning.
     */
    Parcelable state;
    Vehicle device;
    FloatingActionButton fab;
    public ServiceListAdapter serviceListAdapter;
    /**
     * Mirrors the adapter's row order and is refilled by updateServicesList; the swipe handler
     * looks services up here by row position.
     */
    ArrayList<Service> serviceList = new ArrayList<>();
    LinearLayout linearNoServiceFound;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_list, container, false);
        linearNoServiceFound = view.findViewById(R.id.linearNoServiceFound);
        // Requires a "device" extra on the host activity's intent; its id selects which services
        // are fetched.
        device = getActivity().getIntent().getExtras().getParcelable("device");
        listView = view.findViewById(R.id.list);
        listView.setSwipeDirection(-1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Editing sends the service along with update set to true; the floating button
                // below sends only the device.
                Service _service = (Service) listView.getItemAtPosition(position);
                Intent intent = new Intent(mContext, ServiceSaveAndUpdateActivity.class);
                intent.putExtra("service", _service);
                intent.putExtra("device", device);
                intent.putExtra("update", true);
                startActivity(intent);

            }
        });
        fab = view.findViewById(R.id.floating_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ServiceSaveAndUpdateActivity.class);
                intent.putExtra("device", device);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in onCreateView refreshes the list each time the user returns
        // from the save screen; device and mContext are already set by then.
        getServices();
    }

    /**
     * No progress dialog is shown here. Any failure, a response rejected by validateResponseStatus
     * or lacking "device_services", or an empty array shows the empty-state layout and hides the
     * list; only a non-empty array shows the list.
     */
    public void getServices() {
        AppService apiService = ServiceLoader.createService(AppService.class);
        String bearerToken = ("Bearer " + Util.getApiKey(mContext));
        Call<JsonObject> call = apiService.getServices(bearerToken, device.getId(), Util.getMobileId(mContext));
        call.enqueue(new DataCallback<JsonObject>(mContext, true, false) {
            @Override
            protected void failure(Throwable t) {
                t.getMessage();
                linearNoServiceFound.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                linearNoServiceFound.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                if (Util.validateResponseStatus(jsonObject, mContext) && Util.validateResponseKey(jsonObject, "device_services")) {
                    JsonArray servicesArray = jsonObject.get("device_services").getAsJsonArray();
                    Service[] services = Util.convert(Util.json(servicesArray), Service[].class);
                    if (services != null && services.length > 0) {
                        linearNoServiceFound.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        updateServicesList(services);
                    } else {
                        linearNoServiceFound.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    linearNoServiceFound.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Stable partition: services with is_due == 1 come first in received order, then the rest. For
     * flags [0,1,0,1], items 2,4,1,3 result. orderedCount ends at services.length, since each service
     * is placed once.
     */
    public void updateServicesList(Service[] services) {
        // serviceList is refilled in the same order as orderedServices, so a swipe position maps to
        // the service shown at that row.
        serviceList.clear();
        int orderedCount = 0;
        Service[] orderedServices = new Service[services.length];
        for (int i = 0; i < services.length; i++) {
            Service s = services[i];
            if (s.getIs_due() == 1) {
                orderedServices[orderedCount] = s;
                serviceList.add(s);
                orderedCount++;
            }
        }
        for (int i = 0; i < services.length; i++) {
            Service s = services[i];
            if (s.getIs_due() != 1) {
                orderedServices[orderedCount] = s;
                serviceList.add(s);
                orderedCount++;
            }
        }
        // Each reload binds a new adapter, which resets the list's scroll position; that is why
        // the saved state is applied right after.
        serviceListAdapter = new ServiceListAdapter(mContext, R.layout.service_list_view, orderedServices);
        listView.setAdapter(serviceListAdapter);
        serviceListAdapter.notifyDataSetChanged();
        if (state != null) {
            listView.onRestoreInstanceState(state);
        }
        setMenu();
    }

    /**
     * Defines a single swipe action, so the click listener only ever receives index 0. The action
     * is 90 dp wide, with a fixed blue background and a check icon.
     */
    public void setMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        mContext);
                openItem.setBackground(new ColorDrawable(Color.rgb(0x30, 0xB1,
                        0xF5)));
                openItem.setWidth(dp2px(90));
                openItem.setIcon(R.drawable.ic_check_icon);
                menu.addMenuItem(openItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position is the row in display order, which matches serviceList because both
                // were filled from the same partition.
                Service _service = serviceList.get(position);
                switch (index) {
                    case 0:
                        // Sends the service's own fields back, with interval and trigger margin
                        // turned into strings and a literal 0 as the last value before the
                        // callback.
                        Utility.saveAndUpdateService(mContext, _service.getId(), _service.getName(), _service.getDevice_id(), Integer.toString(_service.getInterval()), _service.getInterval_type(),
                                _service.getInterval_unit(), _service.getLast_service_at(), Integer.toString(_service.getTrigger_margin()), _service.getIs_active(), 0, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reloads the list once the server has answered the save.
                                        getServices();
                                    }
                                });
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Converts dp using the screen density and truncates: 90 dp gives 180 px at density 2.0, 135
     * px at 1.5, and 236.25 cut to 236 at 2.625.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }

    @Override
    public void onPause() {
        // Saved before super.onPause so it holds the list as the user left it; onResume then
        // reloads, and updateServicesList restores it.
        state = listView.onSaveInstanceState();
        super.onPause();
    }
}
