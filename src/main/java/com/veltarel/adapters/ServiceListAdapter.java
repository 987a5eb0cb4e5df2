/*
 * Fills one ListView row per Service with its name, last and next service times, time left and a
 * coloured one-letter badge. Every position reports a view type of its own, and the count of view
 * types equals the item count. Because ListView recycles rows only within a view type, a recycled
 * row only ever comes back to the same position. This keeps the "Due" styling from leaking into
 * other rows, even though that styling is never reset. The badge colour cycles through a fixed set
 * of backgrounds by position.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.model.Service;

/**
 * Custom Array Adapter Class for Service List
 */
public class ServiceListAdapter extends ArrayAdapter<Service> {

    Context context;
    /**
     * Badge backgrounds are picked by position modulo the six entries here, so positions 0 and 6
     * both get cyan.
     */
    private int[] backgrounds = new int[]{
            R.drawable.text_bg_cyan,
            R.drawable.text_bg_green,
            R.drawable.text_bg_indigo,
            R.drawable.text_bg_red,
            R.drawable.text_bg_purple,
            R.drawable.text_bg_brown,
    };

    public ServiceListAdapter(Context context, int resource, Service[] objects) {
        super(context, resource, objects);
        // Kept for the colour lookups in getView.
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per item. An empty list returns 0 here.
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own type, so a convertView handed back for a position was built for
        // that same position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Service service = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.service_list_view, parent, false);
        }

        // Populate the data from the data object into the template view.

        TextView txt_service_name = convertView.findViewById(R.id.txt_service_name);
        TextView txt_left = convertView.findViewById(R.id.txt_left);
        TextView txt_last_service = convertView.findViewById(R.id.txt_last_service);
        TextView txt_next_service = convertView.findViewById(R.id.txt_next_service);
        TextView subject_icon = convertView.findViewById(R.id.subject_icon);
        TextView left = convertView.findViewById(R.id.left);


        txt_service_name.setText(service.getName());
        txt_last_service.setText(service.getLast_service_at());
        txt_next_service.setText(service.getNext_service_at());
        txt_left.setText(service.getTime_left());

        // A due service replaces the time-left text with a bold red "Due" at 14sp and hides the
        // "left" label.
        if(service.getIs_due() == 1) {
            txt_left.setText("Due");
            txt_left.setTypeface(null, Typeface.BOLD);
            txt_left.setTextSize(14);
            left.setVisibility(View.GONE);
            // On API 23 and later the colour is resolved against the current theme; older versions
            // use the one-argument lookup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                txt_left.setTextColor(context.getResources().getColor(R.color.material_red_400, context.getTheme()));
            } else {
                txt_left.setTextColor(context.getResources().getColor(R.color.material_red_400));
            }
        }

        // The badge letter is the first character of the uppercased name, so this needs a
        // non-empty name: "oil change" gives "O".
        subject_icon.setText(String.valueOf(service.getName().toUpperCase().charAt(0)));
        // For position 8, 8 % 6 = 2 selects text_bg_indigo.
        subject_icon.setBackgroundResource(backgrounds[position % backgrounds.length]);

        // Return the completed view to render on screen
        return convertView;
    }
}
