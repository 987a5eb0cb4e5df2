/*
 * Builds a search-and-pick dialog in code each time showSpinerDialog runs: a title, a search row,
 * a filtered list and a Close label stacked vertically. The colors and the cancel and keyboard
 * settings are read while the dialog is built, so changing them affects only the next dialog
 * shown. Each change of the search text filters an adapter that works on a copy of the list. A tap
 * looks up the tapped text in the original list to get its index, calls the bound listener if one
 * is set, then dismisses the dialog.
 */
package com.veltarel.spinnerdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list dialog with a search box. A pick reports the item and its position in the given list.
 * Its views are built in code.
 */
public class VehicleSpinnerDialog {
    private Activity context;
    private ArrayList<String> items;
    private String dTitle;
    private OnSpinerItemClick onSpinerItemClick;
    private AlertDialog alertDialog;
    private int titleColor = Color.BLACK;
    private int searchIconColor = Color.GRAY;
    private int searchTextColor = Color.BLACK;
    private int itemColor = Color.BLACK;
    private int itemDividerColor = Color.LTGRAY;
    private int closeColor = Color.BLACK;
    /**
     * false uses the adapter's standard filter and true its contains filter. The value is read on
     * every text change, so changing it while the dialog is open takes effect with the next
     * keystroke.
     */
    private boolean useContainsFilter;
    private boolean cancellable = true;
    private boolean showKeyboard;

    public VehicleSpinnerDialog(Activity context, ArrayList<String> items, String dialogTitle) {
        this.context = context;
        this.items = items;
        this.dTitle = dialogTitle;
    }

    public void bindOnSpinerListener(OnSpinerItemClick onSpinerItemClick) {
        this.onSpinerItemClick = onSpinerItemClick;
    }

    public void showSpinerDialog() {
        // dp converts 16 density-independent pixels to pixels; for example, 16 at a density of 2.0
        // gives 32. The bottom padding is half of that.
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        TextView title = new TextView(context);
        title.setText(dTitle);
        title.setTextColor(titleColor);
        title.setTextSize(18);
        root.addView(title);

        LinearLayout searchRow = new LinearLayout(context);
        searchRow.setOrientation(LinearLayout.HORIZONTAL);
        searchRow.setGravity(Gravity.CENTER_VERTICAL);
        ImageView searchIcon = new ImageView(context);
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        searchIcon.setColorFilter(searchIconColor);
        searchRow.addView(searchIcon);
        final EditText searchBox = new EditText(context);
        searchBox.setHint("Search");
        searchBox.setSingleLine(true);
        searchBox.setTextColor(searchTextColor);
        // Width 0 with weight 1 lets the search box take all the row width left over after the
        // icon.
        searchRow.addView(searchBox, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(searchRow);

        // The adapter filters its own copy, so the given list keeps every item.
        final ArrayAdapterWithContainsFilter<String> adapter = new ArrayAdapterWithContainsFilter<String>(context,
                android.R.layout.simple_list_item_1, new ArrayList<>(items)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast relies on simple_list_item_1 being a single TextView. The color is set
                // again on every call because rows are recycled.
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextColor(itemColor);
                return view;
            }
        };
        ListView listView = new ListView(context);
        listView.setDivider(new ColorDrawable(itemDividerColor));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
        // Height 0 with weight 1 makes the list fill the space between the search row and Close,
        // so Close stays visible even when the list is long.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        TextView close = new TextView(context);
        close.setText("Close");
        close.setTextColor(closeColor);
        close.setGravity(Gravity.END);
        close.setPadding(pad, pad, 0, 0);
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        alertDialog = new AlertDialog.Builder(context).setView(root).create();
        alertDialog.setCancelable(cancellable);
        // The window is reached after create() and before show(), so the keyboard mode already
        // applies when the dialog first appears.
        alertDialog.getWindow().setSoftInputMode(showKeyboard
                ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change reruns the chosen filter on the whole current query, not only on the
                // character just typed.
                if (useContainsFilter) {
                    adapter.getContainsFilter(s.toString());
                } else {
                    adapter.getFilter().filter(s.toString());
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts within the filtered list, so the item is taken from the adapter
                // and not from the original list.
                String item = (String) adapter.getItem(position);
                if (onSpinerItemClick != null) {
                    // indexOf returns the first match, so with duplicate names the first one's
                    // index is reported. For example, with items [A, B, A], tapping the third row
                    // reports 0.
                    onSpinerItemClick.onClick(item, items.indexOf(item));
                }
                // The dialog closes after every pick, whether or not a listener is bound.
                alertDialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    private int dp(int value) {
        // The cast truncates toward zero: for example, 16 at a density of 1.5 gives 24, and 1 at
        // 0.75 gives 0.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setSearchIconColor(int searchIconColor) {
        this.searchIconColor = searchIconColor;
    }

    public void setSearchTextColor(int searchTextColor) {
        this.searchTextColor = searchTextColor;
    }

    public void setItemColor(int itemColor) {
        this.itemColor = itemColor;
    }

    public void setItemDividerColor(int itemDividerColor) {
        this.itemDividerColor = itemDividerColor;
    }

    public void setCloseColor(int closeColor) {
        this.closeColor = closeColor;
    }

    public void setUseContainsFilter(boolean useContainsFilter) {
        this.useContainsFilter = useContainsFilter;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public void setShowKeyboard(boolean showKeyboard) {
        this.showKeyboard = showKeyboard;
    }
}
