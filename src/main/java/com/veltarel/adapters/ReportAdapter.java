/*
 * Fills a ListView of report choices, each row showing an icon glyph and a title. Rows are
 * recycled through a holder kept in the view's tag. context must be an Activity, because the
 * inflater is taken from it.
 */
package com.veltarel.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.fonts.FontAwesome;
import com.veltarel.model.Report;

public class ReportAdapter extends ArrayAdapter<Report> {

	Context context;
	Report data[] = null;

	public ReportAdapter(Context context, int layoutResourceId, Report[] data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ReportHolder holder = null;

		// Only a newly inflated row builds a holder; a recycled row reuses the one stored in its
		// tag.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.report_row_layout, arg2, false);
			holder = new ReportHolder();
			holder.imgIcon = convertView.findViewById(R.id.imgIcon);
			holder.txtTitle = convertView.findViewById(R.id.txtTitle);
			convertView.setTag(holder);
		} else {
			holder = (ReportHolder) convertView.getTag();
		}

		Report report = data[position];
		holder.txtTitle.setText(report.title);
		// The icon is set as text on a FontAwesome view, so report.icon is a glyph string, not an
		// image resource.
		holder.imgIcon.setText(report.icon);

		return convertView;
	}

	static class ReportHolder {
		FontAwesome imgIcon;
		TextView txtTitle;
	}
}
