// Stand-in for SwipeMenuListView: the library is not served to this build. A ListView whose rows
// offer the items the SwipeMenuCreator makes: a long press on a row (in place of a swipe) shows them
// as a row of buttons in a small dialog, and choosing one calls
// OnMenuItemClickListener.onMenuItemClick(position, menu, index).
package com.baoyz.swipemenulistview;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int swipeDirection = 1;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return showMenu(position);
            }
        });
    }

    /** Which way a row would be swiped to open its menu (kept; the menu opens on a long press). */
    public void setSwipeDirection(int direction) {
        swipeDirection = direction;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    private boolean showMenu(final int position) {
        if (menuCreator == null) {
            return false;
        }
        final SwipeMenu menu = new SwipeMenu(getContext());
        menuCreator.create(menu);
        if (menu.getMenuItems().isEmpty()) {
            return false;
        }
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItem(i);
            final int index = i;
            Button button = new Button(getContext());
            button.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            if (item.getBackground() != null) {
                button.setBackground(item.getBackground());
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                }
            });
            row.addView(button, new LinearLayout.LayoutParams(
                    item.getWidth() > 0 ? item.getWidth() : LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        dialog.setContentView(row);
        dialog.show();
        return true;
    }
}
