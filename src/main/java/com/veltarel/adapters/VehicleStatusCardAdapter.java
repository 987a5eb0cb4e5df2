/*
 * Renders one status card per VehicleState in a RecyclerView. The count goes into the count text,
 * and the state string picks the card's label, icon and gradient background. The constructor keeps
 * a reference to the caller's list rather than a copy, so getItemCount and onBindViewHolder read
 * that list directly. The constructor's Context supplies the drawables, while inflation uses the
 * parent's context.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.R;
import com.veltarel.model.VehicleState;

import java.util.ArrayList;
import java.util.List;

public class VehicleStatusCardAdapter extends RecyclerView.Adapter<VehicleStatusCardAdapter.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list, which must not be null
     * because getItemCount reads its size.
     */
    private List<VehicleState> vehicle_states = new ArrayList<>();
    /**
     * Used only to load the status icons in onBindViewHolder.
     */
    private Context context;

    public VehicleStatusCardAdapter(Context context, List<VehicleState> vehicle_states) {
        this.context = context;
        this.vehicle_states = vehicle_states;
    }

    @NonNull
    @Override
    public VehicleStatusCardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still applies the card root's layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehiclestatus_card, parent, false);
        return new VehicleStatusCardAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VehicleStatusCardAdapter.ViewHolder holder, int position) {
        VehicleState vehicle_state = vehicle_states.get(position);
        // The count is turned into text first, because an int passed straight to setText would be
        // looked up as a string resource id.
        holder.txt_vehicle_count.setText(String.valueOf(vehicle_state.getCount()));

        // States match case-insensitively. A null or unknown state clears the label and icon and
        // takes the layout's background, so a reused holder shows nothing of its last card.
        if(vehicle_state.getState() != null && vehicle_state.getState().equalsIgnoreCase("moving")){
            holder.txt_vehicle_status.setText("Moving Vehicles");
            holder.img_vehicle_status.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_vehicle_moving));
            holder.lnl_vehicle.setBackgroundResource(R.drawable.card_gradient_green);
        } else if(vehicle_state.getState() != null && vehicle_state.getState().equalsIgnoreCase("offline")){
            holder.txt_vehicle_status.setText("Offline Vehicles");
            holder.img_vehicle_status.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_vehicle_offline));
            holder.lnl_vehicle.setBackgroundResource(R.drawable.card_gradient_red);
        } else if(vehicle_state.getState() != null && vehicle_state.getState().equalsIgnoreCase("stopped")){
            holder.txt_vehicle_status.setText("Stopped Vehicles");
            holder.img_vehicle_status.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_vehicle_stopped));
            holder.lnl_vehicle.setBackgroundResource(R.drawable.card_gradient_yellow);
        }else if(vehicle_state.getState() != null && vehicle_state.getState().equalsIgnoreCase("in_yard")){
            holder.txt_vehicle_status.setText("In Yard Vehicles");
            holder.lnl_vehicle.setBackgroundResource(R.drawable.card_gradient_teal);
            holder.img_vehicle_status.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_vehicle_in_fence));
        } else {
            holder.txt_vehicle_status.setText("");
            holder.img_vehicle_status.setImageDrawable(null);
            holder.lnl_vehicle.setBackgroundResource(R.color.colorPrimary);
        }
    }

    @Override
    public int getItemCount() {
        return vehicle_states.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, and they matter only if stable ids are turned on, which this
        // adapter does not do.
        return position;
    }

    /**
     * Looks up the four child views once per inflated card, so binding does not search the view
     * tree again. As an inner, non-static class, each holder also keeps a reference to its
     * adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_vehicle_status;
        TextView txt_vehicle_count;
        ImageView img_vehicle_status;
        LinearLayout lnl_vehicle;
        public ViewHolder(View itemView) {
            super(itemView);
            txt_vehicle_status = itemView.findViewById(R.id.txt_vehicle_status);
            txt_vehicle_count = itemView.findViewById(R.id.txt_vehicle_count);
            img_vehicle_status = itemView.findViewById(R.id.img_vehicle_status);
            lnl_vehicle = itemView.findViewById(R.id.lnl_vehicle);
        }
    }
}
