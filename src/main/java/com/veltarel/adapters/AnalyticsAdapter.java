/*
 * RecyclerView adapter that gives each report one row holding a title, a line chart and a bar
 * chart, and plots a daily metric from the shared analytics list in one of the two charts.
 * onBindViewHolder picks the metric and chart type by the report's title, builds date labels and
 * entries indexed by analytics position, and hands them to updateViewLineChart or
 * updateViewBarChart. Those methods draw only when labels and entries are equally long and
 * non-empty. They then style the chart, map x values to labels and apply the row's theme color.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.R;
import com.veltarel.model.Analytics;
import com.veltarel.model.Report;
import com.veltarel.util.Util;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsAdapter extends RecyclerView.Adapter<AnalyticsAdapter.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;
    /**
     * Reports decide the rows. The analytics list, one entry per day, is shared by every row, and
     * each report reads only its matching field.
     */
    private List<Report> reports = new ArrayList<>();
    private List<Analytics> analytics = new ArrayList<>();
    private Context ctx;

    Typeface mRegular;
    Typeface mSemiBold;

    public AnalyticsAdapter(Context ctx, List<Report> reports, List<Analytics> analytics){
        this.ctx = ctx;
        this.reports = reports;
        this.analytics = analytics;
        // Both fonts are loaded once here and reused for every chart; createFromAsset throws if an
        // asset path is not found.
        mRegular = Typeface.createFromAsset(ctx.getAssets(), "fonts/Muli-Regular.ttf");
        mSemiBold = Typeface.createFromAsset(ctx.getAssets(), "fonts/Muli-SemiBold.ttf");
    }

    /**
     * Every row holds both charts, and binding decides which one is visible.
     */
    public class ViewHolder extends  RecyclerView.ViewHolder{
        TextView title;
        LineChart lineChart;
        BarChart barChart;
        public ViewHolder (View itemView){
            super(itemView);

            title = itemView.findViewById(R.id.txt_title);
            lineChart = itemView.findViewById(R.id.line_chart);
            barChart = itemView.findViewById(R.id.bar_chart);

        }
    }
    @Override
    public AnalyticsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout, so viewType is ignored.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.analytics_list_view, parent, false);
        return new AnalyticsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnalyticsAdapter.ViewHolder holder,  int position) {
        Report report = reports.get(position);
        holder.title.setText(report.getTitle());
        // Both charts are hidden first so a recycled holder does not keep showing the chart of the
        // report it last displayed. A title that matches no branch below leaves only the title
        // visible.
        holder.lineChart.setVisibility(View.GONE);
        holder.barChart.setVisibility(View.GONE);
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<BarEntry> bar_entries = new ArrayList<>();

        // Titles are matched ignoring case, so "Distance Travelled" and "distance travelled" pick
        // the same branch.
        if(report.title.equalsIgnoreCase("distance travelled")){
            // Index i is the x value and, while every row has its date, the label index too. A chart
            // is drawn only if labels and entries end with the same count, so a row missing only its
            // date or only its value leaves that chart empty.
            for(int i =0; i < analytics.size(); i++) {
                if(analytics.get(i).getDate()!= null) {
                    labels.add(Util.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                }
                if(analytics.get(i).getDistance_travelled()!= null) {
                     // Values arrive as strings, and Float.parseFloat throws NumberFormatException
                     // for a non-numeric one, which propagates out of the bind. BarEntry is an
                     // Entry, so it fits the line chart's list.
                     entries.add(new BarEntry(i, Float.parseFloat(analytics.get(i).getDistance_travelled())));
                }
            }

            holder.lineChart.setVisibility(View.VISIBLE);
           updateViewLineChart(holder.lineChart,labels,entries, R.color.material_orange_300, R.drawable.gradient_fade_orange);
        }else if(report.title.equalsIgnoreCase("stoppage time")){
            for(int i =0; i < analytics.size(); i++) {
                if(analytics.get(i).getDate()!= null) {
                    labels.add(Util.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                }
                if(analytics.get(i).getStoppage_time()!= null) {
                    // Each point carries the star drawable as its chart icon.
                    entries.add(new Entry(i, Float.parseFloat(analytics.get(i).getStoppage_time()),ctx.getResources().getDrawable(R.drawable.star)));

                }
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            updateViewLineChart(holder.lineChart,labels,entries, R.color.material_yellow_500, R.drawable.gradient_fade_yellow);
        }else if(report.title.equalsIgnoreCase("idle time")){
            for(int i =0; i < analytics.size(); i++) {
                if(analytics.get(i).getDate()!= null) {
                    labels.add(Util.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                }
                if(analytics.get(i).getIdle_time()!= null) {

                    // The bar chart needs BarEntry values, so idle time fills the separate
                    // bar_entries list.
                    bar_entries.add(new BarEntry(i, Float.parseFloat(analytics.get(i).getIdle_time())));
                }
            }
            holder.barChart.setVisibility(View.VISIBLE);
            // Bar rows pass no fill drawable; updateViewBarChart colors the bars with the theme
            // color alone.
            updateViewBarChart(holder.barChart,labels,bar_entries, R.color.material_blue_400);
        }else if(report.title.equalsIgnoreCase("moving time")){
            for(int i =0; i < analytics.size(); i++) {
                if(analytics.get(i).getDate()!= null) {
                    labels.add(Util.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                }
                if(analytics.get(i).getMoving_time()!= null) {
                    entries.add(new Entry(i, Float.parseFloat(analytics.get(i).getMoving_time()),ctx.getResources().getDrawable(R.drawable.star)));

                }
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            updateViewLineChart(holder.lineChart,labels,entries, R.color.material_teal_500, R.drawable.gradient_fade_teal);
        }else if(report.title.equalsIgnoreCase("max speed")){
            for(int i =0; i < analytics.size(); i++) {
                if(analytics.get(i).getDate()!= null) {
                    labels.add(Util.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                }
                if(analytics.get(i).getMax_speed()!= null) {
                    entries.add(new Entry(i, Float.parseFloat(analytics.get(i).getMax_speed()),ctx.getResources().getDrawable(R.drawable.star)));

                }
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            updateViewLineChart(holder.lineChart,labels,entries, R.color.material_teal_300, R.drawable.gradient_fade_teal1);
        }else if(report.title.equalsIgnoreCase("avg speed")){
            for(int i =0; i < analytics.size(); i++) {
                if(analytics.get(i).getDate()!= null) {
                    labels.add(Util.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                }
                if(analytics.get(i).getAvg_speed()!= null) {
                    entries.add(new Entry(i, Float.parseFloat(analytics.get(i).getAvg_speed()),ctx.getResources().getDrawable(R.drawable.star)));

                }
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            updateViewLineChart(holder.lineChart,labels,entries, R.color.material_green_500, R.drawable.gradient_fade_green);
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows reports, not the analytics days.
        return reports.size();
    }

    public void updateViewBarChart(BarChart barChart, final ArrayList<String> labels, ArrayList<BarEntry> entries, final int theme_color){
        // With 7 dated days but only 6 values the counts differ, so nothing on the chart is set
        // and it is left as it was.
        if(labels.size() > 0 && entries.size() > 0 && labels.size() == entries.size()) {
            barChart.getDescription().setEnabled(false);
            barChart.setGridBackgroundColor(ctx.getResources().getColor(R.color.colorWhite));
            barChart.setDrawGridBackground(false);
            barChart.setDrawBorders(false);
            barChart.getAxisLeft().setDrawGridLines(false);
            barChart.getXAxis().setDrawGridLines(false);
            barChart.getLegend().setEnabled(false);
            // Values animate in along Y over 2500 ms on every bind that passes the guard.
            barChart.animateY(2500);
            // Negative left, right and bottom offsets pull the plot outward toward the view edges.
            barChart.setExtraOffsets(-10f, 0f, -10f, -10f);

            // Set xAxis
            XAxis xAxis = barChart.getXAxis();
            xAxis.setTypeface(mSemiBold);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(false);
            // The axis starts at 0 to match the index i used as x, and granularity 1 keeps one
            // label per whole index.
            xAxis.setAxisMinimum(0f);
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The cast truncates before the modulo, so with 7 labels an x of 8.0 maps to
                    // label 1 instead of overrunning the list.
                    return labels.get((int) value % labels.size());
                }
            });

            // set Y Axis
            YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setEnabled(false);
            leftAxis.setDrawZeroLine(false);
            // Bars start from zero. The line chart sets no such minimum, so its axis range follows
            // the data.
            leftAxis.setAxisMinValue(0f);

            YAxis rightAxis = barChart.getAxisRight();
            rightAxis.setEnabled(false);

            Legend l = barChart.getLegend();
            l.setForm(Legend.LegendForm.LINE);

            Paint paint = barChart.getRenderer().getPaintRender();
            // Height is read at bind time and is 0 before the chart is laid out. With the same
            // color at both ends, the gradient is a solid fill.
            int height = barChart.getHeight();
            LinearGradient linGrad = new LinearGradient(0, 0, 0, height,
                    ctx.getResources().getColor(theme_color),
                    ctx.getResources().getColor(theme_color),
                    Shader.TileMode.REPEAT);
            paint.setShader(linGrad);

            ArrayList<BarEntry> values = new ArrayList<>();
            ArrayList<String> xAxisLabel = new ArrayList<>();
            // Entries are copied into a new list, which becomes the data set's values.
            values.addAll(entries);

            xAxisLabel.addAll(labels);

            BarDataSet set1;

            // The data set label stays out of sight because the legend was disabled above.
            set1 = new BarDataSet(values, "DataSet 1");

            set1.setColor(ctx.getResources().getColor(theme_color));
            set1.setValueTypeface(mRegular);
            set1.setValueTextSize(9f);
            set1.setFormLineWidth(1f);
            set1.setFormSize(15.f);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setValueTypeface(mRegular);
            // Each bar takes 0.4 of its one-unit x step, leaving a gap between neighbouring days.
            data.setBarWidth(0.4f);
            // A pivot at the top-left corner sets the origin for any view scaling or rotation.
            barChart.setPivotX(0);
            barChart.setPivotY(0);
            barChart.setData(data);
        }
    }

    /**
     * Line counterpart of updateViewBarChart under the same guard. It also draws each point as a
     * hollow circle and fills the area under the line with draw_drawable.
     */
    public void updateViewLineChart(LineChart lineChart, final ArrayList<String> labels, ArrayList<Entry> entries, final int theme_color, final int draw_drawable){
        if(labels.size() > 0 && entries.size() > 0 && labels.size() == entries.size()) {
            lineChart.getDescription().setEnabled(false);
            lineChart.setGridBackgroundColor(ctx.getResources().getColor(R.color.colorWhite));
            lineChart.setDrawGridBackground(false);
            lineChart.setDrawBorders(false);
            lineChart.getAxisLeft().setDrawGridLines(false);
            lineChart.getXAxis().setDrawGridLines(false);
            lineChart.getLegend().setEnabled(false);
            lineChart.animateY(2500);
            lineChart.setExtraOffsets(-10f, 0f, -10f, -10f);

            // Set xAxis
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setTypeface(mSemiBold);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(false);
            xAxis.setAxisMinimum(0f);
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Same wrap-around lookup as the bar chart: the truncated x modulo the label
                    // count picks the label.
                    return labels.get((int) value % labels.size());
                }
            });

            // set Y Axis
            YAxis leftAxis = lineChart.getAxisLeft();
            leftAxis.setEnabled(false);
            leftAxis.setDrawZeroLine(false);

            YAxis rightAxis = lineChart.getAxisRight();
            rightAxis.setEnabled(false);

            Legend l = lineChart.getLegend();
            l.setForm(Legend.LegendForm.LINE);

            Paint paint = lineChart.getRenderer().getPaintRender();
            // As for bars, height is 0 before layout, and equal end colors make the shader a solid
            // color.
            int height = lineChart.getHeight();
            LinearGradient linGrad = new LinearGradient(0, 0, 0, height,
                    ctx.getResources().getColor(theme_color),
                    ctx.getResources().getColor(theme_color),
                    Shader.TileMode.REPEAT);
            paint.setShader(linGrad);

            ArrayList<Entry> values = new ArrayList<>();
            ArrayList<String> xAxisLabel = new ArrayList<>();
            values.addAll(entries);

            xAxisLabel.addAll(labels);
            LineDataSet set1;

            set1 = new LineDataSet(values, "DataSet 1");

            set1.setColor(ctx.getResources().getColor(theme_color));
            set1.setCircleColor(ctx.getResources().getColor(theme_color));
            set1.setLineWidth(1f);
            set1.setValueTypeface(mRegular);
            set1.setCircleRadius(3f);
            set1.setDrawCircleHole(true);
            set1.setValueTextSize(9f);
            // Filling is turned on here; the branch below chooses what it is filled with.
            set1.setDrawFilled(true);
            set1.setFormLineWidth(1f);
            set1.setFormSize(15.f);

            // Below API 18 the theme drawable is replaced by a plain blue fill color.
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // fill drawable only supported on api level 18 and above
                set1.setFillDrawable(ContextCompat.getDrawable(ctx, draw_drawable));
            } else {
                set1.setFillColor(Color.BLUE);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            LineData data = new LineData(dataSets);
            lineChart.setData(data);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id stays tied to a report only while the report list keeps its
        // order.
        return position;
    }

}
