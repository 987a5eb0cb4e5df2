/*
 * Pager adapter that shows one card per alert message, with its device name, its description and a
 * timestamp reformatted from "yyyy-MM-dd HH:mm:ss" to "dd-MM-yyyy HH:mm:ss". instantiateItem adds
 * the inflated card to the pager and returns the view itself as the page key, which
 * isViewFromObject compares and destroyItem removes. Both cast that key to LinearLayout, so the
 * card layout's root must be one.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltarel.R;
import com.veltarel.model.Message;
import com.veltarel.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AlertCardAdapter extends PagerAdapter {

    private Context context;
    /**
     * The empty list is replaced by the constructor argument. The caller's list is kept rather
     * than copied, so the page count follows its size.
     */
    private List<Message> messages = new ArrayList<>();

    public AlertCardAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == ((LinearLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final Message message = messages.get(position);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.item_alert_card, container, false);
        TextView txt_description = itemView.findViewById(R.id.txt_alert_description);
        TextView txt_device_name = itemView.findViewById(R.id.txt_device_name);
        TextView txt_alert_timestamp = itemView.findViewById(R.id.txt_alert_timestamp);
        txt_device_name.setText(message.getDevice_name());
        txt_description.setText(message.getDescription());
        txt_alert_timestamp.setText(Util.formatDate(message.getTimestamp(),"yyyy-MM-dd HH:mm:ss","dd-MM-yyyy HH:mm:ss"));

        ((ViewPager) container).addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }
}
