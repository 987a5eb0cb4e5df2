/*
 * Lists stored user accounts, one row per user, and marks the row whose API token equals the
 * current API key. Tapping a row switches the active account: the stored user for that token
 * becomes the API key, a missing URL falls back to the base URL, ServiceLoader is rebuilt for that
 * URL and device info is refreshed. The list then redraws so the marker moves. Each row's settings
 * popup can remove the account from storage and from the shared list.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.model.User;
import com.veltarel.util.Util;

import java.util.List;

public class AccountAdapter extends ArrayAdapter<User> {

    Context context;
    List<User> users;
    public AccountAdapter(Context context,List<User> users) {
        super(context, 0,users);
        this.context = context;
        this.users = users;
    }

    int currentUserIndex;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so each row starts
        // from the layout's defaults.
        final User user = users.get(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.manage_account_listview, parent, false);
        LinearLayout selectUserLayout = v.findViewById(R.id.selectUserLayout);

        selectUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentUserIndex = position;
                // update current user key
                User userObject= Util.getUserObject(getContext(), user.getApi_token());
                if(userObject != null){
                    Util.setApiKey(context, userObject.getApi_token());
                    if(userObject.getUrl() == null) {
                        userObject.setUrl(Util.getBaseUrl(context));
                    }
                    // Rebuilding the loader sends later API calls to this account's server.
                    ServiceLoader.recreate(userObject.getUrl());
                    Util.updateDeviceInfo(context);
                }
                notifyDataSetChanged();
            }
        });
        View statusView = v.findViewById(R.id.view_status);
        // Only the active account's row shows the status view; other rows keep the layout's
        // default visibility.
        if(user.getApi_token().equals(Util.getApiKey(context))){
            statusView.setVisibility(View.VISIBLE);
        }
        TextView name = v.findViewById(R.id.txt_name);
        TextView userName = v.findViewById(R.id.txt_user_name);
        TextView txt_account_settings = v.findViewById(R.id.txt_account_settings);
        name.setText(user.getName());
        userName.setText(user.getUser_name());
        txt_account_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.remove_account:
                                Util.removeAccount(context, user.getApi_token());
                                // The same list was handed to ArrayAdapter's constructor, so
                                // removing from it shrinks the adapter's count too.
                                // notifyDataSetChanged then rebinds the rows with shifted
                                // positions.
                                users.remove(position);
                                notifyDataSetChanged();
                                return true;
                            default:
                                return true;
                        }
                    }
                });

                popup.inflate(R.menu.account_menu);
                popup.setGravity(Gravity.END);
                popup.show();
            }
        });

        return v;
    }
}
