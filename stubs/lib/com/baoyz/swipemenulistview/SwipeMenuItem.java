// Stand-in for SwipeMenuListView's SwipeMenuItem: the library is not served to this build; one
// button of a row's menu (icon, background, width).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private final Context context;
    private Drawable icon;
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setIcon(int resId) {
        this.icon = context.getResources().getDrawable(resId, context.getTheme());
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
