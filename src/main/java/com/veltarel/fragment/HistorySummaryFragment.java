/*
 * Shows the events recorded along one device's route as a vertical list. onCreate reads the device
 * and date from the arguments, and onCreateView sets up the RecyclerView. onRefresh is called with
 * a route response; it keeps only the points that carry a non-null "event", converts them to Event
 * objects through a JSON round trip, and installs a new adapter.
 */
package com.veltarel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.R;
import com.veltarel.adapters.HistorySummaryAdapter;
import com.veltarel.model.Event;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

public class HistorySummaryFragment extends Fragment {

    RecyclerView event_recycler;
    Vehicle device;
    String history_date;

    Context mContext;

    JsonArray eventArray;

    public HistorySummaryFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before creation; without them getArguments() is null and this
        // throws.
        device = getArguments().getParcelable("device");
        history_date = getArguments().getString("history_date");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_history_summary, container, false);

        event_recycler = view.findViewById(R.id.event_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        event_recycler.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

    }


    public void onRefresh(JsonObject routeResponse) {

        // The response must contain "route" as a JSON array; if the key is missing, get returns
        // null and this line throws NullPointerException.
        JsonArray dataArray = routeResponse.get("route").getAsJsonArray();
        if (dataArray != null && !dataArray.isJsonNull()) {

            Log.i("data>>>>>", dataArray.toString());

            // Rebuilt on each refresh. For example, a route of three points where two carry an
            // "event" yields two entries.
            eventArray = new JsonArray();

            for (JsonElement dataEl : dataArray) {
                // Each route element must be a JSON object, or this cast throws
                // ClassCastException.
                JsonObject data = (JsonObject) dataEl;
                if (data.has("event") && !data.get("event").isJsonNull()) {
                    eventArray.add(data.get("event"));
                }
            }

            // The adapter is replaced whenever the view exists, with an empty list when this range
            // has no events, so no earlier range's events stay on screen.
            if (eventArray != null && event_recycler != null) {

                String json = Util.json(eventArray);
                Event[] events = Util.convert(json, Event[].class);

                // Before onCreateView runs, event_recycler is null and no adapter is set.
                HistorySummaryAdapter adapter = new HistorySummaryAdapter(mContext, Arrays.asList(events));
                event_recycler.setAdapter(adapter);
            }
        }
    }

}
