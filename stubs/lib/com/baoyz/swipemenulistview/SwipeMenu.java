// Stand-in for SwipeMenuListView's SwipeMenu: the library is not served to this build; the menu
// items a SwipeMenuCreator makes for one row.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    public SwipeMenuItem getMenuItem(int index) {
        return items.get(index);
    }
}
