/*
 * Shows one vehicle's travel history for a chosen date range in two swipeable tabs, a list and a
 * summary, both fed from a single server request. onCreateView reads the device from the host
 * activity's intent, builds the tabs through setupTab, sets the range to today and calls
 * getHistory; later ranges come from the date dialog. A successful response goes to refreshData,
 * which pushes it into each tab fragment held in the static mFragmentList, a list shared by every
 * instance of this class and every ViewPagerAdapter.
 */
package com.veltarel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.veltarel.util.dialog.DialogDateSelection;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HistoryTabFragment extends BaseFragment implements TabLayout.BaseOnTabSelectedListener {
    TabLayout tabLayout;
    ViewPager viewPager;
    Context mContext;
    /**
     * Being static, this list is emptied and refilled by each setupTab call; refreshData walks it,
     * so it must be filled before a history response arrives.
     */
    private static List<Fragment> mFragmentList = new ArrayList<>();
    ViewPagerAdapter adapter;
    Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat dateFormat, serverDateFormat;
    LinearLayout linearDateSelect;
    TextView txt_toolbar_date;
    /**
     * The current range as yyyy-MM-dd strings; they seed the date dialog, so it reopens on the
     * last chosen range.
     */
    String history_from_date, history_to_date;
    Vehicle device;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_tab, container, false);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Requires the host activity's intent to carry a "device" extra; the same Vehicle goes to
        // both tabs, and its id is sent with every history request.
        device = getActivity().getIntent().getExtras().getParcelable("device");
        dateFormat = new SimpleDateFormat("MMM dd");

        linearDateSelect = view.findViewById(R.id.linearDateSelect);
        txt_toolbar_date = view.findViewById(R.id.txt_toolbar_date);
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        linearDateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts on the current range; selectDate stores the new range first,
                // so the next opening shows it, then reloads history and relabels the toolbar.
                new DialogDateSelection(mContext, history_from_date, history_to_date) {
                    @Override
                    protected void selectDate(String from, String to) {
                        history_from_date = from;
                        history_to_date = to;
                        getHistory(from, to);
                        txt_toolbar_date.setText(Util.formatDate(from,"yyyy-MM-dd","MMM dd")+" - "+Util.formatDate(to,"yyyy-MM-dd","MMM dd"));
                    }
                }.showDialog();
            }
        });
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(this);
        // The tabs are built before the first getHistory call so that refreshData finds both
        // fragments in mFragmentList when the response comes back.
        setupTab();
        // Both ends default to today's date, so the first request covers a single day.
        history_from_date = serverDateFormat.format(calendar.getTime());
        history_to_date = serverDateFormat.format(calendar.getTime());
        // Util.formatDate turns each yyyy-MM-dd string into MMM dd form, a month abbreviation and
        // a two-digit day, and the two are joined by " - ".
        txt_toolbar_date.setText(Util.formatDate(history_from_date,"yyyy-MM-dd","MMM dd")+" - "+Util.formatDate(history_to_date,"yyyy-MM-dd","MMM dd"));
        getHistory(history_from_date,history_to_date);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so this context is set by the time getHistory and the
        // dialog first use it.
        this.mContext = context;
    }

    /**
     * clear() empties the shared list, so any adapter already on the pager is told of the change
     * and its views are removed before the new adapter is set. Both tabs receive the same Bundle
     * holding the device.
     */
    public void setupTab() {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.clear();
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.removeAllViews();
        }
        Bundle historyBundle = new Bundle();
        historyBundle.putParcelable("device",device);
        HistoryFragment historyFragment = new HistoryFragment();
        historyFragment.setArguments(historyBundle);
        adapter.addFrag(historyFragment, "History");
        HistorySummaryFragment historySummaryFragment = new HistorySummaryFragment();
        historySummaryFragment.setArguments(historyBundle);
        adapter.addFrag(historySummaryFragment, "Summary");
        viewPager.setAdapter(adapter);
    }

    /**
     * Pages come from the static mFragmentList and titles from this instance's list; addFrag
     * appends to both, so page i and title i stay paired.
     */
    static class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        public void clear() {
            mFragmentList.clear();
            mFragmentTitleList.clear();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE marks every page as changed on notifyDataSetChanged, so the pager
            // drops and recreates all pages instead of keeping stale ones.
            return POSITION_NONE;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * The same response object goes to each tab; fragments of any other type are skipped.
     */
    public void refreshData(JsonObject response) {
        for (Fragment fragment : mFragmentList) {
            if (fragment instanceof HistoryFragment) {
                ((HistoryFragment) fragment).onRefresh(response);
            } else if (fragment instanceof HistorySummaryFragment) {
                ((HistorySummaryFragment) fragment).onRefresh(response);
            }
        }
    }

    public void getHistory(String from, String to) {
        // Day boundaries are appended so the range covers whole days: with from and to both equal
        // to a date D, the request spans "D 00:00:00" to "D 23:59:59".
        String date_from = from + " 00:00:00";
        String date_to = to + " 23:59:59";
        Util.showProgress(mContext, "Please wait...");
        AppService apiService = ServiceLoader.createService(AppService.class);
        String bearerToken = "Bearer " + Util.getApiKey(mContext);
        Call<JsonObject> call = apiService.getHistory(bearerToken, device.getId(), date_from, date_to, "0", Util.getAndriodId(mContext));
        call.enqueue(new DataCallback<JsonObject>(mContext, true, false) {
            @Override
            protected void failure(Throwable t) {
                Util.dismissProgress();
                t.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                // Shows the body's "message" when validateResponseKey accepts it, otherwise a
                // fixed notice.
                Util.dismissProgress();
                JsonObject jsonObject = response.body();
                if (jsonObject != null && !jsonObject.isJsonNull() && Util.validateResponseKey(jsonObject, "message")) {
                    Toast.makeText(mContext, jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "History not available", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void success(Response<JsonObject> response) {
                // A body with "route" is forwarded to the tabs; otherwise a server "message" or a
                // fixed notice is toasted, and the tabs keep their earlier data.
                Util.dismissProgress();
                JsonObject jsonObject = response.body();
                if (jsonObject != null && !jsonObject.isJsonNull() && Util.validateResponseKey(jsonObject, "route")) {
                    refreshData(jsonObject);
                } else if(jsonObject != null && !jsonObject.isJsonNull() && Util.validateResponseKey(jsonObject, "message")){
                    Toast.makeText(mContext, jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(mContext, "History not available", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }
}
