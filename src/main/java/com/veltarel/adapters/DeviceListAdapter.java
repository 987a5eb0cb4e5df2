package com.veltarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.model.Vehicle;

/**
 * Spinner adapter over vehicles that shows each vehicle's name.
 */
public class DeviceListAdapter extends ArrayAdapter<Vehicle> {

    Context context;

    public DeviceListAdapter(Context context, Vehicle[] objects) {
        super(context, 0, objects);
        this.context = context;
    }

    /**
     * Closed spinner view. A new row is inflated on every call, and attachToRoot is false because
     * the spinner adds the row itself.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Vehicle model = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        convertView = inflater.inflate(R.layout.spinner_textview, parent, false);

        TextView name = convertView.findViewById(R.id.tv_selected);
        // Populate the data into the template view using the data object
        name.setText(model.getName());

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Drop-down row. It uses a different layout and text id than the closed view, so the two must
     * not be swapped.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Vehicle model = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        convertView = inflater.inflate(R.layout.ms__list_item, parent, false);

        TextView name = convertView.findViewById(R.id.tv_list);

        // Populate the data into the template view using the data object
        name.setText(model.getName());

        // Return the completed view to render on screen
        return convertView;
    }
}
