/*
 * Activity that only inflates the set-destination layout; it adds no behaviour, listeners or state
 * of its own.
 */
package com.veltarel.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.R;

public class SetDestinationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_destination);
    }
}
