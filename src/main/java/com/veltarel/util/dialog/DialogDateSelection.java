/*
 * Lets the user pick a date range and hands it to selectDate as two "yyyy-MM-dd" strings.
 * showDialog offers Today, Yesterday and Custom, and the first two report a single day as both
 * start and end. Custom chains two date pickers: the from picker opens on mFromDate, and choosing
 * a day opens the to picker on mToDate, whose choice completes the range. mFromDate and mToDate
 * carry the last chosen range between these steps and must stay parseable in that same format.
 */
package com.veltarel.util.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.veltarel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DialogDateSelection implements View.OnClickListener{
    private Context mContext;
    private Dialog mDialog;
    private DialogDateSelection dialogDateSelection;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    Calendar calendar;

    SimpleDateFormat date_format;
    private TextView txt_custom, txt_yesterday, txt_today;
    private String mFromDate;
    private String mToDate;


    /**
     * from_date and to_date seed the pickers and must match the pattern below; otherwise the
     * ParseException is only printed and the picker is not shown.
     */
    public DialogDateSelection(Context mContext,String from_date,String to_date) {
        this.mContext = mContext;
        calendar = Calendar.getInstance();
        mFromDate = from_date;
        mToDate = to_date;
        date_format = new SimpleDateFormat("yyyy-MM-dd");
        // Both pickers start on today's date and are moved to the stored dates just before being
        // shown.
        fromDatePickerDialog = new DatePickerDialog(this.mContext, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newCal = Calendar.getInstance();
                newCal.set(year, monthOfYear, dayOfMonth);
                // The from date is stored before mToDate is parsed, so it is kept even if that
                // parse fails and the to picker never opens.
                mFromDate = date_format.format(newCal.getTime());
                try {
                    Calendar to_date = Calendar.getInstance();
                    to_date.setTime(date_format.parse(mToDate));
                    toDatePickerDialog.updateDate(to_date.get(Calendar.YEAR),
                            to_date.get(Calendar.MONTH),
                            to_date.get(Calendar.DAY_OF_MONTH));
                    toDatePickerDialog.setTitle("To Date");
                    toDatePickerDialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        fromDatePickerDialog.setTitle("From Date");
        toDatePickerDialog = new DatePickerDialog(this.mContext, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newCal = Calendar.getInstance();
                newCal.set(year, monthOfYear, dayOfMonth);
                mToDate = date_format.format(newCal.getTime());
                // A custom range is reported only here. mDialog is also closed; it already exists,
                // because the pickers can be reached only from its Custom option.
                selectDate(mFromDate,mToDate);
                mDialog.dismiss();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog.setTitle("To Date");
    }


    public void showDialog(){
        if(mDialog == null){
            mDialog = new Dialog(mContext);
        }

        mDialog.setContentView(R.layout.dialog_date_selection);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.show();
        mDialog.getWindow().setAttributes(lp);
        txt_today = mDialog.findViewById(R.id.txt_today);
        txt_today.setOnClickListener(this);
        txt_yesterday = mDialog.findViewById(R.id.txt_yesterday);
        txt_yesterday.setOnClickListener(this);
        txt_custom = mDialog.findViewById(R.id.txt_custom);
        txt_custom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Calendar cal;
        switch (v.getId()){
            case R.id.txt_today:
                cal = Calendar.getInstance();
                // Clearing the time fields leaves the result unchanged, since the format prints
                // only the day.
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);

                selectDate(date_format.format(cal.getTime()),date_format.format(cal.getTime()));
                mDialog.dismiss();

                break;
            case R.id.txt_yesterday:
                cal = Calendar.getInstance();
                // add rolls over month and year ends, so on the first of a month this gives the
                // last day of the month before.
                cal.add(Calendar.DATE, -1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);

                selectDate(date_format.format(cal.getTime()),date_format.format(cal.getTime()));
                mDialog.dismiss();
                break;

            case R.id.txt_custom:
                try {
                    Calendar from_date = Calendar.getInstance();
                    // Because the picker is preset from mFromDate, choosing Custom again reopens
                    // it on the start chosen last time.
                    from_date.setTime(date_format.parse(mFromDate));
                    fromDatePickerDialog.updateDate(from_date.get(Calendar.YEAR),
                            from_date.get(Calendar.MONTH),
                            from_date.get(Calendar.DAY_OF_MONTH));
                    fromDatePickerDialog.setTitle("From Date");
                    fromDatePickerDialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Empty hook for subclasses; both arguments arrive as formatted strings, not Calendar values.
     */
    protected void selectDate(String start_date,String end_date){

    }
}
