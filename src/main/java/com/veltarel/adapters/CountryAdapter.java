/*
 * Shows a spinner of country names, each with a flag image, for the six countries the constructor
 * maps to dialing codes. The closed view shows either the name or, when onlyShowCode is set, the
 * dialing code from countryCode, while the open list always shows the name. Both views inflate a
 * fresh layout on every call and ignore convertView. Both pick the flag with the same switch on
 * the exact name string.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarel.R;

import java.util.HashMap;
import java.util.Map;

public class CountryAdapter extends ArrayAdapter<String> {
    Context context;
    /**
     * When true, the closed spinner shows the code, such as "+91" for "India", instead of the
     * name.
     */
    boolean onlyShowCode;
    /**
     * Keys must match the item strings exactly, including case; a name outside these six has no
     * code.
     */
    Map<String,String> countryCode = new HashMap<>();

    public CountryAdapter(Context context, String[] objects, boolean onlyShowCode) {
        super(context,0,objects);
        this.context = context;
        this.onlyShowCode = onlyShowCode;
        countryCode.put("Ghana","+233");
        countryCode.put("India","+91");
        countryCode.put("Canada","+1");
        countryCode.put("Philippines","+63");
        countryCode.put("Zimbabwe","+263");
        countryCode.put("Kenya","+254");
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Clears the spinner's own padding so the selected row sits flush against its edges; the
        // inflated row's padding is cleared as well.
        parent.setPadding(0,0,0,0);
        // Get the data item for this position
        String model = getItem(position);

        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_country_selected, parent, false);
        convertView.setPadding(0,0,0,0);

        TextView name = convertView.findViewById(R.id.tv_tinted_spinner);
        // For example, the item "Kenya" shows "+254" when onlyShowCode is true and "Kenya"
        // otherwise.
        if (onlyShowCode) {
            name.setText(countryCode.get(model));
        } else {
            name.setText(model);
        }

        ImageView flagImage = convertView.findViewById(R.id.countryFlagImage);

        // Matching is exact and case-sensitive; any other name leaves the flag as the layout
        // defines it.
        switch (model) {
            case "India" :
                flagImage.setImageResource(R.drawable.india);
                break;
            case "Ghana" :
                flagImage.setImageResource(R.drawable.ghana);
                break;
            case "Canada" :
                flagImage.setImageResource(R.drawable.canada);
                break;
            case "Zimbabwe" :
                flagImage.setImageResource(R.drawable.zimbabwe);
                break;
            case "Kenya" :
                flagImage.setImageResource(R.drawable.kenya);
                break;
            case "Philippines" :
                flagImage.setImageResource(R.drawable.philippines);
                break;
        }

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String model = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The drop-down row uses its own layout but the same view ids as the closed view, so the
        // lookups below mirror getView.
        convertView = inflater.inflate(R.layout.spinner_country_dropdown_view,parent,false);

        TextView name = convertView.findViewById(R.id.tv_tinted_spinner);
        ImageView flagImage = convertView.findViewById(R.id.countryFlagImage);

        switch (model) {
            case "India" :
                flagImage.setImageResource(R.drawable.india);
                break;
            case "Ghana" :
                flagImage.setImageResource(R.drawable.ghana);
                break;
            case "Canada" :
                flagImage.setImageResource(R.drawable.canada);
                break;
            case "Zimbabwe" :
                flagImage.setImageResource(R.drawable.zimbabwe);
                break;
            case "Kenya" :
                flagImage.setImageResource(R.drawable.kenya);
                break;
            case "Philippines" :
                flagImage.setImageResource(R.drawable.philippines);
                break;
        }

        // Populate the data into the template view using the data object
        name.setText(model);

        // Return the completed view to render on screen
        return convertView;
    }
}
