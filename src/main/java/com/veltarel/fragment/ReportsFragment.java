/*
 * Lists five fixed report types and opens the matching report screen when a row is tapped, passing
 * along the user's vehicles. onCreateView builds the rows and starts getDevices, whose
 * asynchronous response fills the devices field that every report intent carries. A row tapped
 * before that response has arrived sends devices as null.
 */
package com.veltarel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.activities.EventViewerActivity;
import com.veltarel.activities.FuelGraphActivity;
import com.veltarel.activities.GeneralReportActivity;
import com.veltarel.adapters.ReportAdapter;
import com.veltarel.model.Report;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

public class ReportsFragment extends BaseFragment {

    private ListView listView;
    private Context mContext;
    /**
     * Stays null until getDevices succeeds; a failed request leaves it unchanged.
     */
    Vehicle[] devices;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports, container, false);
        // Row order matters: onItemClick picks the target screen by position, so any reordering
        // here needs the same change there.
        Report[] report_data = new Report[]{
                new Report(R.string.fa_fa_techometer, Util.toCamelCase("overspeed")),
                new Report(R.string.fa_fa_arrows, Util.toCamelCase("stoppage")),
                new Report(R.string.fa_fa_bus, Util.capitalizeAllWords("trip summary")),
                new Report(R.string.fa_fa_line_chart, Util.capitalizeAllWords("fuel report")),
                new Report(R.string.fa_fa_general, Util.capitalizeAllWords("general report"))};
        listView = view.findViewById(R.id.list);
        ReportAdapter adapter = new
                ReportAdapter(mContext, R.layout.report_row_layout,report_data);
        listView = view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Report _report = (Report) parent.getAdapter().getItem(position);

                Intent mIntent = null;
                // Positions 0 to 2 (overspeed, stoppage, trip summary) share EventViewerActivity
                // and differ only by type, which is the row's title in lower case; positions 3 and
                // 4 use fixed type strings. Any other position leaves mIntent null, so nothing
                // starts.
                if(position == 0 || position == 1 || position == 2){
                    mIntent = new Intent(mContext, EventViewerActivity.class);
                    mIntent.putExtra("devices",devices);
                    mIntent.putExtra("type",_report.title.toString().toLowerCase());
                }else if(position == 3){
                    mIntent = new Intent(mContext, FuelGraphActivity.class);
                    mIntent.putExtra("devices",devices);
                    mIntent.putExtra("type","fuel");
                }else if(position == 4){
                    mIntent = new Intent(mContext, GeneralReportActivity.class);
                    mIntent.putExtra("devices",devices);
                    mIntent.putExtra("type","general");
                }

                if(mIntent != null){
                    startActivity(mIntent);
                }
            }
        });
        // Runs on every view creation, so each new view loads the vehicle list again.
        getDevices();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Shows a progress dialog and requests the device list with the bearer key and the fixed
     * arguments "1" and 0. Every callback path dismisses the dialog, and only a response that
     * passes validateResponseStatus and contains "devices" is turned into Vehicle[] through
     * Util.json and Util.convert and stored.
     */
    public void getDevices() {
        showProgress(mContext, "Please wait...");
        AppService apiService = ServiceLoader.createService(AppService.class);
        String bearerToken = "Bearer " + Util.getApiKey(mContext);
        Call<JsonObject> call = apiService.getDevices(bearerToken, "1", 0);
        call.enqueue(new DataCallback<JsonObject>(mContext, true, false) {
            @Override
            protected void failure(Throwable t) {
                dismissProgress();
                t.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                dismissProgress();
            }

            @Override
            protected void success(Response<JsonObject> response) {
                dismissProgress();
                JsonObject jsonObject = response.body();
                if (Util.validateResponseStatus(jsonObject, mContext) && Util.validateResponseKey(jsonObject, "devices")) {
                    JsonArray devicesArray = jsonObject.get("devices").getAsJsonArray();
                    devices = Util.convert(Util.json(devicesArray), Vehicle[].class);
                }
            }

        });
    }
}
