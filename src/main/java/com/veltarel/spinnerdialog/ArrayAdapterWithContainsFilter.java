package com.veltarel.spinnerdialog;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArrayAdapterWithContainsFilter<S> extends ArrayAdapter {
    private ArrayList<String> allItems;
    private List<String> items = null;

    public ArrayAdapterWithContainsFilter(Activity context, int textViewResourceId,
                                          ArrayList<String> objects) {
        super(context, textViewResourceId, objects);

        // This is the same list passed to the ArrayAdapter, so clearing or filling items changes
        // what is shown. allItems is a separate full copy that filtering always rebuilds from.
        this.items = objects;
        allItems = new ArrayList<>();
        allItems.addAll(objects);
    }

    @Override
    public Filter getFilter() {
        return super.getFilter();
    }


    // Refills the shown items from the full copy, keeping those that contain the text, ignoring case.
    public void getContainsFilter(String charText) {

        // A null text throws here. Matching uses the default locale on both sides.
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        // Empty text restores every item.
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (String item : allItems) {
                if (item.toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }
}
