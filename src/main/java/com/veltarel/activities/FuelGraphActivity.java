/*
 * Shows a vehicle's fuel sensor readings over a chosen date range as a zoomable Highcharts area
 * chart. onCreate builds the fixed chart options once, reads the vehicle array from the intent
 * extras and selects the first vehicle. onResume then requests the report for the stored range.
 * Choosing a range in DialogDateSelection or a vehicle in the dropdown popup calls getFuelReport
 * again. That method stores the range and, on success, either passes the point array to
 * updateLineChart or swaps the chart layout for the not-found view. The options object lives in a
 * field so each report only replaces its series.
 */
package com.veltarel.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapters.DeviceListAdapter;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.veltarel.util.dialog.DialogDateSelection;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.highsoft.highcharts.common.HIColor;
import com.highsoft.highcharts.common.HIGradient;
import com.highsoft.highcharts.common.HIStop;
import com.highsoft.highcharts.common.hichartsclasses.HIArea;
import com.highsoft.highcharts.common.hichartsclasses.HIChart;
import com.highsoft.highcharts.common.hichartsclasses.HICredits;
import com.highsoft.highcharts.common.hichartsclasses.HIExporting;
import com.highsoft.highcharts.common.hichartsclasses.HIHover;
import com.highsoft.highcharts.common.hichartsclasses.HILegend;
import com.highsoft.highcharts.common.hichartsclasses.HIMarker;
import com.highsoft.highcharts.common.hichartsclasses.HIOptions;
import com.highsoft.highcharts.common.hichartsclasses.HIPlotOptions;
import com.highsoft.highcharts.common.hichartsclasses.HISeries;
import com.highsoft.highcharts.common.hichartsclasses.HIStates;
import com.highsoft.highcharts.common.hichartsclasses.HISubtitle;
import com.highsoft.highcharts.common.hichartsclasses.HITitle;
import com.highsoft.highcharts.common.hichartsclasses.HIXAxis;
import com.highsoft.highcharts.common.hichartsclasses.HIYAxis;
import com.highsoft.highcharts.core.HIChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;

import retrofit2.Call;
import retrofit2.Response;

public class FuelGraphActivity extends BaseActivity {

