/*
 * Lists points of interest as cards showing name, address and type, with exactly one card
 * highlighted as selected. Taps on a card, its edit icon or its delete icon go back to the hosting
 * activity, which focuses on, edits or deletes that POI. Deleting first needs a Yes/No
 * confirmation. The adapter never changes its own list.
 */
package com.veltarel.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.R;
import com.veltarel.activities.PointOfInterestActivity;
import com.veltarel.model.PointOfInterest;
import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.gdacciaro.iOSDialog.iOSDialogClickListener;

import java.util.List;

public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.ViewHolder> {

    private Context context;
    private Activity activity;
    private List<PointOfInterest> pois;
    /**
     * This is the position of the highlighted card. It starts at 0, so the first card is
     * highlighted before any tap.
     */
    private int rowindex = 0;

    public PoiAdapter(Context context, Activity activity, List<PointOfInterest> pois) {
        this.context = context;
        this.pois = pois;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poi_card_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PointOfInterest poi = pois.get(position);
        holder.reltvPoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tapped row and rebinds the rows, so the highlight moves to it.
                // activity must be a PointOfInterestActivity.
                rowindex = position;
                notifyDataSetChanged();
                ((PointOfInterestActivity) activity).focusOnPoi(poi);
            }
        });

        // The background is chosen again on every bind, so a recycled card does not keep a stale
        // highlight.
        if (rowindex == position) {
            holder.reltvPoi.setBackgroundResource(R.drawable.geofence_on_ring_list);
        } else {
            holder.reltvPoi.setBackgroundResource(R.drawable.geofence_on_grey_ring_list);
        }

        holder.img_edit_poi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PointOfInterestActivity) activity).editPoi(poi);
            }
        });

        holder.img_delete_poi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Because the dialog is not cancelable, only Yes or No closes it. Yes passes the
                // POI to the activity's delete before dismissing.
                new iOSDialogBuilder(context)
                        .setTitle("Delete POI!")
                        .setSubtitle("Would you like to delete this poi?")
                        .setBoldPositiveLabel(true)
                        .setCancelable(false)
                        .setPositiveListener("Yes", new iOSDialogClickListener() {
                            @Override
                            public void onClick(iOSDialog dialog) {
                                ((PointOfInterestActivity) activity).deletePOI(poi);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeListener("No", new iOSDialogClickListener() {
                            @Override
                            public void onClick(iOSDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .build().show();
            }
        });
        // The text fields are set last, after all three listeners are bound to this position's
        // POI.
        holder.txt_name.setText(poi.getName());
        holder.txt_address.setText(poi.getAddress());
        holder.txt_type.setText(poi.getType());

    }

    @Override
    public int getItemCount() {
        // There is no null guard, so pois must be non-null.
        return pois.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_name, txt_address, txt_type;
        LinearLayout reltvPoi;
        ImageView img_delete_poi, img_edit_poi;

        public ViewHolder(View view) {
            super(view);
            txt_name = view.findViewById(R.id.txt_name);
            txt_address = view.findViewById(R.id.txt_address);
            txt_type = view.findViewById(R.id.txt_type);
            reltvPoi = view.findViewById(R.id.reltvPoi);
            img_delete_poi = view.findViewById(R.id.img_delete_poi);
            img_edit_poi = view.findViewById(R.id.img_edit_poi);
        }
    }
}
