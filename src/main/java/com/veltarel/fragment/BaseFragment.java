/*
 * Shared base for the app's screens that builds the toolbar's behaviour once the fragment's view
 * exists. onAttach stores the host context, onCreate reads an optional "device" from the
 * arguments, and onViewCreated finds the toolbar in the inflated layout. It pushes the toolbar
 * below the status bar, wires the notification, eagle, search, close and back buttons, then sets
 * the title and visible controls. Those choices depend on which activity is current and which
 * fragment fills R.id.frameLayout. Subclasses also get a single progress dialog and a debug logger
 * tagged with the app name.
 */
package com.veltarel.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.veltarel.AppInfo;
import com.veltarel.R;
import com.veltarel.activities.EagleViewActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.model.Vehicle;

public abstract class BaseFragment extends Fragment {

    /**
     * Holds at most one dialog: showProgress closes a showing one before making a new one, and
     * dismissProgress drops the reference after closing it.
     */
    private ProgressDialog mProgressDialog;

    private Toolbar toolbar;

    /**
     * Set in onAttach, so it exists before onCreate and onViewCreated. The back-arrow and title
     * code cast it to MainActivity or TrackingActivity.
     */
    Context mContext;
    ImageView img_eagle, img_refresh, img_notification, img_topbar_close;
    private ImageView imgTopBarSearch, backArrow;
    private TextView title, subtitle;
    EditText txt_topbar_search_field;

    LinearLayout linearDateSelect, linearToolbarSearch;
    RelativeLayout relativeToolbar;

    /**
     * Null when the fragment has no arguments; the TrackingActivity titles check for that before
     * using the name.
     */
    Vehicle device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            device = getArguments().getParcelable("device");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read before the toolbar lookup; it is 0 when the platform has no status_bar_height
        // dimen, and then the toolbar gets no top margin.
        int statusBarHeight = getStatusBarHeight();

        toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {

            // The toolbar's parent must be a RelativeLayout, or this cast throws
            // ClassCastException.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            lp.setMargins(0, statusBarHeight, 0, 0);
            toolbar.setLayoutParams(lp);

            // Clears the toolbar's built-in title and subtitle so that only the custom title and
            // subtitle TextViews show text.
            toolbar.setTitle("");
            toolbar.setSubtitle("");
            title = toolbar.findViewById(R.id.title);
            subtitle = toolbar.findViewById(R.id.subtitle);
            txt_topbar_search_field = toolbar.findViewById(R.id.txt_topbar_search_field);
            img_notification = toolbar.findViewById(R.id.img_notification);
            // Any layout that has R.id.toolbar must also contain every view looked up below,
            // because each one is used without a null check.
            img_notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppInfo.INSTANCE.getCurrentActivity() instanceof MainActivity) {
                        // The alerts screen replaces the frame's content without addToBackStack,
                        // so the back arrow cannot pop back to the screen it replaced.
                        AlertsFragment alertsFragment = new AlertsFragment();
                        ((MainActivity) AppInfo.INSTANCE.getCurrentActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, alertsFragment, "alerts").commit();

                    }
                }
            });
            img_eagle = toolbar.findViewById(R.id.img_eagle);
            img_refresh = toolbar.findViewById(R.id.img_refresh);
            img_eagle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts EagleViewActivity on top of the current activity; no extras are
                    // passed.
                    Intent eagleView = new Intent(getActivity(), EagleViewActivity.class);
                    startActivity(eagleView);
                }
            });

            img_topbar_close = toolbar.findViewById(R.id.img_topbar_close);
            img_topbar_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undoes the search button: it empties the query, shows the normal toolbar row
                    // again and hides the search row.
                    txt_topbar_search_field.setText("");
                    relativeToolbar.setVisibility(View.VISIBLE);
                    linearToolbarSearch.setVisibility(View.GONE);

                    // The keyboard is hidden through the search field's window token, so the field
                    // must still be attached to a window.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txt_topbar_search_field.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            linearDateSelect = toolbar.findViewById(R.id.linearDateSelect);
            linearToolbarSearch = toolbar.findViewById(R.id.linearToolbarSearch);
            relativeToolbar = toolbar.findViewById(R.id.relativeToolbar);
            imgTopBarSearch = toolbar.findViewById(R.id.img_topbar_search);
            imgTopBarSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Focus is requested before the search row is shown so that showSoftInput has
                    // a focused field to open the keyboard for.
                    txt_topbar_search_field.requestFocus();
                    relativeToolbar.setVisibility(View.GONE);
                    linearToolbarSearch.setVisibility(View.VISIBLE);

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(txt_topbar_search_field, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            backArrow = toolbar.findViewById(R.id.backArrow);
            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops the host's fragment back stack when it has entries and otherwise
                    // finishes the activity. In any other current activity the tap does nothing.
                    if (AppInfo.INSTANCE.getCurrentActivity() instanceof MainActivity) {
                        if (((MainActivity) mContext).getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            ((MainActivity) mContext).getSupportFragmentManager().popBackStack();
                        } else {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    } else if (AppInfo.INSTANCE.getCurrentActivity() instanceof TrackingActivity) {
                        if (((TrackingActivity) mContext).getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            ((TrackingActivity) mContext).getSupportFragmentManager().popBackStack();
                        } else {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
                }
            });
        }

        // In MainActivity these are independent checks, not an else-if chain. A layout without the
        // toolbar (a child tab's) skips both blocks; the fragment showing it sets its own title.
        if (toolbar != null && AppInfo.INSTANCE.getCurrentActivity() instanceof MainActivity) {
            // This is the fragment currently in R.id.frameLayout, which need not be this instance,
            // so the title follows the frame's content.
            Fragment curFragment = ((MainActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.frameLayout);

            if (curFragment instanceof DashboardFragment) {
                if (toolbar != null) {
                    title.setText("Home");
                    img_notification.setVisibility(View.VISIBLE);
                    backArrow.setVisibility(View.INVISIBLE);
                }
            }

            if (curFragment instanceof VehicleListFragment) {
                title.setText("Devices");

                boolean byStatus = false;

                // The back arrow shows only when the arguments hold "byOther" as true; missing
                // arguments or a missing key keep it hidden.
                if (getArguments() != null)
                    byStatus = getArguments().getBoolean("byOther", false);

                if (byStatus) {
                    backArrow.setVisibility(View.VISIBLE);
                } else {
                    backArrow.setVisibility(View.INVISIBLE);
                }

                // In this class, search and refresh are made visible only for the device list.
                imgTopBarSearch.setVisibility(View.VISIBLE);
                img_refresh.setVisibility(View.VISIBLE);
            }

            if (curFragment instanceof ReportsFragment) {
                title.setText("Reports");
                backArrow.setVisibility(View.INVISIBLE);
            }
            if (curFragment instanceof AlertsFragment) {
                title.setText("Alerts");
                backArrow.setVisibility(View.INVISIBLE);
            }
            if (curFragment instanceof SettingsFragment) {
                title.setText("Settings");
                backArrow.setVisibility(View.INVISIBLE);
            }
        } else if (toolbar != null && AppInfo.INSTANCE.getCurrentActivity() instanceof TrackingActivity) {
            // Unlike the MainActivity block, this one is an else-if chain, so at most one fragment
            // type is matched.
            Fragment curFragment = ((TrackingActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.frameLayout);

            // In TrackingActivity the back arrow is always shown, whichever fragment fills the
            // frame.
            backArrow.setVisibility(View.VISIBLE);

            if (curFragment instanceof TrackingFragment) {
                // The tracking screen gets a transparent toolbar background.
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                if (device != null) {
                    // If the device is null, the title view keeps the text it already had.
                    title.setText(device.getName());
                }

            } else if (curFragment instanceof HistoryTabFragment) {
                if (device != null) {
                    title.setText(device.getName());
                }
                // History, Analytics and Reports all show the date-selection row.
                linearDateSelect.setVisibility(View.VISIBLE);

            } else if (curFragment instanceof AnalyticsFragment) {
                if (device != null) {
                    title.setText(device.getName());
                }
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText("Analytics");
                linearDateSelect.setVisibility(View.VISIBLE);

            } else if (curFragment instanceof ReportsFragment) {
                if (device != null) {
                    title.setText(device.getName());
                }
                linearDateSelect.setVisibility(View.VISIBLE);

            } else if (curFragment instanceof ServiceListFragment) {
                title.setText("Services");
            } else if (curFragment instanceof DeviceEditFragment) {
                title.setText("Edit Device");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the context for the casts and lookups in onViewCreated.
        mContext = context;
    }

    //the method that takes care of fetching the status bar height
    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when there is no such resource, and in that case the height
        // stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Does nothing if there is no dialog or it is already hidden; the reference is kept in that
     * case.
     */
    protected void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * A showing dialog is closed first, so repeated calls leave one dialog on screen. The new
     * dialog spins without end and can be cancelled with back.
     */
    protected void showProgress(Context ctx, String message) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            dismissProgress();
        }
        mProgressDialog = new ProgressDialog(ctx);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void log(String message) {
        // The app name is the log tag; the "" prefix makes a null message log as "null".
        Log.d("" + getString(R.string.app_name), "" + message);
    }



}
