/*
 * Shows the account settings screen: onCreateView builds the layout, wires the share-links row and
 * sets the mute switch from a stored integer, and each toggle writes that integer back, calls
 * Util.updateDeviceInfo and shows a toast. onResume reads the stored user for the current API key,
 * fills the name fields and binds each remaining row to open its activity. Logout goes through
 * Util.logout only when a connection is reported, otherwise a snackbar is shown. mContext is set
 * in onAttach, which runs before onCreateView and onResume, so every Util call and Intent here
 * relies on that order.
 */
package com.veltarel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.veltarel.R;
import com.veltarel.activities.AboutUsActivity;
import com.veltarel.activities.ChangePasswordActivity;
import com.veltarel.activities.ConfigAlertsActivity;
import com.veltarel.activities.ExpiryVehicleListActivity;
import com.veltarel.activities.ManageAccountActivity;
import com.veltarel.activities.PointOfInterestActivity;
import com.veltarel.activities.ShareLinkListActivity;
import com.veltarel.model.User;
import com.veltarel.util.Util;

public class SettingsFragment extends BaseFragment {
    SwitchCompat switch_mute_notification;
    LinearLayout config_alert_LinerLayout, expired_vehicle, point_of_interest, support, shareLinks;
    LinearLayout change_password, account;
    TextView txt_name, txt_user_name, logout;
    /**
     * Host context captured in onAttach; used for every Intent, Util read and write, and toast in
     * this fragment.
     */
    Context mContext;

    /**
     * Root view kept from onCreateView so that onResume, which always runs after it, can look up
     * the rows to bind.
     */
    View view;

    public SettingsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_settings, container, false);
        shareLinks = view.findViewById(R.id.shareLinks);
        shareLinks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, ShareLinkListActivity.class);
                startActivity(intent);
            }
        });
        switch_mute_notification =  view.findViewById(R.id.switch_mute_notification);
        // Mute state is stored as 1 for muted and 0 otherwise; with nothing stored the default 0
        // leaves the switch unchecked.
        int mute_notifications_saved = Util.readInteger(mContext, "mute_notifications", 0);
        // Only an exact 1 checks the switch, so any other stored value shows as unmuted.
        switch_mute_notification.setChecked((mute_notifications_saved == 1) ? true : false);
        // The listener is set after setChecked, so restoring the saved state does not write it
        // back, call updateDeviceInfo or show the toast.
        switch_mute_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The new value is stored before updateDeviceInfo is called, so the update runs
                // after the saved value has changed.
                Util.writeInteger(mContext, "mute_notifications", (b==true)? 1 :0);
                Util.updateDeviceInfo(mContext);
                Toast.makeText(mContext, "Successfully Updated", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is read again on every resume, so values stored while another screen was open
        // show when this one returns.
        User user = Util.getUserObject(mContext, Util.getApiKey(mContext));

        txt_name =  view.findViewById(R.id.txt_name);
        txt_name.setText(user.getName());
        txt_user_name =  view.findViewById(R.id.txt_user_name);
        txt_user_name.setText(user.getUser_name());

        // Rows are rebound on every resume; setOnClickListener replaces the previous listener, so
        // repeated resumes do not stack listeners.
        change_password =  view.findViewById(R.id.change_password);
        change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        config_alert_LinerLayout =  view.findViewById(R.id.config_alert_LinerLayout);
        config_alert_LinerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, ConfigAlertsActivity.class);
                startActivity(intent);
            }
        });

        expired_vehicle =  view.findViewById(R.id.expired_vehicle);
        expired_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, ExpiryVehicleListActivity.class);
                startActivity(intent);
            }
        });

        point_of_interest =  view.findViewById(R.id.point_of_interest);
        point_of_interest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, PointOfInterestActivity.class);
                startActivity(intent);
            }
        });

        support =  view.findViewById(R.id.support);
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, AboutUsActivity.class);
                startActivity(intent);
            }
        });

        account =  view.findViewById(R.id.account);
        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, ManageAccountActivity.class);
                startActivity(intent);
            }
        });

        logout = view.findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout is attempted only when a connection is reported, since it passes the API
                // key and device id on to Util.logout.
                if (Util.isConnectedToInternet()){
                    Util.logout(mContext, Util.getApiKey(mContext), Util.getAndriodId(mContext));
                }else {
                    // Without a connection the snackbar is anchored to the host activity's root
                    // view.
                    Util.showNICSnackbar(mContext, getActivity().getWindow().getDecorView().getRootView());
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Set before onCreateView runs, so the reads and listeners there always have a context.
        mContext=context;
    }
}
