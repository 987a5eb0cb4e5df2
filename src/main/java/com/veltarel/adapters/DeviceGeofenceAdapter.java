/*
 * Binds a list of points of interest into rows showing name, address, type and two switches for a
 * device's geofence entry and exit alerts. Each bind sets the switches from the point's geofence
 * values, then attaches listeners that report both switch states through onCheckBoxRowClicked.
 * That method does nothing in this class, so a subclass must override it to act on the change.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.R;
import com.veltarel.model.PointOfInterest;
import com.veltarel.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DeviceGeofenceAdapter extends RecyclerView.Adapter<DeviceGeofenceAdapter.ViewHolder> {
    private List<PointOfInterest> items = new ArrayList<>();
    Context context;
    /**
     * Row backgrounds cycle through these six by position, e.g. position 7 uses index 1, the green
     * one.
     */
    private int[] backgrounds = {R.drawable.text_bg_cyan, R.drawable.text_bg_green, R.drawable.text_bg_indigo
            , R.drawable.text_bg_red, R.drawable.text_bg_purple, R.drawable.text_bg_brown};
    boolean is_in_out;
    boolean remove = false;
    int device_id;

    public DeviceGeofenceAdapter(Context context,int device_id, List<PointOfInterest> items) {
        this.context = context;
        // The caller's list is kept, not copied, so changes to it appear once the caller notifies
        // the adapter.
        this.items = items;
        this.device_id = device_id;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_of_device_geofence, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView txt_poi_name,txt_poi_address,txt_poi_type;
        LinearLayout background;
        Switch switch_in_geo, switch_out_geo;

        public ViewHolder(View v) {
            super(v);

            txt_poi_name = v.findViewById(R.id.txt_poi_name);
            txt_poi_address = v.findViewById(R.id.txt_poi_address);
            background = v.findViewById(R.id.liner_background);
            txt_poi_type = v.findViewById(R.id.txt_poi_type);
            switch_in_geo = v.findViewById(R.id.switch_in_geo);
            switch_out_geo = v.findViewById(R.id.switch_out_geo);

        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PointOfInterest poi = items.get(position);

        holder.background.setBackgroundResource(backgrounds[position % backgrounds.length]);
        holder.txt_poi_name.setText(Util.toCamelCase(poi.getName()));
        holder.txt_poi_address.setText(poi.getAddress());
        holder.txt_poi_type.setText(Util.toCamelCase(poi.getType()));

        // The previous binding's listeners are dropped first, so setting the states sends nothing.
        // Both switches start off; only a value of exactly 1 turns one on.
        holder.switch_in_geo.setOnCheckedChangeListener(null);
        holder.switch_out_geo.setOnCheckedChangeListener(null);
        holder.switch_in_geo.setChecked(false);
        holder.switch_out_geo.setChecked(false);
        // A point with no geofence keeps both switches off.
        if (poi.getGeofence() != null) {
            if (poi.getGeofence().getIn() == 1) {
                holder.switch_in_geo.setChecked(true);
            }
            if (poi.getGeofence().getOut() == 1) {
                holder.switch_out_geo.setChecked(true);
            }
        }

        // Each listener reads the other switch's current state, so the hook always gets the full
        // pair, e.g. turning exit on while entry is on reports in 1 and out 1.
        holder.switch_out_geo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               boolean is_in_selected = holder.switch_in_geo.isChecked();
               int is_in = holder.switch_in_geo.isChecked() ? 1:0;
               // Records whether either switch is now on.
               is_in_out = isChecked || is_in_selected;
               onCheckBoxRowClicked(is_in,isChecked ? 1:0,device_id,poi.getId());
            }
        });

        holder.switch_in_geo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               boolean is_out_selected = holder.switch_out_geo.isChecked();
               int is_out = holder.switch_out_geo.isChecked() ? 1:0;
               is_in_out = isChecked || is_out_selected;
                onCheckBoxRowClicked(isChecked ? 1:0,is_out,device_id,poi.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they change when items move or are removed.
        return position;
    }

    /**
     * Called on every switch change with 1 or 0 for each switch plus the device and point ids; it
     * is empty here, so nothing is sent unless a subclass overrides it.
     */
    protected void onCheckBoxRowClicked(int is_in, int is_out, int device_id, final int poi_id) {

    }

    protected void removeGeofence(int poi_id,final int device_id,int status,int stop_scheduler,int remove_vehicle_poi) {
    }
}
