/*
 * An Android screen for creating or editing a vehicle service reminder. onCreate reads the
 * "update" flag, the vehicle and an optional stored service from the intent extras, then wires up
 * the fields, spinners and a date picker. While update is false, every change to last service,
 * interval, type or unit reruns calculateNextService to fill the next-service text. A time-based
 * service adds the interval in the chosen unit to a yyyy-MM-dd date, and an odometer one adds it
 * to a reading. onPostCreate fills the form when editing, and onClick checks the fields before
 * passing them to Utility.saveAndUpdateService.
 */
package com.veltarel.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.veltarel.R;
import com.veltarel.adapters.CommonAdapter;
import com.veltarel.model.Service;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ServiceSaveAndUpdateActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    Button btnsave;
    /**
     * True while the form shows a stored service. The listeners then skip recalculation so the
     * stored next-service value is kept. onUserInteraction clears it.
     */
    boolean update;
    Vehicle device;
    /**
     * Service being edited, or null when creating. When null, onClick sends id 0 and status 0 and
     * closes the screen after saving.
     */
    Service updateService;

    EditText txt_service_name, txt_last_service, txt_interval, txt_remind;
    LinearLayout unitLayout;
    TextView txt_next_service;

    Spinner intervalTypeSpinner, intervalUnitSpinner;

    private SimpleDateFormat dateFormat;
    /**
     * Today's date, used for the default last-service date and as the date picker's starting day.
     */
    Calendar calendar = Calendar.getInstance();

    private DatePickerDialog lastServicetDatePickerDialog;

    /**
     * interval_type holds the type spinner label, or the stored type when editing. interval_unit
     * holds the unit spinner label, "odo" for odometer services, or the stored unit when editing.
     */
    String interval_type, interval_unit;

    SwitchCompat switch_active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_save_and_update);

        update = getIntent().getBooleanExtra("update", false);
        Bundle bundle = getIntent().getExtras();
        device = bundle.getParcelable("device");
        updateService = bundle.getParcelable("service");


        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);


        // One pattern is shared by the default date, the picked date and the parse in
        // getAddStringDate, so a time-based last-service text must match yyyy-MM-dd.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        switch_active = findViewById(R.id.switch_active);

        //LAST SERVICE DATE
        txt_last_service = findViewById(R.id.txt_last_service);
        txt_last_service.setOnFocusChangeListener(this);
        // The default text is set before the watcher is attached, so no recalculation runs while
        // interval_type is still null.
        txt_last_service.setText(dateFormat.format(calendar.getTime()));
        txt_last_service.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // Skipped while loading a stored service, so the stored next-service value is
                    // not overwritten.
                    if (!update) {
                        calculateNextService();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The picker opens on today's date. A chosen date is written into the field, which fires
        // the watcher above and recalculates.
        lastServicetDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                // Only the date fields are set; the time of day left over from getInstance does
                // not show in the yyyy-MM-dd text.
                newDate.set(year, monthOfYear, dayOfMonth);
                txt_last_service.setText(dateFormat.format(newDate.getTime()));

            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        unitLayout = findViewById(R.id.unitLayout);


        //SERVICE NAME
        txt_service_name = findViewById(R.id.txt_service_name);

        //INTERVAL
        txt_interval = findViewById(R.id.txt_interval);
        // Set before the watcher is attached, for the same reason as the last-service default.
        txt_interval.setText("1");

        txt_interval.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (!update) {
                        calculateNextService();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //NEXT SERVICE
        txt_next_service = findViewById(R.id.txt_next_service);


        //REMIND ME
        txt_remind = findViewById(R.id.txt_remind);

        //SAVE SERVICE BUTTON
        btnsave = findViewById(R.id.btnsave);
        if (update) {
            btnsave.setText("Update");
        }

        //SETTING DEFAULT VALUES
        txt_remind.setText("10");

        btnsave.setOnClickListener(this);

        //INTERVAL TYPE SPINNER
        intervalTypeSpinner = findViewById(R.id.interval_type_spinner);
        CommonAdapter typeAdapter = new CommonAdapter(ServiceSaveAndUpdateActivity.this, getResources().getStringArray(R.array.interval_type_array));
        intervalTypeSpinner.setAdapter(typeAdapter);
        // A Spinner also reports its initial selection, which gives interval_type its first value.
        // changeType then resets the unit list and the defaults to match.
        intervalTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                interval_type = (String) parent.getItemAtPosition(position);
                try {
                    if (!update) {
                        changeType(interval_type);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //INTERVAL UNIT SPINNER
        intervalUnitSpinner = findViewById(R.id.interval_unit_spinner);
        intervalUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // In odometer mode the unit adapter is empty, so this is not reached; changeType
                // sets interval_unit to "odo" instead.
                interval_unit = (String) parent.getItemAtPosition(position);

                try {
                    if (!update) {
                        calculateNextService();
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Any touch or key press ends the loading phase, so from then on edits recalculate the next
     * service.
     */
    public void onUserInteraction() {
        super.onUserInteraction();
        update = false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, once every view and adapter exists, so updateView can select
        // spinner items.
        if (update) {
            updateView();
        }
    }

    public void moveToList() {
        final Intent intent = new Intent(this, ServiceSaveAndUpdateActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // These checks run before the view-id check, so they apply to any click routed here. The
        // service name is not checked.
        if (txt_last_service.getText().toString().trim().length() == 0) {
            Toast.makeText(ServiceSaveAndUpdateActivity.this, "Please enter last service", Toast.LENGTH_SHORT).show();
            return;
        } else if (txt_interval.getText().toString().trim().length() == 0) {
            Toast.makeText(ServiceSaveAndUpdateActivity.this, "Please enter interval", Toast.LENGTH_SHORT).show();
            return;
        } else if (txt_remind.getText().toString().trim().length() == 0) {
            Toast.makeText(ServiceSaveAndUpdateActivity.this, "Please enter remind me", Toast.LENGTH_SHORT).show();
            return;
        } else if (viewId == R.id.btnsave) {
            String service_interval_type = null;

            // Turns the unit label into the stored unit, e.g. "Month(s)" becomes "months". A null
            // or unmatched label leaves the value null.
            if (interval_unit != null) {
                if (interval_unit.toLowerCase().equals("day(s)")) {
                    service_interval_type = "days";
                } else if (interval_unit.toLowerCase().equals("month(s)")) {
                    service_interval_type = "months";
                } else if (interval_unit.toLowerCase().equals("year(s)")) {
                    service_interval_type = "years";
                } else if (interval_unit.toLowerCase().equals("odo")) {
                    service_interval_type = "odo";
                }
            }

            int service_active = 0;
            if (switch_active.isChecked()) {
                service_active = 1;

            }

            int id = 0, service_status = 0;

            // Editing keeps the stored id and due status; a new service sends 0 for both.
            if (updateService != null) {
                id = updateService.getId();
                service_status = updateService.getIs_due();
            }

            Utility.saveAndUpdateService(this, id, txt_service_name.getText().toString(), device.getId(), txt_interval.getText().toString(), interval_type,
                    service_interval_type, txt_last_service.getText().toString(), txt_remind.getText().toString(), service_active, service_status, null);

            // After creating, the screen closes; after an update it stays open.
            if (updateService == null) {
                finish();
            }

        }
    }


    /**
     * Parses dateString with yyyy-MM-dd and adds addNumber of the selected unit, using Calendar's
     * rollover rules. For example, 14 Day(s) past the 25th moves into the next month. Returns ""
     * when interval_unit is null or is not a date unit, such as "odo". Throws ParseException when
     * the text does not start with a date in that pattern.
     */
    public String getAddStringDate(String dateString, int addNumber) throws ParseException {

        if (interval_unit != null) {
            Date currentDate = dateFormat.parse(dateString);
            Calendar c = Calendar.getInstance();
            c.setTime(currentDate);

            if (interval_unit.toLowerCase().equals("year(s)")) {
                c.add(Calendar.YEAR, addNumber);
                return dateFormat.format(c.getTime());
            } else if (interval_unit.toLowerCase().equals("month(s)")) {
                c.add(Calendar.MONTH, addNumber);
                return dateFormat.format(c.getTime());
            } else if (interval_unit.toLowerCase().equals("day(s)")) {
                // Adding to DAY_OF_YEAR goes past the end of the year, since Calendar.add
                // normalizes into the next year.
                c.add(Calendar.DAY_OF_YEAR, addNumber);
                return dateFormat.format(c.getTime());
            }
        }

        return "";
    }

    /**
     * Any casing of "time" switches to date mode. The field opens the picker instead of the
     * keyboard, resets to today, loads the unit labels and sets the remind value to 10. Any other
     * type switches to odometer mode: the field is cleared for a typed reading, units are emptied
     * and hidden, the unit is forced to "odo" and remind becomes 100.
     */
    public void changeType(String type_changed) throws ParseException {
        String[] interval;
        if (type_changed.toLowerCase().equals("time")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                txt_last_service.setShowSoftInputOnFocus(false);
            }
            // This setText fires the last-service watcher, which recalculates with whatever unit
            // is current. The call at the end repeats it once the new state is complete.
            txt_last_service.setText(dateFormat.format(calendar.getTime()));

            interval = getResources().getStringArray(R.array.interval_unit_array);
            intervalUnitSpinner.setAdapter(new CommonAdapter(ServiceSaveAndUpdateActivity.this, interval));
            txt_remind.setText("10");
            unitLayout.setVisibility(View.VISIBLE);
        } else {
            interval = new String[0];
            txt_last_service.setText("");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                txt_last_service.setShowSoftInputOnFocus(true);
            }
            intervalUnitSpinner.setAdapter(new CommonAdapter(ServiceSaveAndUpdateActivity.this, interval));
            // The empty unit spinner cannot select anything, so the unit is set here directly.
            interval_unit = "odo";
            txt_remind.setText("100");
            unitLayout.setVisibility(View.GONE);
        }

        // Final recalculation after the last-service text, the unit and the defaults are all set.
        calculateNextService();
    }


    /**
     * Requires interval_type to be non-null. In time mode the next date is the last date plus the
     * interval in the unit, e.g. interval 3 with Month(s) adds three months, and a blank interval
     * counts as 0. Otherwise both fields are read as integers and summed, e.g. 12000 + 5000 shows
     * 17000, and blank fields count as 0.
     */
    public void calculateNextService() throws ParseException {

        // Lower-casing lets both the spinner label and a lowercase stored type match "time".
        if (interval_type.toLowerCase().equals("time")) {
            int interval_number = 0;
            if (txt_interval.getText().toString().trim().length() > 0) {
                interval_number = Integer.valueOf(txt_interval.getText().toString());
            }

            String nextStringDate = getAddStringDate(txt_last_service.getText().toString(), interval_number);
            txt_next_service.setText(nextStringDate);
        } else {
            int last_service = 0;
            int interval = 0;
            if (txt_last_service.getText().toString().trim().length() > 0) {
                last_service = Integer.valueOf(txt_last_service.getText().toString());
            }

            if (txt_interval.getText().toString().trim().length() > 0) {
                interval = Integer.valueOf(txt_interval.getText().toString());
            }

            int next_service = last_service + interval;
            txt_next_service.setText(Integer.toString(next_service));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.txt_last_service) {
            // Only time-based services use the picker; odometer readings are typed on the
            // keyboard.
            if (interval_type.toLowerCase().equals("time") && hasFocus) {
                lastServicetDatePickerDialog.show();
            }
        }
    }

    /**
     * Copies the stored service into the form. A stored type of "time" or "odometer" selects the
     * matching spinner label and rebuilds the unit adapter. A stored unit is matched to its label,
     * and "odo" selects nothing because that list is empty.
     */
    public void updateView() {

        if (updateService.getIs_active() == 1) {
            switch_active.setChecked(true);
        } else {
            switch_active.setChecked(false);
        }

        // Setting these texts fires the watchers, but update is still true, so they do not
        // recalculate.
        txt_service_name.setText(updateService.getName());
        txt_interval.setText(Integer.toString(updateService.getInterval()));

        if (updateService.getInterval_type() != null) {
            interval_type = updateService.getInterval_type();
            if (updateService.getInterval_type().equals("time")) {
                intervalTypeSpinner.setSelection(getIndex(intervalTypeSpinner, "Time"));
                intervalUnitSpinner.setAdapter(new CommonAdapter(ServiceSaveAndUpdateActivity.this, getResources().getStringArray(R.array.interval_unit_array)));
                unitLayout.setVisibility(View.VISIBLE);
            } else if (updateService.getInterval_type().equals("odometer")) {
                intervalTypeSpinner.setSelection(getIndex(intervalTypeSpinner, "Odometer"));
                intervalUnitSpinner.setAdapter(new CommonAdapter(ServiceSaveAndUpdateActivity.this, new String[0]));
                unitLayout.setVisibility(View.GONE);
            }
        }

        if (updateService.getInterval_unit() != null) {
            if (updateService.getInterval_unit().equals("months")) {
                interval_unit = updateService.getInterval_unit();
                intervalUnitSpinner.setSelection(getIndex(intervalUnitSpinner, "Month(s)"));
            } else if (updateService.getInterval_unit().equals("years")) {
                interval_unit = updateService.getInterval_unit();
                intervalUnitSpinner.setSelection(getIndex(intervalUnitSpinner, "Year(s)"));
            } else if (updateService.getInterval_unit().equals("days")) {
                interval_unit = updateService.getInterval_unit();
                intervalUnitSpinner.setSelection(getIndex(intervalUnitSpinner, "Day(s)"));
            } else if (updateService.getInterval_unit().equals("odo")) {
                interval_unit = "odo";
            }
        }
        // Next and last service are written last, after the spinner setup, so the stored values
        // are what the user sees.
        txt_next_service.setText(updateService.getNext_service_at());
        txt_last_service.setText(updateService.getLast_service_at());
        txt_remind.setText(Integer.toString(updateService.getTrigger_margin()));
    }

    /**
     * Finds the first item whose text equals myString, ignoring case. Returns 0, the first item,
     * when there is no match or the spinner is empty.
     */
    private int getIndex(Spinner spinner, String myString) {

        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
