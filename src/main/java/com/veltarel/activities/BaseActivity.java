/*
 * Base class for the app's screens. It fixes portrait orientation, lets the window draw under the
 * system bars, and records itself as the current activity in the AppInfo singleton. It also
 * configures a shared toolbar once the subclass has set its layout. The toolbar's title, subtitle
 * and icons are chosen by instanceof checks on the concrete subclass, often from intent extras. A
 * connectivity receiver is registered from onResume to onPause. The class also offers a single
 * progress dialog, a network check, a no-connection snackbar, and status and navigation bar
 * heights used for margins.
 */
package com.veltarel.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.veltarel.AppInfo;
import com.veltarel.VeltaRelApplication;
import com.veltarel.R;
import com.veltarel.model.Message;
import com.veltarel.model.PointOfInterest;
import com.veltarel.model.ShareLink;
import com.veltarel.model.User;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.veltarel.util.internetreceiver.NetworkChangeReceiver;
import com.google.android.material.snackbar.Snackbar;

public class BaseActivity extends AppCompatActivity {

    /**
     * Protected so subclasses can reach it; stays null when the layout has no R.id.toolbar view.
     */
    protected Toolbar toolbar;

    /**
     * At most one dialog is held: showProgress replaces it and dismissProgress drops the
     * reference.
     */
    private ProgressDialog mProgressDialog;

    /**
     * These views and the ones below are looked up only in onPostCreate, and stay null when there
     * is no toolbar.
     */
    private TextView title, subtitle, dropDownSubtitle;

    private LinearLayout linearLayoutForDropdown, linearDateSelect;

    private ImageView backArrow, imgTarget, imgRefresh;

    ImageView imgEllipsis;

    ImageView imgTopBarSearch;

    /**
     * Replaced with a new instance on every onResume before it is registered, then unregistered in
     * onPause.
     */
    NetworkChangeReceiver networkChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Content extends under the status and navigation bars, which is why onPostCreate
            // pushes the toolbar down by the status bar height and lifts the root view by the
            // navigation bar height.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Cleared again in onDestroy through clearReferences, and only if no later activity has
        // replaced it.
        AppInfo.INSTANCE.setCurrentActivity(this);
        networkChangeReceiver = new NetworkChangeReceiver();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            imgEllipsis = toolbar.findViewById(R.id.img_ellipsis);
            imgTopBarSearch = toolbar.findViewById(R.id.img_topbar_search);
            backArrow = toolbar.findViewById(R.id.backArrow);
            // The back arrow closes the screen; each subclass below decides whether it is visible.
            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            title = toolbar.findViewById(R.id.title);
            subtitle = toolbar.findViewById(R.id.subtitle);
            // These three are searched in the whole window rather than only inside the toolbar.
            imgTarget = findViewById(R.id.img_target);
            imgRefresh = findViewById(R.id.img_refresh);
            dropDownSubtitle = findViewById(R.id.txt_dropdown_subtitle);
            linearLayoutForDropdown = toolbar.findViewById(R.id.linearLayoutForDropdown);
            linearDateSelect  = toolbar.findViewById(R.id.linearDateSelect);
            setSupportActionBar(toolbar);


