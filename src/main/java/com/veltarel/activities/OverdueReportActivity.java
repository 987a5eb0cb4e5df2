/*
 * Inflates the activity_overdue_report layout in onCreate and adds no logic of its own; any
 * behavior comes from that layout.
 */
package com.veltarel.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.R;

public class OverdueReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overdue_report);
    }
}
