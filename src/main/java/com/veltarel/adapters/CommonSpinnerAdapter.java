package com.veltarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.model.Option;
import com.veltarel.model.Plan;

/**
 * Spinner adapter over plan options. The closed spinner shows only the option name, while the
 * drop-down also shows its price in the plan's currency.
 */
public class CommonSpinnerAdapter extends ArrayAdapter< Option> {

    Context context;
    Plan plan;
   

    /**
     * plan is used only for its currency symbol in getDropDownView, so it must be non-null before
     * the list is opened.
     */
    public CommonSpinnerAdapter(Context context, Option[] objects, Plan plan) {
        super(context, 0, objects);
        this.context=context;
        this.plan = plan;
        
    }

    /**
     * Selected item: name only, without the price, to keep the closed spinner short.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Option model = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        convertView = inflater.inflate(R.layout.spinner_item_selected_view,parent,false);

        TextView name = convertView.findViewById(R.id.tv_selected);
        // Populate the data into the template view using the data object
        name.setText(model.getName());

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Option model = getItem(position);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        convertView = inflater.inflate(R.layout.spinner_item_listview,parent,false);

        TextView name = convertView.findViewById(R.id.tv_list);

        // Populate the data into the template view using the data object
        name.setText(model.getName() + " - " + plan.getCurrency_symbol() + model.getAmount());

        // Return the completed view to render on screen
        return convertView;
    }
}
