/*
 * Binds each Vehicle to a RecyclerView card showing its icon, ignition, AC, temperature, fuel,
 * connection state, name, last tracked time, status, address and speed. A ViewHolder looks up the
 * card's views once, and onBindViewHolder sets them for the vehicle at that position. Most
 * visibility toggles are set in both branches, so a reused holder does not keep the previous
 * vehicle's state. When the vehicle's expiration has passed, the card swaps its stats and address
 * for a renew prompt. Tapping the card opens TrackingActivity and tapping renew opens
 * ExpiryVehicleListActivity, each with the vehicle as an extra. onCreateViewHolder inflates the
 * same card layout whatever view type getItemViewType reports.
 */
package com.veltarel.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bugsnag.android.Bugsnag;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.veltarel.R;
import com.veltarel.activities.ExpiryVehicleListActivity;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom Adapter Class for Vehicle List
 */
public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.ViewHolder> {

    /**
     * View type values returned by getItemViewType: TYPE_HEADER for position 0 and TYPE_ITEM for
     * all others.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;
    /**
     * The list passed to the constructor replaces this initial one and is kept by reference.
     */
    private List<Vehicle> vehicles = new ArrayList<>();
    /**
     * Used for drawable and URL lookups, image loading and starting activities. The renew handler
     * casts it to Activity.
     */
    private Context ctx;
    private Activity activity;

    /**
     * Caches the card's child views so binding does not repeat findViewById for each item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout vehicleinfoCard, layoutStats;
        TextView txt_device, txt_device_address, txt_device_speed, txt_device_status, txt_unit_of_speed, txtRenew, txt_vehicle_last_time,
                txt_temperature, txt_fuel;
        ImageView image_ignition_status, img_connection_status, image_ac, imageView, img_defence;
        LinearLayout linearTemperature, linearFuel;

        public ViewHolder(View view) {
            super(view);

            vehicleinfoCard = view.findViewById(R.id.vehicleinfoCard);
            txt_device = view.findViewById(R.id.txt_device);
            txt_device_address = view.findViewById(R.id.txt_device_address);
            txt_device_speed = view.findViewById(R.id.txt_device_speed);
            image_ignition_status = view.findViewById(R.id.image_ignition_status);
            img_connection_status = view.findViewById(R.id.img_connection_status);
            image_ac = view.findViewById(R.id.image_ac);
            txt_device_status = view.findViewById(R.id.txt_device_status);
            txt_vehicle_last_time = view.findViewById(R.id.txt_vehicle_last_time);
            txt_unit_of_speed = view.findViewById(R.id.txt_unit_of_speed);
            imageView = view.findViewById(R.id.image);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            img_defence = view.findViewById(R.id.img_defence);
            linearTemperature = view.findViewById(R.id.linearTemperature);
            txt_temperature = view.findViewById(R.id.txt_temperature);
            linearFuel = view.findViewById(R.id.linearFuel);
            txt_fuel = view.findViewById(R.id.txt_fuel);
            layoutStats = view.findViewById(R.id.layoutStats);
            txtRenew = view.findViewById(R.id.txt_renew);
            // The renew listener is attached once per holder. It reads the holder's position at
            // click time, so it opens the vehicle the holder currently shows rather than the one
            // it was created for.
            txtRenew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, ExpiryVehicleListActivity.class);
                    intent.putExtra("vehicle", vehicles.get(getAdapterPosition()));
                    ((Activity) ctx).startActivity(intent);
                }
            });
        }
    }

    public VehicleListAdapter(Context ctx, Activity activity, List<Vehicle> vehicles) {
        this.ctx = ctx;
        this.activity = activity;
        this.vehicles = vehicles;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_vehicle_list_card, viewGroup, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Vehicle vehicle = vehicles.get(position);

            // With no icon file name the image is cleared, so a reused holder shows no other
            // vehicle's icon.
            if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {

                String iconName = vehicle.getIcon_file();
                // Drops the extension to look up a bundled drawable of that name, e.g. "truck.png"
                // becomes "truck"; a name without one is looked up as it is.
                String iconfileName = iconName.contains(".") ? iconName.substring(0, iconName.lastIndexOf(".")) : iconName;

                // A positive resource id selects the bundled drawable. Otherwise the icon is
                // loaded through Glide.
                if (Util.getDrawableFromName(ctx, iconfileName) > 0) {
                    holder.imageView.setImageResource(Util.getDrawableFromName(ctx, iconfileName));

                } else {
                    if (vehicle.getIcon() != null) {
                        // The server icon path is appended to the base URL. If that load fails,
                        // the default icon for the vehicle's state is shown instead.
                        Glide.with(ctx).load(Util.getBaseUrl(ctx) + vehicle.getIcon())
                                .apply(new RequestOptions().error(Util.changeDefaultIconId(ctx, vehicle.getState())))
                                .into(holder.imageView);

                    } else {
                        // Without a server icon path, the state's default icon is loaded directly
                        // and also serves as the error fallback.
                        Glide.with(ctx).load(Util.changeDefaultIconId(ctx, vehicle.getState()))
                                .apply(new RequestOptions().error(Util.changeDefaultIconId(ctx, vehicle.getState())))
                                .into(holder.imageView);
                    }
                }
            } else {
                holder.imageView.setImageDrawable(null);
            }

            // Only an ignition status of 1 shows the on icon; every other value shows off.
            if (vehicle.getIgnition_status() == 1) {
                holder.image_ignition_status.setImageResource(R.drawable.ic_iginition_on);
            } else {
                holder.image_ignition_status.setImageResource(R.drawable.ic_iginition_off);
            }

            // AC "1" shows the on icon and "0" the off icon. Missing sensors, a missing AC value
            // or any other string hides the icon.
            if (vehicle.getSensors() != null && vehicle.getSensors().getAc() != null
                    && vehicle.getSensors().getAc().equals("1")) {
                holder.image_ac.setVisibility(View.VISIBLE);
                holder.image_ac.setImageResource(R.drawable.ic_ac_icon_on);
            } else if (vehicle.getSensors() != null && vehicle.getSensors().getAc() != null
                    && vehicle.getSensors().getAc().equals("0")) {
                holder.image_ac.setVisibility(View.VISIBLE);
                holder.image_ac.setImageResource(R.drawable.ic_ac_icon_off);
            } else {
                holder.image_ac.setVisibility(View.GONE);
            }

            // The temperature and fuel rows are shown only for non-blank readings. A blank string
            // such as " " hides them just like null does.
            if (vehicle.getSensors() != null && vehicle.getSensors().getTemperature() != null &&
                    vehicle.getSensors().getTemperature().trim().length() > 0) {
                holder.linearTemperature.setVisibility(View.VISIBLE);
                holder.txt_temperature.setText(vehicle.getSensors().getTemperature());
            } else {
                holder.linearTemperature.setVisibility(View.GONE);
            }

            if (vehicle.getSensors() != null && vehicle.getSensors().getFuel() != null &&
                    vehicle.getSensors().getFuel().trim().length() > 0) {
                holder.linearFuel.setVisibility(View.VISIBLE);
                holder.txt_fuel.setText(vehicle.getSensors().getFuel());
            } else {
                holder.linearFuel.setVisibility(View.GONE);
            }

            // Connection 2 shows green, 1 shows orange, and any other value shows grey.
            if (vehicle.getConnection() == 2) {
                holder.img_connection_status.setImageResource(R.drawable.connection_green);
            } else if (vehicle.getConnection() == 1) {
                holder.img_connection_status.setImageResource(R.drawable.connection_orange);
            } else
                holder.img_connection_status.setImageResource(R.drawable.connection_grey);

            holder.txt_device.setText(vehicle.getName());
            // Reformats the tracker time from a year-month-day 24-hour pattern into day,
            // abbreviated month, two-digit year and 12-hour time with AM/PM.
            holder.txt_vehicle_last_time.setText(Util.formatDate(vehicle.getDt_tracker(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yy hh:mm:ss a"));
            holder.txt_device_status.setText(vehicle.getStatus());
            holder.txt_device_address.setText(vehicle.getAddress());
            holder.txt_device_speed.setText(vehicle.getSpeed());
            holder.txt_unit_of_speed.setText(vehicle.getUnit_of_speed());

        // The defence badge is shown only when the flag is exactly 1.
        if (vehicle.getDefence() == 1) {
            holder.img_defence.setVisibility(View.VISIBLE);
        } else {
            holder.img_defence.setVisibility(View.GONE);
        }

        try {
            // A day difference of zero or less swaps the stats and address for the renew prompt.
            // With no expiration date, the normal layout is shown.
            if (vehicle.getExpiration_date() != null && Util.diffDaysFromNow(vehicle.getExpiration_date()) <= 0) {
                holder.layoutStats.setVisibility(View.GONE);
                holder.txt_device_address.setVisibility(View.GONE);
                holder.txtRenew.setVisibility(View.VISIBLE);
            } else {
                holder.txtRenew.setVisibility(View.GONE);
                holder.layoutStats.setVisibility(View.VISIBLE);
                holder.txt_device_address.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            // On a parse failure the error is reported to Bugsnag, and the stats, address and
            // renew views keep whatever visibility the reused holder last had.
            Bugsnag.notify(e);
        }

        // A new listener is set on every bind so it captures this position's vehicle.
        holder.vehicleinfoCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ctx, TrackingActivity.class);
                intent.putExtra("device", vehicle);
                // Logs the tracked vehicle's id at error level before launching tracking.
                Log.e("device_id", String.valueOf(vehicle.getId()));
                ctx.startActivity(intent);

            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than throwing.
        return vehicles == null ? 0 : vehicles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is reported as the header type.
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

}
