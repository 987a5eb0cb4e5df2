/*
 * Shows daily analytics for one vehicle, which comes from the launching activity's "device" extra,
 * for a date the user picks. history_date holds the chosen day in yyyy-MM-dd form and is the value
 * passed to getList. It starts as today and is changed through the DatePickerDialog, which also
 * updates the toolbar label in MMM dd form. On a valid response, getList gives a new
 * AnalyticsAdapter the fixed report rows together with the returned analytics array.
 */
package com.veltarel.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapters.AnalyticsAdapter;
import com.veltarel.model.Analytics;
import com.veltarel.model.Report;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

public class AnalyticsFragment extends BaseFragment {

    /**
     * Set in onAttach before onCreateView, where it builds the dialog and layout managers and is
     * used for each request.
     */
    Context mContext;
    Vehicle device;
    Report[] report;
    Analytics[] analytics;
    RecyclerView recyclerView;
    /**
     * Created with the fragment. onCreateView moves it to the start of its day, and it only seeds
     * the first label, the first history_date and the dialog's first selection.
     */
    Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat dateFormat;
    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat serverDateFormat;
    LinearLayout linearDateSelect;
    TextView txt_toolbar_date;
    String history_date;

    @Override
    public void onCreate(@Nullable Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        // Requires the host activity's intent to carry a Parcelable under "device"; getList reads
        // its id for every request.
        device = getActivity().getIntent().getExtras().getParcelable("device");

        // Six fixed row labels, built once per fragment and passed unchanged to each new adapter.
        // Each label goes through capitalizeAllWords or toCamelCase, and all rows use the number
        // 1.
        report = new Report[]{
                new Report(1, Util.capitalizeAllWords("moving time")),
                new Report(1, Util.toCamelCase("distance travelled")),
                new Report(1, Util.capitalizeAllWords("max speed")),
                new Report(1, Util.capitalizeAllWords("avg speed")),
                new Report(1, Util.toCamelCase("idle time")),
                new Report(1, Util.capitalizeAllWords("stoppage time"))
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_analytics, container, false);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Both formats use the default locale: dateFormat is for the on-screen label, and
        // serverDateFormat is for requests and for reading history_date back.
        dateFormat = new SimpleDateFormat("MMM dd");

        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        linearDateSelect = v.findViewById(R.id.linearDateSelect);
        txt_toolbar_date = v.findViewById(R.id.txt_toolbar_date);
        txt_toolbar_date.setText(dateFormat.format(calendar.getTime()));
        history_date = serverDateFormat.format(calendar.getTime());

        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            // DatePicker months are 0-based, like Calendar.set, so the month is passed through
            // unchanged. Every pick updates the label and history_date and reloads the list.
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar cl = Calendar.getInstance();
                // set(year, month, day) keeps the current time of day from getInstance, but only
                // the date part reaches either format.
                cl.set(year, month, day);
                txt_toolbar_date.setText(dateFormat.format(cl.getTime()));
                history_date = serverDateFormat.format(cl.getTime());
                getList(history_date);
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        linearDateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Calendar cl = Calendar.getInstance();
                    // Reopens the dialog at the last chosen date by parsing history_date; if
                    // parsing fails, the error is only logged and the dialog is not shown.
                    cl.setTime(serverDateFormat.parse(history_date));
                    datePickerDialog.updateDate(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.setTitle("");
                    datePickerDialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView = v.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager1);
        // The first load runs when the view is built, for today's date.
        getList(history_date);
        return v;
    }


    public void getList(String date) {
        AppService deviceService = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = deviceService.getDeviceAnalytics("Bearer " + Util.getApiKey(mContext), device.getId(), date);
        call.enqueue(new DataCallback<JsonObject>(mContext, true, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject jsonObject = response.body();

                if (Util.validateResponseStatus(jsonObject, mContext) &&
                        Util.validateResponseKey(jsonObject, "analytics")) {
                    JsonArray analyticsArray = jsonObject.get("analytics").getAsJsonArray();
                    // Each successful response replaces both the analytics array and the list's
                    // adapter, so the rows shown always belong to the latest response.
                    analytics = Util.convert(Util.json(analyticsArray), Analytics[].class);
                    // create a new recycler adapter
                    AnalyticsAdapter analyticsAdapter = new AnalyticsAdapter(mContext, Arrays.asList(report), Arrays.asList(analytics));

                    // set the adapter object to the Recyclerview
                    recyclerView.setAdapter(analyticsAdapter);
                }
            }

            // On either kind of failure, the list keeps whatever rows the previous adapter showed,
            // if any.
            @Override
            protected void failure(Throwable t) {
                t.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}
