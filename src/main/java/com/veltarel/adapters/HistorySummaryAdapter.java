/*
 * Lists a vehicle's history events as rows, each showing the event name, its start and end time,
 * and its duration. The icon is tinted orange for "stop" and green for "drive". The event list
 * comes from the constructor and is held by reference, so it must not be null.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.R;
import com.veltarel.model.Event;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;

import java.util.ArrayList;
import java.util.List;

public class HistorySummaryAdapter extends RecyclerView.Adapter<HistorySummaryAdapter.ViewHolder> {
    Vehicle.Sensors vehicleSensors;
    private List<Event> eventList = new ArrayList<>();
    private Context context;

    public HistorySummaryAdapter(Context context, List<Event> eventList) {
        this.context = context;
        this.eventList = eventList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.summry_list_view, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Event history = eventList.get(position);
        holder.txt_event.setText(Util.toCamelCase(history.getEvent()));
        // Times, duration and tint are filled in only for the exact lowercase values "stop" and
        // "drive". Any other event value sets only the name text.
        if (history.getEvent().equals("stop")) {
            // Timestamps go from a 24-hour clock to a 12-hour clock with AM/PM; for example,
            // 14:05:09 becomes 02:05:09 PM.
            holder.txt_event_start_time.setText(Util.formatDate(history.getStop_start(), "yyyy-MM-dd HH:mm:ss",
                    "dd-MMM-yyyy hh:mm:ss a"));
            holder.txt_event_end_time.setText(Util.formatDate(history.getStop_end(),
                    "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm:ss a"));
            // The duration string is shown exactly as the event supplies it.
            holder.txt_dt_tracker.setText(history.getStop_duration());
            // Image tint lists need API 21 (Lollipop) or later. On older versions the icon keeps
            // the tint from its layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.img_event.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.material_orange_500)));
            }
        } else if (history.getEvent().equals("drive")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.img_event.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.material_green_500)));
            }
            holder.txt_event_start_time.setText(Util.formatDate(history.getMove_start(),
                    "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm:ss a"));
            holder.txt_event_end_time.setText(Util.formatDate(history.getMove_end(),
                    "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm:ss a"));
            holder.txt_dt_tracker.setText(history.getMoving_duration());
        }
    }

    @Override
    public int getItemCount() {
        // There is no null guard, so eventList must be non-null.
        return eventList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_event, txt_event_start_time, txt_event_end_time;
        TextView txt_dt_tracker;
        ImageView img_event;

        public ViewHolder(View view) {
            super(view);
            txt_event = view.findViewById(R.id.txt_event);
            txt_event_start_time = view.findViewById(R.id.txt_event_start_time);
            txt_event_end_time = view.findViewById(R.id.txt_event_end_time);
            txt_dt_tracker = view.findViewById(R.id.txt_dt_tracker);
            img_event = view.findViewById(R.id.img_event);
        }
    }
}