    /**
     * options is built once in onCreate and reused by updateLineChart, which swaps only its series
     * before reloading chartView.
     */
    HIChartView chartView;
    HIOptions options;
    /**
     * Cleared to midnight in onCreate and used only to produce today's date for the starting
     * range.
     */
    Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat serverDateFormat;
    Vehicle[] devices;
    PopupWindow popupWindowDevice;
    LinearLayout linearLayoutForDropdown, linearDateSelect, linearNotFound;
    RelativeLayout fuelLayout;
    TextView txt_vehicle_name, txt_toolbar_date;
    String type = "";
    /**
     * The current range as yyyy-MM-dd strings. getFuelReport overwrites both on every call, so
     * onResume and the vehicle dropdown reuse the last range requested.
     */
    String from_history_date;
    String to_history_date;
    String history_date;
    /**
     * Stays null unless onCreate finds at least one vehicle; getFuelReport does nothing while it
     * is null.
     */
    Vehicle selectedDevice;
    ImageView imgRotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_graph);

        fuelLayout = findViewById(R.id.fuelLayout);
        linearNotFound = findViewById(R.id.linearNotFound);

        imgRotation = findViewById(R.id.imgScreenRotation);
        imgRotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected flag starts false, so the first tap requests portrait and marks the
                // button selected. The next tap requests landscape and clears the flag, and taps
                // alternate from then on.
                if (view.isSelected()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                view.setSelected(!view.isSelected());
            }
        });

        chartView = findViewById(R.id.hc);
        options = new HIOptions();
        HIChart chart = new HIChart();
        // Zooming works along the x axis only, which is what the subtitle's drag hint refers to.
        chart.setZoomType("x");  /* Enable zooming */
        options.setChart(chart);

        HIExporting exporting = new HIExporting();
        exporting.setEnabled(false);
        options.setExporting(exporting);

        HICredits credits = new HICredits();
        credits.setEnabled(false);
        options.setCredits(credits);

        HITitle title = new HITitle();
        title.setText("Fuel Graph");
        options.setTitle(title);

        HISubtitle subtitle = new HISubtitle();
        subtitle.setText("Click and drag in the plot area to zoom in");
        options.setSubtitle(subtitle);

        final HIXAxis xaxis = new HIXAxis();
        // A datetime axis makes Highcharts read each point's x value as a millisecond timestamp.
        xaxis.setType("datetime");
        options.setXAxis(new ArrayList<HIXAxis>(Collections.singletonList(xaxis)));

        final HIYAxis yaxis = new HIYAxis();
        yaxis.setTitle(new HITitle());
        yaxis.getTitle().setText("Sensor Value");
        // Double-brace initialisation creates an anonymous ArrayList subclass holding the single y
        // axis; it behaves as a one-element list.
        options.setYAxis(new ArrayList<HIYAxis>() {{
            add(yaxis);
        }});

        HILegend legend = new HILegend();
        legend.setEnabled(false);
        options.setLegend(legend);

        HIPlotOptions plotOptions = new HIPlotOptions();
        plotOptions.setArea(new HIArea());

        // The area fill fades from opaque blue at stop 0 to the same blue at alpha 0 at stop 1.
        LinkedList<HIStop> stops = new LinkedList<HIStop>();
        stops.add(new HIStop(0f, HIColor.initWithRGB(47, 126, 216)));
        stops.add(new HIStop(1f, HIColor.initWithRGBA(47, 126, 216, 0)));

        plotOptions.getArea().setFillColor(HIColor.initWithLinearGradient(new HIGradient(), stops));
        plotOptions.getArea().setMarker(new HIMarker());
        // Markers use radius 2 and the line is 1 pixel wide. The hover state is also set to width
        // 1, so hovering does not widen the line.
        plotOptions.getArea().getMarker().setRadius(2);
        plotOptions.getArea().setLineWidth(1);

        HIStates states = new HIStates();
        states.setHover(new HIHover());
        states.getHover().setLineWidth(1);
        plotOptions.getArea().setStates(states);

        options.setPlotOptions(plotOptions);
        // The options are applied here with no series; the first series arrives through
        // updateLineChart.
        chartView.setOptions(options);

        // Only hour, minute and second are cleared. Milliseconds remain, but the yyyy-MM-dd format
        // below ignores them.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        dateFormat = new SimpleDateFormat("MMM dd");
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        type = getIntent().getStringExtra("type");
        // getExtras() is dereferenced directly, so the starting intent must carry extras
        // containing a devices array.
        devices = Vehicle.toObjects(getIntent().getExtras().getParcelableArray("devices"));
        // The popup is built after devices is read, because its adapter receives the array when it
        // is constructed.
        popupWindowDevice = popupWindowDevice();
        txt_vehicle_name = findViewById(R.id.txt_vehicle_name);
        linearDateSelect = findViewById(R.id.linearDateSelect);
        linearDateSelect = findViewById(R.id.linearDateSelect);
        txt_toolbar_date = findViewById(R.id.txt_toolbar_date);

        // Both ends start as today, so the first request covers one whole day.
        from_history_date = serverDateFormat.format(calendar.getTime());
        to_history_date = serverDateFormat.format(calendar.getTime());
        // The toolbar label shows the range converted from yyyy-MM-dd to MMM dd through
        // Util.formatDate.
        txt_toolbar_date.setText(Util.formatDate(from_history_date, "yyyy-MM-dd", "MMM dd") + " - " + Util.formatDate(to_history_date, "yyyy-MM-dd", "MMM dd"));

        linearDateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the current range. Its selectDate callback relabels the
                // toolbar and refetches, and getFuelReport itself stores the new range in the
                // fields.
                DialogDateSelection dialogDateSelection = new DialogDateSelection(FuelGraphActivity.this, from_history_date, to_history_date) {
                    @Override
                    protected void selectDate(String from, String to) {
                        txt_toolbar_date.setText(Util.formatDate(from, "yyyy-MM-dd", "MMM dd") + " - " + Util.formatDate(to, "yyyy-MM-dd", "MMM dd"));
                        getFuelReport(from, to);
                    }
                };
                dialogDateSelection.showDialog();
            }
        });


        linearLayoutForDropdown = findViewById(R.id.linearLayoutForDropdown);
        linearLayoutForDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup appears under the tapped layout, shifted 5 pixels to the left.
                popupWindowDevice.showAsDropDown(view, -5, 0);
            }
        });

        // With a missing or empty array, selectedDevice stays null, every report request returns
        // early, and the chart stays empty.
        if (devices != null && devices.length > 0) {
            txt_vehicle_name.setText(devices[0].getName());
            selectedDevice = devices[0];
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate and again whenever the activity returns to the foreground, so
        // the chart is refetched for the stored range each time.
        getFuelReport(from_history_date, to_history_date);
    }

    /**
     * Requests fuel readings for selectedDevice from from_date at 00:00:00 through to_date at
     * 23:59:59, so a range with the same date at both ends spans that full day. It returns early
     * with no vehicle; otherwise it stores the range, shows progress and enqueues the call. Each
     * callback path dismisses the progress indicator first.
     */
    public void getFuelReport(String from_date, String to_date) {

        if (selectedDevice == null) {
            return;
        }

        showProgress("Please wait....");
        // The range is stored before the request, so later refetches on resume or vehicle change
        // reuse it even if this call fails.
        from_history_date = from_date;
        to_history_date = to_date;

        AppService appService = ServiceLoader.createService(AppService.class);
        // The key from Util.getApiKey is sent as a bearer token.
        Call<JsonObject> call = appService.getFuelReport("Bearer " + Util.getApiKey(this),
                selectedDevice.getId(),
                from_date + " 00:00:00",
                to_date + " 23:59:59");

        call.enqueue(new DataCallback<JsonObject>(this, true, false) {
            @Override
            protected void failure(Throwable t) {
                dismissProgress();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                dismissProgress();
            }

            @Override
            protected void success(Response<JsonObject> response) {
                dismissProgress();
                JsonObject responseJson = response.body();
                String value = responseJson.toString();
                // Only a response that carries a data key is charted; anything else shows the
                // not-found view instead of the chart.
                if (Util.validateResponseKey(responseJson, "data")) {
                    JsonArray jsonArray = responseJson.get("data").getAsJsonArray();
                    Number[][] sensorValue;
                    // The data array is round-tripped through JSON into Number[][], one inner
                    // array per point.
                    sensorValue = Util.convert(Util.json(jsonArray), Number[][].class);
                    // An empty array is handled like missing data and also shows the not-found
                    // view.
                    if (sensorValue != null && sensorValue.length > 0) {
                        fuelLayout.setVisibility(View.VISIBLE);
                        linearNotFound.setVisibility(View.GONE);
                        updateLineChart(sensorValue);
                    } else {
                        fuelLayout.setVisibility(View.GONE);
                        linearNotFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    fuelLayout.setVisibility(View.GONE);
                    linearNotFound.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public PopupWindow popupWindowDevice() {

        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);
        final ListView listViewVehicle = new ListView(FuelGraphActivity.this);
        listViewVehicle.setDivider(null);
        listViewVehicle.setAdapter(new DeviceListAdapter(this, devices));
        listViewVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because the list view was created with this activity as its
                // context.
                FuelGraphActivity activity = ((FuelGraphActivity) view.getContext());
                final Animation anim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                // A 10 ms fade-in gives brief tap feedback before the popup closes.
                anim.setDuration(10);
                view.startAnimation(anim);
                activity.popupWindowDevice.dismiss();
                // position indexes devices directly because the adapter was built from the same
                // array.
                selectedDevice = devices[position];
                txt_vehicle_name.setText(devices[position].getName());
                // Refetches for the new vehicle over the range last stored by getFuelReport.
                getFuelReport(from_history_date, to_history_date);
            }
        });

        // set the list view as pop up window content
        popupWindow.setFocusable(true);
        // The popup is full width, and its height fits the list.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listViewVehicle);

        // Because the popup is focusable and has a background drawable, touching outside it
        // dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        return popupWindow;
    }

    /**
     * Replaces the chart's only series with a new area series built from sensorValue, then
     * reapplies the options and reloads the view. Each inner array becomes one point, so a pair
     * [t, v] plots at x = t on the datetime axis and y = v. Earlier series are dropped rather than
     * added to, so switching vehicle or range never stacks lines.
     */
    public void updateLineChart(Number[][] sensorValue) {
        HIArea area = new HIArea();
        area.setName("Sensor Value");
        area.setData(new ArrayList<Object>(Arrays.asList(
                sensorValue
        )));
        options.setSeries(new ArrayList<HISeries>(Collections.singletonList(area)));
        chartView.setOptions(options);
        chartView.reload();

    }

}
