/*
 * Shows share links in a RecyclerView; each row shows the vehicle, the link's name, its expiry
 * time and whether it has expired. Tapping a row opens ShareLinkActivity with that link for
 * editing. The share icon sends a text containing a URL built from the stored base URL and the
 * link's token. Delete asks for confirmation, then passes the link to the ShareLinkListener. The
 * owning screen supplies both the list and the base URL through setShareLink.
 */
package com.veltarel.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.R;
import com.veltarel.model.ShareLink;
import com.veltarel.util.Util;
import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.gdacciaro.iOSDialog.iOSDialogClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareLinkAdapter extends RecyclerView.Adapter<ShareLinkAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 before the first load.
     */
    private List<ShareLink> shareLinks = new ArrayList<>();
    private Context mContext;
    private ShareLinkListener shareLinkListener;
    private String base_url;

    public ShareLinkAdapter(Context context, ShareLinkListener listener) {
        super();
        this.mContext = context;
        this.shareLinkListener = listener;
    }

    public interface ShareLinkListener {
        void delete(ShareLink shareLink);
    }

    /**
     * Stores the given list itself, not a copy, together with the base URL, and redraws every row;
     * a null list is accepted and shows no rows.
     */
    public void setShareLink(List<ShareLink> shareLinks, String base_url){
        this.shareLinks = shareLinks;
        this.base_url = base_url;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.sharelink_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Binds one link and sets all its click handlers again on every bind, so a recycled holder
     * acts on the link it now shows.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ShareLink shareLink = shareLinks.get(position);

        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // A link whose expiry is before now shows the status view and hides the expired-on
            // row; otherwise the reverse. If the expiry can't be parsed, neither visibility
            // changes and the row keeps what the holder showed last.
            Date link_date = dt.parse(shareLink.getExpiry_at());
            Date now = new Date();
            if (link_date.before(now)){
                holder.layoutExpiredOn.setVisibility(View.GONE);
                holder.txtStatus.setVisibility(View.VISIBLE);
            }else{
                holder.layoutExpiredOn.setVisibility(View.VISIBLE);
                holder.txtStatus.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The name is wrapped in parentheses with a leading space.
        String name = " ("+shareLink.getName()+")";
        holder.txtName.setText(name);

        // Shown in 12-hour form with AM/PM, so a stored 23:59:00 appears as 11:59 PM.
        String expiry_at = "Link expired on "+Util.formatDate(shareLink.getExpiry_at(),"yyyy-MM-dd HH:mm:ss", "dd-MMM-yy, hh:mm a");
        holder.txtExpiryAt.setText(expiry_at);

        holder.txtDevice.setText(shareLink.getDevice_name());

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShareLinkActivity.class);
                // This is the same key ShareLinkActivity reads to enter edit mode.
                intent.putExtra("share_link", shareLink);
                mContext.startActivity(intent);
            }
        });

        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // No separator is added, so the URL is base_url followed directly by share/ and
                // then the token.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Vehicle Name - "+shareLink.getDevice_name()+"\n"+ "ShareLink - "+base_url+"share/"+shareLink.getToken());
                mContext.startActivity(sendIntent);
            }
        });

        holder.linear_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog can't be cancelled by tapping outside it, so only Yes or No closes
                // it; Yes hands the link to the listener, which does the deletion.
                iOSDialog dialog = new iOSDialogBuilder(mContext)
                        .setTitle("Delete Share Link!")
                        .setSubtitle("Would you like to delete this share link?")
                        .setBoldPositiveLabel(true)
                        .setCancelable(false)
                        .setPositiveListener("Yes", new iOSDialogClickListener() {
                            @Override
                            public void onClick(iOSDialog dialog) {
                                shareLinkListener.delete(shareLink);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeListener("No", new iOSDialogClickListener() {
                            @Override
                            public void onClick(iOSDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .build();
                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards against a null list passed to setShareLink.
        return shareLinks == null ? 0 : shareLinks.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the row position.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtDevice, txtName, txtExpiryAt, txtStatus;
        RelativeLayout linear_delete;
        ImageView imgShare;
        LinearLayout mainView, layoutExpiredOn;
        public ViewHolder(View v) {
            super(v);
            txtDevice = v.findViewById(R.id.txt_device);
            txtName = v.findViewById(R.id.txt_name);
            txtExpiryAt = v.findViewById(R.id.txt_expiry_at);
            txtStatus = v.findViewById(R.id.txt_status);
            linear_delete = v.findViewById(R.id.linear_delete);
            imgShare = v.findViewById(R.id.img_share);
            mainView = v.findViewById(R.id.mainView);
            layoutExpiredOn = v.findViewById(R.id.layoutExpiredOn);
        }
    }

}
