/*
 * A login screen built around a country spinner. onCreate fills the spinner from the country_array
 * resource through CountryAdapter and attaches a selection listener. It then preselects the entry
 * that matches the device locale's country display name, when the adapter finds one. The listener
 * calls Util.isLoggedIn for every country selected.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.R;
import com.veltarel.adapters.CountryAdapter;
import com.veltarel.util.Util;

public class MobileLoginActivity extends AppCompatActivity {

    Spinner credentailsDeviceSpinner;

    String countryDisplay;
    String selectedCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_login);
        credentailsDeviceSpinner = findViewById(R.id.credentailsDeviceSpinner);

        // This is the country name in the device's language, such as "India" under an English
        // locale, and it must equal an array entry exactly to be preselected below.
        countryDisplay = getResources().getConfiguration().locale.getDisplayCountry();

        credentailsDeviceSpinner.setAdapter(new CountryAdapter(this, getResources().getStringArray(R.array.country_array), true));

        credentailsDeviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedCountry = (String) credentailsDeviceSpinner.getItemAtPosition(position);

                // The check on the country name is case-sensitive, so only these two exact
                // spellings take this branch.
                if (selectedCountry.equals("India") || selectedCountry.equals("Philippines")) {
                    if (Util.isLoggedIn(MobileLoginActivity.this)) {
                        Util.isLoggedIn(MobileLoginActivity.this);
                    }
                } else {
                    Util.isLoggedIn(MobileLoginActivity.this);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The listener is already attached when setSelection runs. getPosition returns -1 when the
        // locale's country is not in the array, and the spinner then keeps its initial item.
        int spinnerPosition = ((CountryAdapter) credentailsDeviceSpinner.getAdapter()).getPosition(countryDisplay);

        if (spinnerPosition != -1) {
            credentailsDeviceSpinner.setSelection(spinnerPosition);
        }


    }
}
