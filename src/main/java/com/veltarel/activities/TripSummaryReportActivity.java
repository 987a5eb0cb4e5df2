/*
 * Shows the trip summary report layout and nothing more; it reads no intent data and attaches no
 * listeners.
 */
package com.veltarel.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.R;

public class TripSummaryReportActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_summary_report);
    }
}
