/*
 * Screen for editing one device's name, odometer and icon. onCreateView reads the device from the
 * host activity's intent, fills the two text fields and asks the server for the icon list.
 * getIcons adds one tappable ImageView per icon to a row, recording for each position its default
 * and "_selected" drawables and its server id. It then marks the device's current icon as
 * selected. Tapping an icon repaints the row and sets icon_id, and the update button validates the
 * fields before updateDevice sends the name, odometer and icon_id with the stored API key.
 */
package com.veltarel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.veltarel.util.Validation;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DeviceEditFragment extends BaseFragment {

    /**
     * Its own device, separate from BaseFragment's argument-based one, taken from the activity's
     * intent extras.
     */
    Vehicle device;
    private Button btnUpdate;
    private EditText txt_name, txt_odo;
    private LinearLayout ll;

    /**
     * mDefaultIcons holds the default drawable for each position, and mSelectedIcons holds the
     * "_selected" drawable for each position. mIconPositions maps a server icon id string to its
     * position.
     */
    private List<Integer> mDefaultIcons = null;
    private HashMap<String, Integer> mIconPositions = null;
    private List<Integer> mSelectedIcons = null;

    private Context mContext;
    /**
     * Server id of the chosen icon; 0 means none chosen, and checkValidation then rejects the
     * update.
     */
    int icon_id;
    /**
     * Written on each accepted tap; the repaint itself uses the tapped position.
     */
    int index = 0; //Used to get the index of a selected icon
    public DeviceEditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device_edit, container, false);

        // The host activity's intent must carry a "device" parcelable; if there are no extras this
        // throws NullPointerException.
        Bundle extras = getActivity().getIntent().getExtras();
        device = extras.getParcelable("device");

        mIconPositions = new HashMap<>();
        mDefaultIcons = new ArrayList<>();
        mSelectedIcons = new ArrayList<>();

        ll = view.findViewById(R.id.linerLayout);
        // A device icon id of 0 leaves icon_id at 0 until getIcons picks a default or the user
        // taps an icon.
        if(device.getDevice_icon_id() != 0){
            icon_id = device.getDevice_icon_id();
        }

        txt_name = view.findViewById(R.id.txt_name);
        txt_name.setText(device.getName());

        txt_odo = view.findViewById(R.id.txt_odometer);
        txt_odo.setText(device.getOdometer());

        btnUpdate = view.findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidation())
                    updateDevice();
            }
        });

        getIcons();

        return view;
    }

    public void updateDevice(){
        AppService apiService = ServiceLoader.createService(AppService.class);
        // The bearer token comes from the stored API key; the odometer is sent as the field's raw
        // text.
        Call<JsonObject> call = apiService.updateDevice("Bearer " + Util.getApiKey(mContext), device.getId(), txt_name.getText().toString(), txt_odo.getText().toString(), icon_id);
        call.enqueue(new DataCallback<JsonObject>(mContext, true, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject responseObj = response.body();
                if (Util.validateResponseStatus(responseObj, mContext)) {
                    if (Util.validateResponseKey(responseObj, "message")) {
                        Toast.makeText(mContext, responseObj.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        // The device's icon id changes locally only when the response passes the
                        // status check and has a "message".
                        device.setDevice_icon_id(icon_id);
                    }
                }
            }

            @Override
            protected void failure(Throwable t) {
            }

            @Override
            protected void failure(Response<JsonObject> response) {
            }
        });
    }

    public void getIcons(){
        AppService apiService = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = apiService.getIcons("Bearer " + Util.getApiKey(mContext));
        call.enqueue(new DataCallback<JsonObject>(mContext, true, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject responseObj = response.body();
                log("responce = " + responseObj.toString());
                if (Util.validateResponseStatus(responseObj, mContext)) {
                    if (Util.validateResponseKey(responseObj, "icons")) {
                        JsonArray iconsArray = responseObj.get("icons").getAsJsonArray();

                        for(int i=0 ; i<iconsArray.size() ; i++){
                            JsonObject icon = iconsArray.get(i).getAsJsonObject();
                            // For example "car_red.png" becomes "car_red", the drawable name used
                            // for this position.
                            String name = getTruncateString(icon.get("default").getAsString());

                            // If two icons share an id, the later position overwrites the earlier
                            // one in this map.
                            mIconPositions.put(icon.get("id").getAsString() , i);

                            ImageView imageView = new ImageView(mContext);
                            // Each icon is 80x80 pixels with weight 1, so the icons share the
                            // row's width.
                            imageView.setLayoutParams(new LinearLayout.LayoutParams(80, 80, 1));
                            imageView.setClickable(true);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            // The tag holds the position, which ImageOnClickListener reads back to
                            // find the icon.
                            imageView.setTag(i);
                            imageView.setOnClickListener(new DeviceEditFragment.ImageOnClickListener());

                            int imageID = Util.getDrawableFromName(mContext , name);
                            // Both lists are filled in the same order as the views, so index i in
                            // each matches child i of ll.
                            mDefaultIcons.add(imageID);
                            mSelectedIcons.add(getSelectedIcon(name));
                            imageView.setImageResource(imageID);

                            ll.addView(imageView);

                        }


                    }
                }
                // The device's icon is found by its server id in mIconPositions. Without an icon the
                // first one in the list is the default. It runs even when the checks above fail;
                // then no icon is marked and icon_id stays as it was.
                if(mIconPositions.containsKey(String.valueOf(device.getDevice_icon_id()))) {
                    markSelectedIcon(mIconPositions.get(String.valueOf(device.getDevice_icon_id())));
                }else if(device.getDevice_icon_id() == 0 && !mIconPositions.isEmpty()){
                    icon_id = Integer.parseInt(getKey(mIconPositions, 0));
                    markSelectedIcon(0);
                }
            }

            @Override
            protected void failure(Throwable t) {
            }

            @Override
            protected void failure(Response<JsonObject> response) {
            }
        });
    }

    private boolean checkValidation() {
        // All three checks run, so the "Select Icon" toast still appears when a text field is also
        // empty.
        boolean ret = true;
        if (!Validation.hasText(txt_name)) ret = false;
        if (!Validation.hasText(txt_odo)) ret = false;
        if (icon_id == 0){
            ret = false;
            Toast.makeText(mContext, "Select Icon", Toast.LENGTH_SHORT).show();
        }

        return ret;
    }

    /**
     * Drops the extension; a value without "." is returned as it is.
     */
    public String getTruncateString(String value){
        return value.contains(".") ? value.substring(0, value.lastIndexOf(".")) : value;
    }

    public int getSelectedIcon(String name){
        // Replaces everything after the last "_" with "selected", e.g. "car_red" becomes
        // "car_selected". A name without "_" makes substring throw
        // StringIndexOutOfBoundsException.
        String selectedName = name.substring(0, name.lastIndexOf("_")) +"_selected";
        return Util.getDrawableFromName(mContext , selectedName);
    }

    /**
     * Every child is repainted. The chosen position gets its "_selected" drawable, and the rest get
     * the default.
     */
    void markSelectedIcon(int index){
        for(int j = 0; j < ll.getChildCount(); j++){
            ImageView imageView = (ImageView)ll.getChildAt(j);
            if(imageView == null){
                break;
            }

            // Tags are reset to each child's position, which keeps them matched to the list
            // indexes.
            imageView.setTag(j);
            if(j == index){
                imageView.setImageResource(mSelectedIcons.get(j));
            }else{
                imageView.setImageResource(mDefaultIcons.get(j));
            }
        }
    }


    /**
     * Reverse lookup by scanning every key, e.g. value 0 finds the id stored for the first icon.
     * If several keys match, the last one visited wins; if none match, null is returned.
     */
    public static String getKey(HashMap<String,Integer> map,int value) {
        String str = null;
        for(String key:map.keySet()) {
            if(map.get(key).equals(value)) {
                str = key;
            }
        }
        return str;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public class ImageOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Every icon's position is accepted. If no id maps to the position, getKey returns null
            // and parseInt throws NumberFormatException.
            int idx = Integer.parseInt(v.getTag().toString());
            // Positions outside the row's current children are ignored.
            if (idx >= 0 && idx < ll.getChildCount()) {
                index = idx;
                markSelectedIcon(index);
                icon_id = Integer.parseInt(getKey(mIconPositions, index));
            }
        }
    }

}
