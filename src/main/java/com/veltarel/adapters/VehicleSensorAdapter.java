/*
 * Shows one row per sensor key for a single vehicle, each with a display name, an icon and a
 * value. The constructor captures the vehicle's Sensors object and odometer string, and
 * onBindViewHolder reads them each time a row is bound. The key chooses a branch. On/off sensors
 * map "1" and "0" to text and coloured icons, readings show their raw text, door shows opened or
 * closed, and network picks one of five signal icons. Every key except "odometer" reads from the
 * Sensors object without a null check, so those keys need a vehicle with non-null sensors.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.R;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;

import java.util.ArrayList;
import java.util.List;

public class VehicleSensorAdapter extends RecyclerView.Adapter<VehicleSensorAdapter.ViewHolder> {
 
    /**
     * The sensor keys to show, in display order. The constructor replaces this initial list with
     * the caller's.
     */
    private List<String> sensorsList = new ArrayList<>();
    private Context context;
    /**
     * The odometer text, taken from the vehicle when the adapter is built.
     */
    String odometer;
    /**
     * The sensor readings object read by every key branch except odometer.
     */
    Vehicle.Sensors vehicleSensors;
 
    /**
     * Holds the icon, value and name views of one sensor row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
 
        ImageView img_sensor;
        TextView txt_sensor_value, txt_sensor_name;
 
        public ViewHolder(View view) {
            super(view);
            img_sensor = view.findViewById(R.id.img_sensor);
            txt_sensor_value = view.findViewById(R.id.txt_sensor_value);
            txt_sensor_name = view.findViewById(R.id.txt_sensor_name);
        }
    }
 
    /**
     * Only the sensors and odometer are kept from the vehicle, so the adapter does not hold the
     * Vehicle itself.
     */
    public VehicleSensorAdapter(Context ctx, Vehicle vehicle, List<String> sensorsList){
        this.context = ctx;
        this.sensorsList = sensorsList;
        vehicleSensors = vehicle.getSensors();
        odometer = vehicle.getOdometer();
    }
 
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.sesnor_list_view, viewGroup, false);
        
        return new ViewHolder(itemView);
    }
 
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Keys match exactly and in lowercase. The value is cleared first; an unknown key only
        // sets the name and leaves the icon as the reused view had it.
        final String sensor = sensorsList.get(position);
        // The name is the camel-cased key. The "ac" branch replaces it with the uppercased key.
        holder.txt_sensor_name.setText(Util.toCamelCase(sensor));
        holder.txt_sensor_value.setText("");

        if(sensor.equals("odometer")){
            holder.txt_sensor_value.setText(odometer);
            holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_milestone));

        } else if(sensor.equals("ignition")){
            // For ignition, ac, charging and parking, "1" shows On and "0" shows Off. Any other
            // value shows a grey icon and no text, and a missing value also shows grey.
            if(vehicleSensors.getIgnition() != null) {
                if (vehicleSensors.getIgnition().equalsIgnoreCase("1")) {
                    holder.txt_sensor_value.setText("On");
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_iginition_on));
                } else if (vehicleSensors.getIgnition().equalsIgnoreCase("0")) {
                    holder.txt_sensor_value.setText("Off");
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_iginition_off));
                } else {
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_iginition_grey));
                }
            } else {
                holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_iginition_grey));
            }
        } else if(sensor.equals("ac")){
            // Produces "AC" instead of the camel-cased form.
            holder.txt_sensor_name.setText(sensor.toUpperCase());
            if(vehicleSensors.getAc() != null) {
                if (vehicleSensors.getAc().equalsIgnoreCase("1")) {
                    holder.txt_sensor_value.setText("On");
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ac_on));
                } else if (vehicleSensors.getAc().equalsIgnoreCase("0")) {
                    holder.txt_sensor_value.setText("Off");
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ac_off));
                } else {
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ac_grey));
                }
            } else {
                holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ac_grey));
            }
        } else if(sensor.equals("battery")){
            if(vehicleSensors.getBattery() != null) {
                // Battery, fuel and temperature show the raw reading with a coloured icon, or a
                // grey icon and no text when missing.
                holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_battery_green));
                // The battery reading is shown exactly as received, with no unit added.
                holder.txt_sensor_value.setText(vehicleSensors.getBattery());
            } else {
                holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_battery_grey));
            }

        } else if(sensor.equals("charging")) {
            if(vehicleSensors.getCharging() != null) {
                if (vehicleSensors.getCharging().equalsIgnoreCase("1")) {
                    holder.txt_sensor_value.setText("On");
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chargin_on));
                } else if (vehicleSensors.getCharging().equalsIgnoreCase("0")) {
                    holder.txt_sensor_value.setText("Off");
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chargin_off));
                } else {
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_charging_grey));
                }
            } else {
                holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_charging_grey));
            }
        } else if(sensor.equals("door")) {
            if(vehicleSensors.getDoor() != null) {
                // The camel-cased raw door value is set first. "1" and "0" overwrite it with
                // Opened or Closed, while any other value keeps that text beside a grey icon.
                holder.txt_sensor_value.setText(Util.toCamelCase(vehicleSensors.getDoor()));
                if (vehicleSensors.getDoor().equalsIgnoreCase("1")) {
                    holder.txt_sensor_value.setText("Opened ");
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_car_door_opened));
                } else if (vehicleSensors.getDoor().equalsIgnoreCase("0")) {
                    holder.txt_sensor_value.setText("Closed");  
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_car_door_closed));
                } else {
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_car_door_grey));
                }
            } else {
                holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_car_door_grey));
            }
        } else if(sensor.equals("fuel")) {
            // Unlike the list card, a blank fuel string still counts as present here: it shows the
            // green icon and empty text.
            if(vehicleSensors.getFuel() != null) {
                holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fuel_green));
                holder.txt_sensor_value.setText(vehicleSensors.getFuel());
            } else {
                holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fuel_grey));
            }
        } else if (sensor.equals("network")){
            // Network shows an icon only, whatever the reading.
            holder.txt_sensor_value.setText("");
            if(vehicleSensors.getNetwork() != null) {
                // Readings "1" to "5" select the matching signal icon. Any other present value,
                // such as "0", shows the disconnected icon, while a missing one shows grey.
                if (vehicleSensors.getNetwork().equalsIgnoreCase("1")) {
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_network_connected_1));
                } else if (vehicleSensors.getNetwork().equalsIgnoreCase("2")) {
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_network_connected_2));
                } else if (vehicleSensors.getNetwork().equalsIgnoreCase("3")) {
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_network_connected_3));
                } else if (vehicleSensors.getNetwork().equalsIgnoreCase("4")) {
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_network_connected_4));
                } else if (vehicleSensors.getNetwork().equalsIgnoreCase("5")) {
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_network_connected_5));
                } else {
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_network_disconnected));
                }
            } else {
                holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_network_grey));
            }
        } else if (sensor.equals("temp")){
            // The temperature reading is shown as received. A missing reading shows the grey icon
            // with the value already cleared.
            if(vehicleSensors.getTemperature() != null) {
                holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_temparature));
                holder.txt_sensor_value.setText(vehicleSensors.getTemperature());
            } else {
                holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_temparature_grey));
            }
        } else if(sensor.equals("parking")) {
            // Parking follows the same "1"/"0" On and Off mapping as ignition, ac and charging.
            if(vehicleSensors.getParking() != null) {
                if (vehicleSensors.getParking().equalsIgnoreCase("1")) {
                    holder.txt_sensor_value.setText("On");
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_parking_on));
                } else if (vehicleSensors.getParking().equalsIgnoreCase("0")) {
                    holder.txt_sensor_value.setText("Off");
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_parking_off));
                } else {
                    holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_parking_grey));
                }
            } else {
                holder.img_sensor.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_parking_grey));
            }
        }
    }
 
    @Override
    public int getItemCount() {
        // One row per key; a duplicated key shows the same sensor twice.
        return sensorsList.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so they shift if keys are inserted or removed.
        return position;
    }
}
