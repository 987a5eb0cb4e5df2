/*
 * Renders report rows for one of three event kinds chosen by the type string: "overspeed",
 * "stoppage" or "trip summary". getView inflates the layout for that kind on every call, fills it
 * from the EventInfo at the position and reformats timestamps with Util.formatDate. The ViewHolder
 * only groups the views found during that one call.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.model.EventInfo;
import com.veltarel.util.Util;

public class EventAdapter extends ArrayAdapter<EventInfo> {

	private int resource;
	private Context context;
	private EventInfo[] objects;
	private ViewHolder holder;
	private String type;
	/**
	 * type is compared exactly and case-sensitively; any other value returns the overspeed layout
	 * unfilled.
	 */
	public EventAdapter(Context context, int resource, EventInfo[] objects,String type) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		this.type = type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new holder is made on each call and nothing is cached on the row, so convertView is
		// never reused.
		holder = new ViewHolder();
		
		// The overspeed layout is inflated first as the default; stoppage and trip summary replace
		// it with their own layouts.
		View row = LayoutInflater.from(context).inflate(R.layout.overspeed_row_layout, null,false);
		
		// Reads from the array given to the constructor rather than through getItem.
		EventInfo e = objects[position];
		
		if (type.equals("overspeed")) {
			holder.start_date = row.findViewById(R.id.txt_start_date);
			holder.end_date = row.findViewById(R.id.txt_end_date);
			holder.address = row.findViewById(R.id.txt_address);
			holder.top_speed = row.findViewById(R.id.txt_top_speed);
			holder.avg_speed = row.findViewById(R.id.txt_avg_speed);
			holder.duration = row.findViewById(R.id.txt_duration);

			// Dates arrive as day-month-year with 24-hour time and are shown without the year in
			// 12-hour form with AM/PM; overspeed rows keep the seconds.
			holder.start_date.setText(Util.formatDate(e.getStart(),"dd-MMM-yyyy HH:mm:ss","dd-MMM hh:mm:ss a"));
			holder.end_date.setText(Util.formatDate(e.getEnd(),"dd-MMM-yyyy HH:mm:ss","dd-MMM hh:mm:ss a"));
			holder.address.setText(e.getAddress());
			holder.top_speed.setText(e.getTop_speed());
			holder.avg_speed.setText(e.getAvg_speed());
			holder.duration.setText(e.getDuration());
			
		}else if(type.equals("stoppage")){
			row = LayoutInflater.from(context).inflate(R.layout.stoppage_row_layout, null,false);
			holder.start_date = row.findViewById(R.id.txt_start_date);
			holder.end_date = row.findViewById(R.id.txt_end_date);
			holder.address = row.findViewById(R.id.txt_address);
			holder.duration = row.findViewById(R.id.txt_duration);

			// Stoppage rows read the stop_ fields; the end time keeps seconds while the start time
			// drops them.
			holder.end_date.setText(Util.formatDate(e.getStop_end(),"dd-MMM-yyyy HH:mm:ss","dd-MMM hh:mm:ss a"));
			holder.start_date.setText(Util.formatDate(e.getStop_start(),"dd-MMM-yyyy HH:mm:ss","dd-MMM hh:mm a"));
			holder.address.setText(e.getAddress());
			holder.duration.setText(e.getStop_duration());

		}else if (type.equals("trip summary")){

			row = LayoutInflater.from(context).inflate(R.layout.trip_row_layout,null,false);
			holder.duration = row.findViewById(R.id.txt_duration);
			holder.route_length = row.findViewById(R.id.txt_route_length);
			holder.top_speed = row.findViewById(R.id.txt_top_speed);
			holder.avg_speed = row.findViewById(R.id.txt_avg_speed);
			holder.start_date = row.findViewById(R.id.start_date);
			holder.start_address = row.findViewById(R.id.start_address);
			holder.end_address = row.findViewById(R.id.end_address);
			holder.end_date = row.findViewById(R.id.end_date);

			holder.duration.setText(e.getDuration());
			holder.route_length.setText(e.getRoute_length());
			holder.top_speed.setText(e.getTop_speed());
			holder.avg_speed.setText(e.getAvg_speed());
			// Trip rows drop the seconds on both times.
			holder.start_date.setText(Util.formatDate(e.getStart(),"dd-MMM-yyyy HH:mm:ss","dd-MMM hh:mm a"));
			holder.start_address.setText(e.getStart_address());
			holder.end_address.setText(e.getEnd_address());
			holder.end_date.setText(Util.formatDate(e.getEnd(),"dd-MMM-yyyy HH:mm:ss","dd-MMM hh:mm a"));
		}

		
		return row;
	}

	class ViewHolder{
		TextView start_date;
		TextView end_date;
		TextView address;
		TextView top_speed;
		TextView avg_speed;
		TextView duration;
		TextView route_length;
		TextView start_address;
		TextView end_address;
	}
}
