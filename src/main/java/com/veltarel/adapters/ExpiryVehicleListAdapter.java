/*
 * Shows vehicles grouped under expiry-status headers. Each row offers either an add button or,
 * once the vehicle is in the cart, a spinner of purchase options with the chosen price.
 * setVehicles replaces the list, the options and the plan together and redraws every row. Row
 * actions then change the shared Vehicle objects in place (cart flag, selected option, expiry
 * status) and call VehicleListener.refreshList so the owner can react. Header grouping only works
 * if vehicles with equal statuses sit next to each other in the list.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.R;
import com.veltarel.model.Option;
import com.veltarel.model.Plan;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ExpiryVehicleListAdapter extends RecyclerView.Adapter<ExpiryVehicleListAdapter.ViewHolder> {
    private List<Vehicle> vehicles = new ArrayList<>();
    private Context ctx;
    private Option[] options;
    Plan plan;
    VehicleListener vehicleListener;

    public ExpiryVehicleListAdapter(Context context, VehicleListener vehicleListener) {
        this.ctx = context;
        this.vehicleListener = vehicleListener;
    }

    /**
     * The list is kept by reference, so row edits land in the caller's Vehicle objects. options
     * must hold at least one entry before any add button is tapped, because the add handler reads
     * options[0].
     */
    public void setVehicles(List<Vehicle> deviceInfoList, Option[] options, Plan plan) {
        this.options = options;
        this.vehicles = deviceInfoList;
        this.plan = plan;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.expiry_vehicle_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Vehicle vehicleinfo = vehicles.get(position);

        // A header shows only on the first row of each run of equal statuses. For example,
        // statuses [expired, expired, expiring soon] show headers on rows 0 and 2. Rows with
        // status "cart" never get a header. The neighbour check is case-sensitive, while the
        // "cart" check ignores case.
        if ((position > 0 && vehicles.get(position - 1).getExpiry_status().equals(vehicleinfo.getExpiry_status())) ||
                vehicleinfo.getExpiry_status().equalsIgnoreCase("cart")) {
            holder.headerName.setVisibility(View.GONE);
        } else {
            holder.headerName.setVisibility(View.VISIBLE);
        }

        // A vehicle in the cart swaps its add button for the plan layout, which holds the spinner
        // and the amount.
        if (vehicleinfo.isIs_add_to_cart()) {
            holder.checkAdd.setVisibility(View.GONE);
            holder.planLayout.setVisibility(View.VISIBLE);
        } else {
            holder.checkAdd.setVisibility(View.VISIBLE);
            holder.planLayout.setVisibility(View.GONE);
        }

        // Reformats a year-month-day date string to day, abbreviated month, year for display.
        holder.txtExpiry.setText("Exp. date :" + Util.formatDate(vehicleinfo.getExpiration_date(),
                "yyyy-MM-dd", "dd-MMM-yyyy"));
        // The expiry text is filled in on every row, but it is visible only when the status is
        // "expiring soon", in any letter case.
        if(vehicleinfo.getExpiry_status().equalsIgnoreCase("expiring soon")) {
            holder.txtExpiry.setVisibility(View.VISIBLE);
        } else {
            holder.txtExpiry.setVisibility(View.GONE);
        }

        holder.headerName.setText(Util.toCamelCase(vehicleinfo.getExpiry_status()));
        holder.txt_device.setText(vehicleinfo.getName());
        holder.checkAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding to the cart preselects the first option. refreshList gets false here,
                // while a spinner change passes true.
                vehicles.get(position).setIs_add_to_cart(true);
                vehicles.get(position).setSelected_option(options[0]);
                try {
                    vehicleListener.refreshList(false);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // Each selection stores the option at the same index in options and shows the plan's
        // currency symbol followed by that option's amount. It then calls refreshList(true).
        holder.optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position1, long id) {
                vehicles.get(position).setSelected_option(options[position1]);
                holder.txt_amount.setText(plan.getCurrency_symbol() +
                        vehicles.get(position).getSelected_option().getAmount());
                try {
                    vehicleListener.refreshList(true);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The spinner gets a new adapter on every bind. With null or empty options it keeps
        // whatever adapter it already had. A previously chosen option is restored by looking up
        // its position in the new adapter.
        if (options != null && options.length > 0) {
            CommonSpinnerAdapter optionAdapter = new CommonSpinnerAdapter(ctx, options, plan);
            holder.optionSpinner.setAdapter(optionAdapter);
            if (vehicles.get(position).getSelected_option() != null) {
                holder.optionSpinner.setSelection(optionAdapter.getPosition(vehicles.get(position).getSelected_option()));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list, which setVehicles accepts, counts as empty.
        return vehicles == null ? 0 : vehicles.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView headerName;
        TextView txtExpiry, txt_amount, txt_device;
        ImageView checkAdd, imgRemove;
        LinearLayout planLayout;
        Spinner optionSpinner;

        public ViewHolder(View view) {
            super(view);
            headerName = view.findViewById(R.id.txt_header_name);
            txtExpiry = view.findViewById(R.id.txt_expiry);
            txt_amount = view.findViewById(R.id.txt_amount);
            txt_device = view.findViewById(R.id.txt_device);
            imgRemove = view.findViewById(R.id.img_remove);
            // The tapped row is found by its adapter position at tap time. Removal clears the cart
            // flag, the expiry status and the selected option, then calls refreshList(false).
            imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vehicles.get(getAdapterPosition()).setIs_add_to_cart(false);
                    vehicles.get(getAdapterPosition()).setExpiry_status(null);
                    vehicles.get(getAdapterPosition()).setSelected_option(null);
                    try {
                        vehicleListener.refreshList(false);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            checkAdd = view.findViewById(R.id.check_add);
            planLayout = view.findViewById(R.id.planLayout);
            optionSpinner = view.findViewById(R.id.plan_spinner);
        }
    }

    /**
     * The owner implements this and is called after every change a row makes. Any ParseException
     * it throws is caught and printed inside the adapter.
     */
    public interface VehicleListener {
        void refreshList(boolean isViewChanged) throws ParseException;
    }
}
