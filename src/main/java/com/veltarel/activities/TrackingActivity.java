/*
 * Hosts a bottom navigation bar that swaps one of five fragments into a single frame container,
 * and each fragment gets the same vehicle under the "device" argument key. onCreate reads that
 * vehicle from the launching intent, installs the tracking fragment only on a fresh start, and
 * then checks location permission. A tab selection replaces the shown fragment unless one of the
 * same class is already there. The permission check builds a dialog whose turn-on action requests
 * fine and coarse location together, and shows it only when either permission is missing and
 * Util.checkDate allows it.
 */
package com.veltarel.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.veltarel.AppInfo;
import com.veltarel.R;
import com.veltarel.fragment.AnalyticsFragment;
import com.veltarel.fragment.DeviceEditFragment;
import com.veltarel.fragment.HistoryTabFragment;
import com.veltarel.fragment.ServiceListFragment;
import com.veltarel.fragment.TrackingFragment;
import com.veltarel.model.Vehicle;
import com.veltarel.util.FHBottomNavigationView;
import com.veltarel.util.Util;
import com.veltarel.util.dialog.UseLocationPermissionDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class TrackingActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener{

    FHBottomNavigationView navigationView;
    /**
     * Vehicle taken from the "device" extra and passed on unchanged to every fragment this
     * activity creates. The launching intent must carry extras, because getExtras otherwise yields
     * null.
     */
    Vehicle vehicle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking);
        Bundle bundle = getIntent().getExtras();
        vehicle = bundle.getParcelable("device");
        navigationView = findViewById(R.id.navigation);
        navigationView.setOnNavigationItemSelectedListener(this);
        // A null tint list makes the bar draw each icon in its own colors instead of tinting them.
        navigationView.setItemIconTintList(null);
        // After recreation the fragment manager restores the fragment that was showing, so adding
        // the tracking fragment again would replace whatever tab the user had open.
        if (savedInstanceState == null) {
            TrackingFragment fragment = new TrackingFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable("device", vehicle);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,fragment,"dashboard").commit();
        }
        // Runs on every creation, including recreation, so the check repeats for as long as
        // permission stays missing.
        checkMyLocationPermission();
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Reads the fragment manager of the activity that AppInfo reports as current. The cast
        // requires that activity to be a TrackingActivity whenever this listener fires.
        TrackingActivity activity = (TrackingActivity) AppInfo.INSTANCE.getCurrentActivity();
        // The shown fragment is found by container id, not by tag, so the tags passed to replace
        // play no part in the duplicate check below.
        Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        switch (item.getItemId()) {
            case R.id.navigation_tracking:
                // Reselecting the open tab keeps the existing fragment and its state. True is
                // still returned so the item stays selected.
                if(!(currentFragment instanceof TrackingFragment)) {
                    FragmentTransaction fragmentTransaction;
                    TrackingFragment fragment = new TrackingFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device", vehicle);
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.frameLayout, fragment, "home")
                            .commit();
                }
                return true;
            case R.id.navigation_history:
                if(!(currentFragment instanceof HistoryTabFragment)) {
                    HistoryTabFragment fragment = new HistoryTabFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device", vehicle);
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment, "history").commit();
                }
                return true;
            case R.id.navigation_analytics:
                if(!(currentFragment instanceof AnalyticsFragment)) {
                    AnalyticsFragment fragment = new AnalyticsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device", vehicle);
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment, "analytics").commit();
                }
                return true;
            case R.id.navigation_services:
                if(!(currentFragment instanceof ServiceListFragment)) {
                    ServiceListFragment fragment = new ServiceListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device", vehicle);
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment, "analytics").commit();
                }
                return true;
            case R.id.navigation_more:
                if(!(currentFragment instanceof DeviceEditFragment)) {
                    DeviceEditFragment fragment = new DeviceEditFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device", vehicle);
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment, "edit_device").commit();
                }
                return true;
            // Returning false for an unknown item leaves the bar's selection where it was.
            default:
                return false;
        }
    }

    public void checkMyLocationPermission(){
        // Either missing permission is enough to consider the dialog; both must be granted to skip
        // it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            UseLocationPermissionDialog myLocationPermission = new UseLocationPermissionDialog(this) {
                @Override
                protected void turnOn() {
                    // Request code 123 identifies this request in the permission result callback.
                    ActivityCompat.requestPermissions(TrackingActivity.this,
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            }, 123);
                }
            };
            // When Util.checkDate returns false the dialog is built but never shown, so no
            // permission request is made on this pass.
            if (Util.checkDate(this))
                myLocationPermission.showDialog();
        }
    }
}
