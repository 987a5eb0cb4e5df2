package com.veltarel.spinnerdialog;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArrayAdapterWithContainsFilter<S> extends ArrayAdapter {
    private ArrayList<String> arraylist;
    private List<String> items = null;

    public ArrayAdapterWithContainsFilter(Activity context, int textViewResourceId,
                                          ArrayList<String> objects) {
        super(context, textViewResourceId, objects);

        // This is the same list passed to the ArrayAdapter, so clearing or filling items changes
        // what is shown. arraylist is a separate full copy that filtering always rebuilds from.
        this.items = objects;
        arraylist = new ArrayList<>();
        arraylist.addAll(objects);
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
            items.addAll(arraylist);
        } else {
            for (String wp : arraylist) {
                if (wp.toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    items.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
