/*
 * Hosts the app's main screens in one frame and swaps them from a bottom navigation bar. Each tap
 * on a bar item replaces the frame's content with a new instance of that item's fragment, so no
 * fragment state carries over between tabs. The byOther flag, set through getNavigationView or
 * disableNavigationView, makes the bar ignore taps until it is set back to false.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.veltarel.R;
import com.veltarel.fragment.AlertsFragment;
import com.veltarel.fragment.DashboardFragment;
import com.veltarel.fragment.ReportsFragment;
import com.veltarel.fragment.SettingsFragment;
import com.veltarel.fragment.VehicleListFragment;
import com.veltarel.util.FHBottomNavigationView;
import com.veltarel.util.Util;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    FHBottomNavigationView navigationView;
    /**
     * While true, onNavigationItemSelected returns false at once.
     */
    boolean byOther = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigationView = findViewById(R.id.navigation);
        navigationView.setItemIconTintList(null);

        navigationView.setOnNavigationItemSelectedListener(this);

        Util.updateDeviceInfo(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment that was showing, so the
        // dashboard is added only on a fresh start. Its tag "dashboard" differs from the "home"
        // tag used when the dashboard is picked from the bar.
        if (savedInstanceState == null) {
            // Handle the initial fragment
            Fragment homeFragment = new DashboardFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, homeFragment, "dashboard").commit();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false leaves the tapped item unselected and the current fragment in place.
        if (byOther) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.navigation_home: {
                Fragment fragment = new DashboardFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment, "home").commit();
                return true;
            }
            case R.id.navigation_vehicles: {
                Fragment fragment = new VehicleListFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment, "vehicle_list").commit();
                return true;
            }
            case R.id.navigation_alert: {
                Fragment fragment = new AlertsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment, "alerts").commit();
                return true;
            }
            case R.id.navigation_reports: {
                Fragment fragment = new ReportsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment, "reports").commit();
                return true;
            }
            case R.id.navigation_settings: {
                Fragment fragment = new SettingsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment, "settings").commit();
                return true;
            }
        }
        return false;
    }

    /**
     * Fetching the bar also sets byOther: callers pass true to block taps and must call again with
     * false to restore them.
     */
    public FHBottomNavigationView getNavigationView(boolean byOther) {
        this.byOther = byOther;
        return navigationView;
    }

    public void disableNavigationView(boolean byOther) {
        this.byOther = byOther;
    }
}
