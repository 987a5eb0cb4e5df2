/*
 * Lets the user create a share link for a vehicle, or edit the link passed in under the
 * "share_link" extra, by giving it a name, choosing a vehicle and setting a start time and an
 * expiry time. onCreate connects the views and sets default times: the start is today at 00:00 and
 * the expiry is a Friday at 23:59. In edit mode it then replaces those defaults with the link's
 * own values, and it calls getDevices last. getDevices loads the vehicles, selects a default and
 * builds the searchable picker. Submit checks the name and the vehicle, then calls saveShareLink,
 * which converts the shown times to the server pattern and sends either a create or an update.
 */
package com.veltarel.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.model.ShareLink;
import com.veltarel.model.Vehicle;
import com.veltarel.spinnerdialog.OnSpinerItemClick;
import com.veltarel.spinnerdialog.VehicleSpinnerDialog;
import com.veltarel.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

public class ShareLinkActivity extends BaseActivity {

    Button btn_submit;
    LinearLayout layoutSelectVehicle, layoutStartAt, layoutExpiryAt;
    TextView txt_device_name, txt_name, txt_start_at, txt_expiry_at;
    VehicleSpinnerDialog spinnerDialog;
    /**
     * Stays null until getDevices succeeds; both the vehicle picker tap and the spinner's name
     * lookup depend on it.
     */
    Vehicle[] devices;
    /**
     * Null until the device list arrives, so submit refuses to save before then.
     */
    Vehicle selectedVehicle;
    /**
     * Non-null means edit mode: saveShareLink sends an update instead of a create, and getDevices
     * selects this link's device.
     */
    ShareLink shareLink;
    /**
     * onCreate uses this calendar for both the start setup and the expiry setup: first it holds
     * today at midnight, later the expiry default.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * dateFormat has no time part, yet the tap handlers parse the full "date time" text with it;
     * the parse stops after the date and ignores the rest.
     */
    private SimpleDateFormat dateFormat, timeFormat;
    private DatePickerDialog fromDatePickerDialog;
    private TimePickerDialog fromTimePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private TimePickerDialog toTimePickerDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_link);

        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A name made only of spaces counts as empty; the error shows on the field and
                // nothing is sent.
                if(TextUtils.isEmpty(txt_name.getText().toString().trim())){
                    txt_name.setError("Enter Name");
                    txt_name.requestFocus();
                }else if(selectedVehicle == null){
                    Toast.makeText(ShareLinkActivity.this, "Please select vehicle",
                            Toast.LENGTH_SHORT).show();
                }else{
                    saveShareLink();
                }
            }
        });

        // This key matches the one ShareLinkAdapter sets when an item is tapped; without the extra
        // the screen creates a new link.
        shareLink = (ShareLink) getIntent().getSerializableExtra("share_link");

        layoutSelectVehicle = findViewById(R.id.layoutSelectVehicle);

        layoutStartAt = findViewById(R.id.layoutStartAt);
        // The handler uses dateFormat and fromDatePickerDialog, which are assigned further down;
        // this works because no tap can arrive before onCreate returns.
        layoutStartAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker at the date already shown. If the text can't be parsed, the
                // stack trace is printed and the picker opens at today.
                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTime(dateFormat.parse(txt_start_at.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The picker must be re-synced here because the dialog was built with the default
                // date, and updateEditView or an earlier pick may have changed the text since.
                fromDatePickerDialog.updateDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE));
                fromDatePickerDialog.show();
            }
        });

        layoutExpiryAt = findViewById(R.id.layoutExpiryAt);
        layoutExpiryAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the start handler, but reads the expiry text and opens the expiry
                // dialogs.
                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTime(dateFormat.parse(txt_expiry_at.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                toDatePickerDialog.updateDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE));
                toDatePickerDialog.show();
            }
        });

        txt_device_name = findViewById(R.id.txt_device_name);
        txt_name = findViewById(R.id.txt_name);
        txt_start_at = findViewById(R.id.txt_start_at);
        txt_expiry_at = findViewById(R.id.txt_expiry_at);

        // Sets midnight today as the default start, shown as the date followed by 00:00.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        timeFormat = new SimpleDateFormat("HH:mm");

        // Written in two steps so the text ends up as "dd-MMM-yyyy HH:mm", the pattern
        // saveShareLink parses.
        txt_start_at.setText(dateFormat.format(calendar.getTime()));
        txt_start_at.setText(txt_start_at.getText().toString()+" "+timeFormat.format(calendar.getTime()));

        // Choosing a date replaces the whole start text with the date alone, then opens the time
        // dialog, which appends " HH:mm"; together the two dialogs rebuild the full text.
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                txt_start_at.setText(dateFormat.format(newDate.getTime()));
                fromTimePickerDialog.show();
            }

        },calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Only the hour and minute of newTime are set, and only those reach the text; the 24-hour
        // flag matches the HH pattern.
        fromTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int minute) {
                Calendar newTime = Calendar.getInstance();
                newTime.set(Calendar.HOUR_OF_DAY, hour);
                newTime.set(Calendar.MINUTE, minute);
                txt_start_at.setText(txt_start_at.getText().toString()+" "+timeFormat.format(newTime.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        // This must run after the start fields and start dialogs are set up, because they read the
        // same calendar. From here on it holds the expiry default: the Friday of the calendar's
        // current week at 23:59, or of the next week where that Friday has already passed. Which
        // Friday that is depends on the locale's first day of week.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.before(Calendar.getInstance()))
            calendar.add(Calendar.WEEK_OF_YEAR, 1);

        txt_expiry_at.setText(dateFormat.format(calendar.getTime()));
        txt_expiry_at.setText(txt_expiry_at.getText()+" "+timeFormat.format(calendar.getTime()));
        // Built after the expiry default is set, so this dialog opens on that Friday and the time
        // dialog opens on 23:59.
        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                txt_expiry_at.setText(dateFormat.format(newDate.getTime()));
                toTimePickerDialog.show();
            }

        },calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        toTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int minute) {
                Calendar newTime = Calendar.getInstance();
                newTime.set(Calendar.HOUR_OF_DAY, hour);
                newTime.set(Calendar.MINUTE, minute);
                txt_expiry_at.setText(txt_expiry_at.getText().toString()+" "+timeFormat.format(newTime.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        // Does nothing until getDevices has built the spinner, so taps during loading are ignored.
        findViewById(R.id.layoutSelectVehicle).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if(devices != null && spinnerDialog != null) {
                     spinnerDialog.showSpinerDialog();
                 }
             }
         });

        // Runs after the defaults are written, so the link's own name and times replace them.
        if (shareLink != null){
            updateEditView(shareLink);
        }

        getDevices();
    }

    /**
     * Loads the vehicle list, using the stored API key as a bearer token, and builds the picker
     * from it. The progress indicator is dismissed on each of the three callback paths.
     */
    public void getDevices() {
        showProgress("Please wait...");
        AppService service = ServiceLoader.createService(AppService.class);
        String mobileId = "1";
        Call<JsonObject> jsonObjectCall = service.getDevices("Bearer " + Util.getApiKey(this), mobileId, 0);
        jsonObjectCall.enqueue(new DataCallback<JsonObject>(ShareLinkActivity.this, true, false) {
            @Override
            protected void failure(Response<JsonObject> jsonResponse) {
                dismissProgress();
            }

            @Override
            protected void failure(Throwable throwable) {
                dismissProgress();
                throwable.getMessage();
            }

            @Override
            protected void success(Response<JsonObject> jsonResponse) {
                dismissProgress();
                JsonObject jsonObject = jsonResponse.body();
                if (Util.validateResponseStatus(jsonObject, ShareLinkActivity.this)) {
                    if (Util.validateResponseKey(jsonObject, "devices")) {
                        JsonArray data = jsonObject.get("devices").getAsJsonArray();
                        devices = Util.convert(Util.json(data), Vehicle[].class);
                        // An empty or missing list leaves selectedVehicle null and builds no
                        // spinner, so submit stays blocked.
                        if(devices != null && devices.length > 0){
                            // The first vehicle is the default; in edit mode the loop below
                            // replaces it with the vehicle whose id equals the link's device_id.
                            selectedVehicle = devices[0];
                            txt_device_name.setText(selectedVehicle.getName());
                            // The spinner gets only the names, in the same order as devices.
                            ArrayList<String> vehicles = new ArrayList<>();
                            for(Vehicle vehicle: devices){
                                if(shareLink != null && shareLink.getDevice_id() == vehicle.getId()){
                                    selectedVehicle = vehicle;
                                    txt_device_name.setText(selectedVehicle.getName());
                                }
                                vehicles.add(vehicle.getName());
                            }
                            spinnerDialog = new VehicleSpinnerDialog(ShareLinkActivity.this,vehicles,"Select vehicle");
                            spinnerDialog.setTitleColor(getResources().getColor(R.color.colorAccent));
                            spinnerDialog.setSearchIconColor(getResources().getColor(R.color.colorAccent));
                            spinnerDialog.setSearchTextColor(getResources().getColor(R.color.colorAccent));
                            spinnerDialog.setItemColor(getResources().getColor(R.color.colorAccent));
                            spinnerDialog.setItemDividerColor(getResources().getColor(R.color.colorAccent));
                            spinnerDialog.setCloseColor(getResources().getColor(R.color.colorAccent));
                            spinnerDialog.setUseContainsFilter(true);
                            spinnerDialog.setCancellable(true);
                            spinnerDialog.setShowKeyboard(false);
                            spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                                 @Override
                                 public void onClick(String item, int position) {
                                     // The picker reports only the name, so the vehicle is found
                                     // by a case-insensitive name match, and the position argument
                                     // is not used. If several vehicles share a name, the last one
                                     // wins.
                                     for(Vehicle vehicle: devices){
                                        if(vehicle.getName().toLowerCase().equals(item.toLowerCase())){
                                            selectedVehicle = vehicle;
                                            txt_device_name.setText(selectedVehicle.getName());
                                        }
                                     }
                                 }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the shown times and converts them from the display pattern to the server pattern with
     * Util.formatDate. It then sends them with the selected vehicle's id, so selectedVehicle must
     * be set, which the submit handler checks.
     */
    public void saveShareLink(){
        String name = txt_name.getText().toString();
        String start_at = Util.formatDate(txt_start_at.getText().toString(), "dd-MMM-yyyy HH:mm", "yyyy-MM-dd HH:mm:ss");
        String expiry_at = Util.formatDate(txt_expiry_at.getText().toString(), "dd-MMM-yyyy HH:mm", "yyyy-MM-dd HH:mm:ss");
        AppService service = ServiceLoader.createService(AppService.class);
        // The create call is built first and is replaced by the update call when editing; only the
        // call that is enqueued is sent.
        Call<JsonObject> jsonCall = service.createShare("Bearer " + Util.getApiKey(ShareLinkActivity.this), selectedVehicle.getId(), name, start_at, expiry_at);
        if (shareLink != null){
            // The update carries the link's id and the literal "PUT" as an extra argument.
            jsonCall = service.updateShare("Bearer " + Util.getApiKey(ShareLinkActivity.this), shareLink.getId(), "PUT", selectedVehicle.getId(), name, start_at, expiry_at);
        }
        jsonCall.enqueue(new DataCallback<JsonObject>(ShareLinkActivity.this, true) {
            @Override
            protected void failure(Throwable throwable) {
                // Either kind of failure closes the screen.
                finish();
            }

            @Override
            protected void failure(Response<JsonObject> jsonResponse) {
                finish();
            }

            @Override
            protected void success(Response<JsonObject> jsonResponse) {
                JsonObject jsonObject = jsonResponse.body();

                // A new link closes the screen right away, but finish does not return, so the
                // toast below still runs. The toast uses the application context, so it outlives
                // this activity. An edited link keeps the screen open.
                if (shareLink == null) finish();

                // The server's message, when present, takes the place of the local success text.
                if (Util.validateResponseKey(jsonObject, "message")) {
                    String msg = jsonObject.get("message").getAsString();
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }else if (shareLink != null){
                    Toast.makeText(getApplicationContext(), "Successfully updated", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), "Successfully saved", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Converts the server's stored times into the display pattern that the tap handlers and
     * saveShareLink expect; the vehicle is matched later, in getDevices.
     */
    public void updateEditView(ShareLink link){
        txt_name.setText(link.getName());
        txt_start_at.setText(Util.formatDate(link.getStart_at(),"yyyy-MM-dd HH:mm:ss","dd-MMM-yyyy HH:mm"));
        txt_expiry_at.setText(Util.formatDate(link.getExpiry_at(),"yyyy-MM-dd HH:mm:ss","dd-MMM-yyyy HH:mm"));
    }
}
