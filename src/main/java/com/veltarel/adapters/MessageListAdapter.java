/*
 * Shows notification messages in a paged list that can end with a loading row. add and addItems
 * append messages and notify one insertion per item. addLoading appends a blank placeholder
 * Message and sets a flag, which makes getItemViewType render the last position as a progress row;
 * removeLoading takes the placeholder out again. Every holder binds through BaseViewHolder.onBind,
 * which records the position and calls clear before the subclass fills in its views. Tapping a
 * message opens the map screen with that message attached. removeLoading must run before the next
 * page is added, because add appends after the placeholder.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.R;
import com.veltarel.activities.MapActivity;
import com.veltarel.model.Message;
import com.veltarel.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.BaseViewHolder> {

    /**
     * These view types are returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_LOADING = 0;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private List<Message> messages = new ArrayList<>();
    private boolean isLoaderVisible = false;
    private Context mContext;

    public MessageListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two known view types create holders; any other value returns null.
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                return new MyViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_view, parent, false));
            case VIEW_TYPE_LOADING:
                return new ProgressViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // While the loader flag is set, only the last position is the loading row. For example,
        // with 21 entries, position 20 is the loader and positions 0 to 19 are messages.
        if (isLoaderVisible) {
            return position == messages.size() - 1 ? VIEW_TYPE_LOADING : VIEW_TYPE_NORMAL;
        } else {
            return VIEW_TYPE_NORMAL;
        }
    }

    public void add(Message messageItem) {
        messages.add(messageItem);
        // Notifying a single insertion at the new end leaves existing rows unbound.
        notifyItemInserted(messages.size() - 1);
    }

    public void addItems(List<Message> messageItems) {
        for (Message messageItem : messageItems) {
            add(messageItem);
        }
    }

    public void addLoading() {
        isLoaderVisible = true;
        // The placeholder must stay last, because getItemViewType and removeLoading both assume it
        // sits at the end.
        messages.add(new Message());
        notifyItemInserted(messages.size() - 1);
    }

    public void removeLoading() {
        isLoaderVisible = false;
        // This assumes the list is not empty. On an empty list the position is -1 and getItem
        // throws.
        int position = messages.size() - 1;
        Message item = getItem(position);
        if (item != null) {
            messages.remove(position);
            notifyItemRemoved(position);
        }
    }

    Message getItem(int position) {
        return messages.get(position);
    }

    public void clear() {
        messages.clear();
        // After clear, every row is redrawn.
        notifyDataSetChanged();
    }

    //itemTouch
    public boolean onItemMove(int fromPosition, int toPosition) {
        // here will do actual swap
        if (fromPosition < toPosition) {
            // The moved item bubbles along by adjacent swaps, shifting the others by one. For
            // example, moving 1 to 3 turns [a,b,c,d] into [a,c,b,d] and then [a,c,d,b].
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(messages, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(messages, i, i - 1);
            }
        }
        // A single move notification matches the net effect of all the swaps.
        notifyItemMoved(fromPosition, toPosition);
        // return true if item moved
        return true;
    }

    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Current position of the item in the {@link RecyclerView}
         */
        private int mCurrentPosition;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Subclasses call super first, so clear runs before the new data is bound.
         */
        public void onBind(int position) {
            mCurrentPosition = position;
            clear();
        }

        public int getCurrentPosition() {
            return mCurrentPosition;
        }

        /**
         * Clear the data before holder is reused
         */
        protected abstract void clear();
    }

    public class MyViewHolder extends BaseViewHolder {

        ImageView imageView;
        TextView txt_notification_date;
        TextView txt_device_name, txt_notification_description, txt_notification_address;
        LinearLayout mainView;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            txt_notification_date = view.findViewById(R.id.txt_notification_date);
            txt_device_name = view.findViewById(R.id.txt_device_name);
            txt_notification_description = view.findViewById(R.id.txt_notification_description);
            txt_notification_address = view.findViewById(R.id.txt_notification_address);
            mainView = view.findViewById(R.id.main_view);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            final Message message = messages.get(position);
            txt_notification_date.setText(Util.formatDate(message.getTimestamp(),
                    "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm a"));
            txt_device_name.setText(message.getDevice_name());
            // Underscores in the type become spaces before the words are capitalised.
            txt_notification_description.setText(Util.capitalizeAllWords(message.getType().replace("_", " ")));
            txt_notification_address.setText(message.getDescription());
            // The icon comes from the first substring match on the lower-cased type, checked in
            // this order. A type matching none of them gets the default icon.
            if (message.getType().toLowerCase().contains("ignition_on")) {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ignition_on));
            } else if (message.getType().toLowerCase().contains("ignition_off")) {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ignition_off));
            } else if (message.getType().toLowerCase().contains("idle")) {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.idle));
            } else if (message.getType().toLowerCase().contains("overspeed")) {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.overspeed));
                txt_notification_description.setText(txt_notification_description.getText());
            } else {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.notifications_default));
            }
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MapActivity.class);
                    // The Message travels as an intent extra, so it must be Serializable or
                    // Parcelable. The click handler captures this bind's message.
                    intent.putExtra("message",message);
                    mContext.startActivity(intent);
                }
            });
        }

        @Override
        protected void clear() {

        }
    }

    public class ProgressViewHolder extends BaseViewHolder {
        private View progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        @Override
        protected void clear() {

        }
    }

}
