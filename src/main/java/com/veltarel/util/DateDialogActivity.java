/*
 * Shows a dialog-style screen with three number pickers: a day from the last 180 days, an hour and
 * a minute. The choice is reported to a listener held in a static field. A caller registers a
 * listener with one of the static setters, then starts the activity, optionally with the extras
 * isHM and title. On Done with isHM false, the chosen day and time become a long via
 * Util.getLongByStringTime. With isHM true, the day picker is hidden and only an hour:minute
 * string is sent.
 */
package com.veltarel.util;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class DateDialogActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "DateDialogActivity";
    private NumberPicker mDateDayPicker, mHourDayPicker, mMinuteDayPicker;
    private int mDay, mHour, mMinute;
    private Calendar mDate;
    private String[] mDayDatas;
    /**
     * The number of selectable days. Index MaxDay - 1 is today and index 0 is MaxDay - 1 days
     * back.
     */
    private final int MaxDay = 180;
    /**
     * Static so that a caller can set it before the activity is created; the new instance then
     * reads it when Done is pressed.
     */
    private static DateChooseListener mDateChooseListener;
    private static DateChooseListener1 mDateChooseListener1;
    private TextView okButtonLH, cancelButtonLH;
    private boolean isHM=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_dialog);
        isHM=getIntent().getBooleanExtra("isHM",false);
        okButtonLH = findViewById(R.id.tv_done);
        cancelButtonLH = findViewById(R.id.tv_undone);
        okButtonLH.setOnClickListener(this);
        cancelButtonLH.setOnClickListener(this);

        mDateDayPicker = findViewById(R.id.day_picker);
        setNumberPickerDividerColor(mDateDayPicker);
        mHourDayPicker = findViewById(R.id.hour_picker);
        setNumberPickerDividerColor(mHourDayPicker);
        mMinuteDayPicker = findViewById(R.id.minute_picker);
        setNumberPickerDividerColor(mMinuteDayPicker);
        if (isHM) {
            mDateDayPicker.setVisibility(View.GONE);
        }
        // Blocking descendant focus keeps each picker's inner text field from taking focus, so
        // values change only by scrolling.
        mDateDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mHourDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMinuteDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        //init days
        iniDayData();

        mDate = Calendar.getInstance();
        // Selection starts on the last entry, today, and hour and minute start at the current
        // time.
        mDay = MaxDay - 1;
        mHour = mDate.get(Calendar.HOUR_OF_DAY);
        mMinute = mDate.get(Calendar.MINUTE);
        mDateDayPicker.setMaxValue(mDayDatas.length - 1);
        mDateDayPicker.setMinValue(0);
        mDateDayPicker.setDisplayedValues(mDayDatas);
        mDateDayPicker.setValue(mDay);

        mHourDayPicker.setMaxValue(23);
        mHourDayPicker.setMinValue(0);
        mHourDayPicker.setValue(mHour);

        mMinuteDayPicker.setMaxValue(59);
        mMinuteDayPicker.setMinValue(0);
        mMinuteDayPicker.setValue(mMinute);

        initListener();
        String title=getIntent().getStringExtra("title");
        if(!Util.isEmpty(title))
        {
            TextView tv_title=findViewById(R.id.tv_time);
            tv_title.setText(title);
        }
    }

    /**
     * Fills the array from the end backwards, moving the calendar back one day each step. With
     * MaxDay at 180, index 179 is today and index 0 is 179 days ago. Calendar.MONTH counts from 0,
     * hence the + 1. Month and day are not zero-padded, so the ninth day of the first month reads
     * year-1-9.
     */
    private void iniDayData() {
        mDayDatas = new String[MaxDay];
        Calendar calendar = Calendar.getInstance();
        for (int i = mDayDatas.length - 1; i >= 0; i--) {
            mDayDatas[i] = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"  + calendar.get(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
    }

    /**
     * Replaces the picker's private divider drawable by reflection, using the declared field named
     * mSelectionDivider. If no field has that name nothing changes, and errors while setting it
     * are only printed.
     */
    private void setNumberPickerDividerColor(NumberPicker numberPicker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pickerField : pickerFields) {
            if (pickerField.getName().equals("mSelectionDivider")) {
                pickerField.setAccessible(true);
                try {
                    pickerField.set(numberPicker, new ColorDrawable(getResources().getColor(R.color.colorBlack)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                if (mDateChooseListener != null && !isHM) {
                    // Joins the day text with hour, minute and seconds, none padded; for example,
                    // hour 9 and minute 5 give the day text followed by 9:5:00, which is then
                    // parsed.
                    mDateChooseListener.onUpdata(Util.getLongByStringTime(mDayDatas[mDay] + " " + mHour + ":" + mMinute + ":00"));
                }
                // Checked separately, so in hour-minute mode only the string listener fires and
                // the long listener is skipped.
                if (isHM && mDateChooseListener1 != null ) {
                    mDateChooseListener1.onUpdata(mHour + ":" + mMinute);
                }
                finish();
                break;
            case R.id.tv_undone:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing both listeners drops the caller's reference when the screen closes, so a later
        // launch gets no callback unless a listener is set again.
        mDateChooseListener = null;
        mDateChooseListener1 = null;
    }

    private void initListener() {
        mDateDayPicker.setOnValueChangedListener(new DayValueChangeListener());
        mHourDayPicker.setOnValueChangedListener(new HourValueChangeListener());
        mMinuteDayPicker.setOnValueChangedListener(new MinuteValueChangeListener());
    }

    private int getDaysInMonthAndYear(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DATE);
    }

    class DayValueChangeListener implements NumberPicker.OnValueChangeListener {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mDate.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
            // mDay takes the picker's value directly, so it stays a valid index into mDayDatas.
            mDay = mDateDayPicker.getValue();
        }
    }

    class HourValueChangeListener implements NumberPicker.OnValueChangeListener {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mHour = mHourDayPicker.getValue();
        }
    }

    class MinuteValueChangeListener implements NumberPicker.OnValueChangeListener {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mMinute = mMinuteDayPicker.getValue();
        }
    }


    public interface DateChooseListener {
        void onUpdata(long time);
    }

    public interface DateChooseListener1 {
        void onUpdata(String time);
    }


    public static void setmDateChooseListener(DateChooseListener dateChooseListener) {
        mDateChooseListener = dateChooseListener;
    }

    public static void setmDateChooseListener1(DateChooseListener1 dateChooseListener) {
        mDateChooseListener1 = dateChooseListener;
    }
}
