package com.veltarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.R;

/**
 * Spinner adapter over plain strings. The closed spinner and its drop-down list use separate
 * layouts, so the selected item and the list rows can be styled differently.
 */
public class CommonAdapter extends ArrayAdapter<String> {

    Context context;

    public CommonAdapter(Context context, String[] objects) {
        super(context, 0, objects);
        this.context = context;
    }

    /**
     * Renders the selected item shown in the closed spinner. A new row is inflated on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String model = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false: the spinner adds the row itself, and parent is passed only so the
        // layout's params resolve.
        convertView = inflater.inflate(R.layout.comman_spinner_selectedview, parent, false);

        TextView name = convertView.findViewById(R.id.tv_selected);
        // Populate the data into the template view using the data object
        name.setText(model);

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Renders one row of the open drop-down list, using a different layout and text id from
     * getView.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String model = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        convertView = inflater.inflate(R.layout.common_spinner_listview, parent, false);

        TextView name = convertView.findViewById(R.id.tv_list);
        // Populate the data into the template view using the data object
        name.setText(model);

        // Return the completed view to render on screen
        return convertView;
    }

}
