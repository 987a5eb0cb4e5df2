/*
 * Lists a vehicle's alert types as rows with an icon, a label, the configured value and a
 * checkbox, and sends changes made through each row's listener. Each row's type string is matched
 * against the Alerts array to set the checkbox and the value text. Ticking overspeed or idle opens
 * a DialogAlert to collect a threshold, while every other change calls Utility.updateDeviceAlert
 * directly. A confirmed dialog makes the hosting ConfigAlertsActivity reload the device's alerts,
 * so the adapter must be created with that activity.
 */
package com.veltarel.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.activities.ConfigAlertsActivity;
import com.veltarel.model.Alerts;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.veltarel.util.Utility;
import com.veltarel.util.dialog.DialogAlert;

public class DeviceAlertsAdapter extends ArrayAdapter<String> {

    Activity context;
    Alerts[] alerts;
    /**
     * These three fields hold the views of the row most recently built by getView; each listener
     * keeps its own TextView rather than reading these later.
     */
    CheckBox chck_alert_type;
    TextView txt_alert_type;
    TextView txt_value;
    Vehicle device;
    boolean not_cancel_idle_overspeed =true;

    public DeviceAlertsAdapter(Activity context, String[] objects, Alerts[] alerts, Vehicle device) {
        super(context, 0, objects);
        this.alerts = alerts;
        this.context = context;
        this.device = device;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String model = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        convertView = inflater.inflate(R.layout.device_alert_list_view, parent, false);

        txt_alert_type = convertView.findViewById(R.id.txt_alert_type);
        txt_value = convertView.findViewById(R.id.txt_value);
        chck_alert_type = convertView.findViewById(R.id.chck_alert_type);

        // Underscores become spaces for the label, e.g. "low_battery" becomes "low battery" before
        // it goes to Util.capitalizeAllWords.
        String split_type = model.replace("_", " ");

        ImageView alert_image = convertView.findViewById(R.id.alert_image);

        txt_alert_type.setText(Util.capitalizeAllWords(split_type));

        // Types are compared exactly; an unknown type gets a label but no icon.
        if (model.equals("vibration")) {
            alert_image.setBackgroundResource(R.drawable.ic_vibration);
        } else if (model.equals("towing")) {
            alert_image.setBackgroundResource(R.drawable.ic_tow);
        } else if (model.equals("battery_disconnection")) {
            alert_image.setBackgroundResource(R.drawable.ic_battery_discharge);
        } else if (model.equals("ignition")) {
            alert_image.setBackgroundResource(R.drawable.ic_ignition);
        } else if (model.equals("low_battery")) {
            alert_image.setBackgroundResource(R.drawable.ic_low_battery);
        } else if (model.equals("idle")) {
            alert_image.setBackgroundResource(R.drawable.ic_idle);
        } else if (model.equals("overspeed")) {
            alert_image.setBackgroundResource(R.drawable.overspeed);
        } else if (model.equals("sos")) {
            // "sos" replaces the label with the whole text upper-cased, "SOS".
            txt_alert_type.setText(split_type.toUpperCase());
            alert_image.setBackgroundResource(R.drawable.ic_sos);
        }

        // Only the first alert whose type equals the row's type, ignoring case, is used; if none
        // matches, the checkbox and value stay as the layout defines them.
        for (Alerts alert : alerts) {

            if (alert.getType().toLowerCase().equalsIgnoreCase(model)) {
                // The active flag is a string; only "true" in any case ticks the box, and anything
                // else, null included, leaves it unticked.
                chck_alert_type.setChecked(Boolean.parseBoolean(alert.getIs_active()));
                // A non-blank overspeed value gets its unit, e.g. "80" shows "80 km/h", and an
                // idle "10" shows "10 Min"; blank values and other types show the raw value.
                if (model.equalsIgnoreCase("overspeed") && alert.getValue() != null && alert.getValue().trim().length() >0 ) {
                    txt_value.setText(alert.getValue()+" km/h");
                }
                else if (model.equalsIgnoreCase("idle") && alert.getValue() != null && alert.getValue().trim().length() >0 ) {
                    txt_value.setText(alert.getValue()+" Min");
                }
                else {
                    txt_value.setText(alert.getValue());
                }
                break;
            }
        }

        // The listener is attached after the stored state is applied, so the setChecked call above
        // sends no update.
        chck_alert_type.setOnCheckedChangeListener(new MyCheckedChangeListener(model,txt_value));

        // Return the completed view to render on screen
        return convertView;
    }

    public class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        int position;
        String alertType;
        TextView textView;

        public MyCheckedChangeListener(String alertType, TextView textView) {
            this.alertType = alertType;
            this.textView = textView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only turning overspeed or idle on needs a threshold, so only those open the dialog;
            // turning them off falls through to the direct update below.
            if (alertType.equalsIgnoreCase("overspeed") && isChecked) {
                not_cancel_idle_overspeed = false;
                new DialogAlert(context, device.getId(), alertType, "km/h") {
                    @Override
                    protected void callback(boolean status) {
                        // On cancel the box is unticked with the listener detached, so the revert
                        // is not sent as an update, and then a new listener for the same row is
                        // attached.
                        if (!status) {
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(status);
                            buttonView.setOnCheckedChangeListener(new MyCheckedChangeListener(alertType, textView));
                        } else {
                            ((ConfigAlertsActivity)context).getDeviceAlerts(device);
                        }
                    }
                }.showDialog();
            } else if (alertType.equalsIgnoreCase("idle") && isChecked) {
                not_cancel_idle_overspeed = false;
                new DialogAlert(context, device.getId(), alertType, "min") {
                    @Override
                    protected void callback(boolean status) {
                        if (!status) {
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(status);
                            buttonView.setOnCheckedChangeListener(new MyCheckedChangeListener(alertType, textView));
                        } else {
                            ((ConfigAlertsActivity)context).getDeviceAlerts(device);
                        }
                    }
                }.showDialog();
            } else {
                int pos = 0;
                if (alertType.equalsIgnoreCase("overspeed")) {
                    pos = 1;
                } else if(alertType.equalsIgnoreCase("idle")) {
                    pos = 2;
                }

                // Disabling overspeed or idle, or toggling any other type, sends 1 or 0 with the
                // row's current value text, without the unit shown after it.
                Utility.updateDeviceAlert(getContext(), "Bearer " + Util.getApiKey(getContext()), device.getId(), alertType, textView.getText().toString().replace(" km/h", "").replace(" Min", ""), isChecked ? 1 : 0);
            }
        }
    }
}
