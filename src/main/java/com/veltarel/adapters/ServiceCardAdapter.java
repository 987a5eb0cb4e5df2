/*
 * Shows a list of Message objects as swipeable cards in a ViewPager, each card showing a device
 * name and a description. instantiateItem inflates and fills a card, adds it to the pager and
 * returns that same view as the page key. isViewFromObject matches a page by identity against that
 * key, and destroyItem removes it again. Both cast the key to RelativeLayout, so the root of
 * item_service_card must be a RelativeLayout or these calls throw ClassCastException.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltarel.R;
import com.veltarel.model.Message;

import java.util.ArrayList;
import java.util.List;

public class ServiceCardAdapter extends PagerAdapter {

    private Context context;
    private List<Message> messages = new ArrayList<>();

    public ServiceCardAdapter(Context context, List<Message> messages) {
        this.context = context;
        // The caller's list is stored by reference, so getCount and instantiateItem read whatever
        // that list holds at call time.
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with attachToRoot false and then calling addView gives the pager exactly one
        // child per instantiated page.
        Message message = messages.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_service_card, container, false);

        TextView txtTitle = view.findViewById(R.id.txt_title);
        TextView txtBody = view.findViewById(R.id.txt_body);

        txtTitle.setText(message.getDevice_name());
        txtBody.setText(String.valueOf(message.getDescription()));

        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewPager = (ViewPager) container;
        viewPager.removeView((RelativeLayout) object);
    }
}
