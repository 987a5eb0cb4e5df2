/*
 * Extends BaseActivity and only sets the activity_service layout in onCreate.
 */
package com.veltarel.activities;

import android.os.Bundle;

import com.veltarel.R;

public class ServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
    }
}
