/*
 * Shows a list of nearby-place categories and opens a map search for the one tapped, around the
 * coordinates given at construction. The dialog and its window size are set up once, on the first
 * showDialog. The nine-entry category array and its adapter are rebuilt on every call.
 */
package com.veltarel.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltarel.R;
import com.veltarel.adapters.NearbyListAdapter;
import com.veltarel.model.NearBy;
import com.veltarel.util.Util;

public class DialogNearBy{

    private Context context;
    private Dialog mDialog;
    private ListView listView;
    private double latitude, longitude;

    public DialogNearBy(Context context,double latitude,double longitude) {
        this.context = context;
        this.latitude = latitude;
        this.longitude =longitude;
    }

    public void showDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(context);

            mDialog.setContentView(R.layout.dialog_near_by);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(mDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            mDialog.getWindow().setAttributes(lp);
        }
        // The order of entries here is both the order shown and the index the click handler reads,
        // so reordering them also changes which title is searched.
        final NearBy[] nearbys = new NearBy[]{
                new NearBy(R.drawable.ic_hospital, Util.toCamelCase("hospital")),
                new NearBy(R.drawable.ic_atm, Util.toCamelCase("atm")),
                new NearBy(R.drawable.ic_restaurant, Util.capitalizeAllWords("restaurant")),
                new NearBy(R.drawable.ic_petrolpump, Util.capitalizeAllWords("petrol pump")),
                new NearBy(R.drawable.ic_gasstation, Util.capitalizeAllWords("gas station")),
                new NearBy(R.drawable.ic_hotels, Util.capitalizeAllWords("hotel")),
                new NearBy(R.drawable.ic_police_station, Util.capitalizeAllWords("police station")),
                new NearBy(R.drawable.ic_shopping_mall, Util.capitalizeAllWords("shopping mall")),
                new NearBy(R.drawable.ic_service_station, Util.capitalizeAllWords("service point"))
        };

        listView = mDialog.findViewById(R.id.list);
        NearbyListAdapter adapter = new NearbyListAdapter(context,R.layout.nearby_list_item,nearbys);
        listView = mDialog.findViewById(R.id.listnearby);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped category's title becomes the query text, inserted as is, and the
                // stored latitude and longitude are appended as the sll value.
                String geoUri = "http://maps.google.com/maps?q=" + nearbys[position].title + "&sll="+latitude+","+longitude +"&dirflg=d&layer=t";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                // setClassName names one maps activity explicitly, so the intent goes to that app
                // and no chooser is offered.
                intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
                context.startActivity(intent);
            }
        });
        mDialog.show();
    }




    /**
     * Closes the dialog; title is not read here.
     */
    protected void select(String title){
        mDialog.dismiss();

    }
}
