/*
 * Fills a ListView of nearby place categories, with an icon and a title on each row. Rows are
 * recycled through a holder kept in each view's tag, so views are only looked up once per inflated
 * row. context must be an Activity, because the inflater is taken from it.
 */
package com.veltarel.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.model.NearBy;
import com.veltarel.util.Util;

public class NearbyListAdapter extends ArrayAdapter<NearBy> {

	Context context;
	NearBy data[] = null;

	public NearbyListAdapter(Context context, int layoutResourceId, NearBy[] data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		NearByHolder holder = null;

		// Only a newly inflated row builds a holder; a recycled row gets its holder back from the
		// tag.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.nearby_list_item, arg2, false);
			holder = new NearByHolder();
			holder.imgIcon = convertView.findViewById(R.id.imgIcon);
			holder.txtTitle = convertView.findViewById(R.id.txtTitle);
			convertView.setTag(holder);
		} else {
			holder = (NearByHolder) convertView.getTag();
		}

		// Rows read the constructor's array directly, so the array and the adapter's own items
		// must stay the same.
		NearBy nearby = data[position];
		// Underscores in the title become spaces before the case conversion. icon is used as a
		// drawable resource id.
		holder.txtTitle.setText(Util.toCamelCase(nearby.title.replace("_"," ")));
		holder.imgIcon.setImageDrawable(context.getResources().getDrawable(nearby.icon));

		return convertView;
	}

	static class NearByHolder {
		ImageView imgIcon;
		TextView txtTitle;
	}
}