            // Each check below is a separate if, so a class matching several types gets all their
            // settings in turn. MainActivity only gets the "Home" title and no status bar margin.
            if (!(this instanceof MainActivity)) {
                if (this instanceof TrackingActivity) {
                    Vehicle vehicle = getIntent().getExtras().getParcelable("device");
                    if (vehicle != null) {
                        title.setText(vehicle.getName());
                    }
                }
                if (this instanceof PointOfInterestActivity) {
                    backArrow.setVisibility(View.VISIBLE);
                    title.setText("Point Of Interest");
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                }
                if (this instanceof EagleViewActivity) {
                    title.setText("Eagle View");
                    backArrow.setVisibility(View.VISIBLE);
                    imgTarget.setVisibility(View.VISIBLE);
                    imgRefresh.setVisibility(View.VISIBLE);
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                }
                // The report title is built from the intent's "type" extra followed by " Report",
                // shown in the dropdown rather than in the plain title.
                if (this instanceof EventViewerActivity || this instanceof GeneralReportActivity || this instanceof FuelGraphActivity) {
                    String type = getIntent().getStringExtra("type");
                    dropDownSubtitle.setText(Util.capitalizeAllWords(type) + " Report");
                    backArrow.setVisibility(View.VISIBLE);
                    linearLayoutForDropdown.setVisibility(View.VISIBLE);
                    linearDateSelect.setVisibility(View.VISIBLE);
                }
                if (this instanceof AboutUsActivity) {
                    title.setText("Support");
                    backArrow.setVisibility(View.VISIBLE);
                }
                if (this instanceof LockActivity) {
                    Vehicle vehicle = getIntent().getExtras().getParcelable("device");
                    if (vehicle != null) {
                        title.setText(vehicle.getName());
                    }
                    subtitle.setText("Lock");
                    subtitle.setVisibility(View.VISIBLE);
                    backArrow.setVisibility(View.VISIBLE);
                }
                if (this instanceof ChangePasswordActivity) {
                    backArrow.setVisibility(View.VISIBLE);

                    // The title shows the name of the user stored under the current API key.
                    User current_user = Util.getUserObject(this, Util.getApiKey(this));

                    title.setText(current_user.getName());
                    subtitle.setVisibility(View.VISIBLE);
                    subtitle.setText("Change Password");
                }
                if (this instanceof DeviceGeofenceListActivity) {
                    dropDownSubtitle.setText("Geofence");
                    backArrow.setVisibility(View.VISIBLE);
                    linearLayoutForDropdown.setVisibility(View.VISIBLE);

                }
                if (this instanceof ManageAccountActivity) {
                    backArrow.setVisibility(View.VISIBLE);
                    title.setText("Manage Accounts");
                }
                if (this instanceof ShareLinkListActivity) {
                    backArrow.setVisibility(View.VISIBLE);
                    title.setText("Share Links");
                }
                if (this instanceof ShareLinkActivity) {
                    ShareLink share_link = (ShareLink) getIntent().getSerializableExtra("share_link");
                    backArrow.setVisibility(View.VISIBLE);
                    title.setText("Create Share Link");
                    // A share_link extra means an existing link is edited, so the title switches
                    // from create to edit.
                    if (share_link != null) {
                        title.setText("Edit Share link");
                    }
                }
                if (this instanceof MapActivity) {
                    backArrow.setVisibility(View.VISIBLE);
                    Message message = (Message) getIntent().getSerializableExtra("message");
                    title.setText("Map");
                    // When a message extra is present, its type replaces the default "Map" title.
                    if (message != null) {
                        title.setText(message.getType());
                    }
                }
                if (this instanceof ServiceSaveAndUpdateActivity) {
                    backArrow.setVisibility(View.VISIBLE);
                    title.setText("Service");
                }
                if (this instanceof ConfigAlertsActivity) {
                    dropDownSubtitle.setText("Configure Alerts");
                    backArrow.setVisibility(View.VISIBLE);
                    linearLayoutForDropdown.setVisibility(View.VISIBLE);
                }
                if(this instanceof AddAccountActivity){
                    backArrow.setVisibility(View.VISIBLE);
                    title.setText("Add Account");
                }
                if(this instanceof ExpiryVehicleListActivity){
                    backArrow.setVisibility(View.VISIBLE);
                    title.setText("Renewal");
                }
                if (this instanceof POISaveAndUpdate) {
                    imgTopBarSearch.setVisibility(View.VISIBLE);
                    backArrow.setVisibility(View.VISIBLE);
                    imgEllipsis.setVisibility(View.VISIBLE);
                    PointOfInterest pointOfInterest = (PointOfInterest) getIntent().getSerializableExtra("poi");
                    title.setText("Add New POI");
                    // A "poi" extra switches the title from adding to updating.
                    if (pointOfInterest != null) {
                        title.setText("Update POI");
                    }
                }

                // Only non-main screens are moved below the status bar. This cast needs the
                // toolbar's parent to be a RelativeLayout.
                int statusBarHeight = getStatusBarHeight();

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                params.setMargins(0, statusBarHeight, 0, 0);
                toolbar.setLayoutParams(params);
            } else {
                title.setText("Home");
            }
        }

        // Applied to every screen, with or without a toolbar. The layout must hold a view with id
        // root whose parent is a FrameLayout.
        int navigationHeight = getNavigationBarHeight();
        RelativeLayout root = findViewById(R.id.root);
        FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) root.getLayoutParams();

        rootParams.setMargins(0, 0, 0, navigationHeight);
        root.setLayoutParams(rootParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting it again on resume makes a screen returned to from another one current again.
        AppInfo.INSTANCE.setCurrentActivity(this);
        IntentFilter filter = new IntentFilter();
        networkChangeReceiver = new NetworkChangeReceiver();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered on every resume and matched by the unregister in onPause, so the receiver
        // only listens while the screen is in the foreground.
        registerReceiver(networkChangeReceiver, filter);
    }

    /**
     * Clears the shared reference only when it still points at this activity, so a newer screen
     * that already set itself is left alone.
     */
    private void clearReferences() {
        Activity currActivity = AppInfo.INSTANCE.getCurrentActivity();
        if (this.equals(currActivity))
            AppInfo.INSTANCE.setCurrentActivity(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    /**
     * Acts only on a showing dialog; a dialog that was cancelled by the user stays referenced
     * until the next showProgress replaces it.
     */
    protected void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Cancelable, so the user can close it with back while the request keeps running.
     */
    protected void showProgress(String message) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            dismissProgress();
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * Checks whether the active network is connected or connecting
     **/
    public static boolean isConnectedToInternet() {
        // Uses the application context, so it works as a static call without an activity. No
        // active network gives false.
        ConnectivityManager cm = (ConnectivityManager) VeltaRelApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public void showNICSnackbar(View view) {
        Snackbar snackbar = Snackbar.make(view, "No Internet Connection", Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundResource(R.color.material_red_700);
        snackbar.show();
    }

    /**
     * Looks up the platform dimension "status_bar_height"; returns 0 when the resource id is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns 0 when the device has a permanent menu key or the platform has no
     * "navigation_bar_height" dimension.
     */
    public int getNavigationBarHeight() {
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");

        if (id > 0 && !hasMenuKey)
            return getResources().getDimensionPixelSize(id);

        return 0;
    }
}
