/*
 * Restyles a material bottom navigation bar when it is inflated. Each item gets a text colour that
 * switches on the checked state, and both of its labels get the bold Nunito font. It reaches the
 * views by position, so it depends on the library's layout: child 0 of the bar is the menu view,
 * and child 1 of each item holds the small and large labels.
 */
package com.veltarel.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.veltarel.R;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.internal.BaselineLayout;

public class FHBottomNavigationView extends BottomNavigationView
{
    public FHBottomNavigationView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        setupNavigation(context);
    }

    private void setupNavigation(Context context)
    {
        final BottomNavigationMenuView menuView = (BottomNavigationMenuView) getChildAt(0);
        final int count = menuView.getChildCount();
        Typeface typeface = FontTypeface.nunitoBold(getContext());
        try
        {
            // Any failure in this first pass is logged and ignored. The second loop has no catch,
            // so a mismatched layout throws out of the constructor there.
            for (int i = 0; i < menuView.getChildCount(); i++)
            {
                final BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setChecked(item.getItemData().isChecked());
            }
        }
        catch (Throwable e)
        {
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        }

        for (int i = 0; i < count; i++)
        {
            final BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
            item.setChecked(item.getItemData().isChecked());
            // The checked state set comes first because a colour list uses the first set that
            // matches, and the empty set matches any state. In the reverse order every label would
            // be grey.
            ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]
                    {android.R.attr.state_checked}
                    ,
                    new int[]{}
            },

                    new int[]{
                            context.getResources().getColor(R.color.card_bg),
                            context.getResources().getColor(R.color.text_color_grey)});
            item.setTextColor(colorStateList);
            final BaselineLayout itemView = (BaselineLayout) item.getChildAt(1);
            final TextView smallLabel = (TextView) itemView.getChildAt(0);
            smallLabel.setTypeface(typeface);
            final TextView largeLabel = (TextView) itemView.getChildAt(1);
            largeLabel.setTypeface(typeface);
        }
    }
}
