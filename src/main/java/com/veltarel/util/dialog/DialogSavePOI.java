/*
 * Shows a form dialog for entering a point of interest's name and address and choosing one of
 * three types, then hands the values to savePOI when both text fields are filled. The type field
 * is shared state: the radio group listener rewrites it, the save click reads it, and when an
 * existing point is passed in, showDialog copies its type first so that iniData can check the
 * matching button. savePOI does nothing here; a subclass that overrides it receives the entered
 * values. The single Dialog is created lazily and reused across shows, with its content view set
 * again on each show.
 */
package com.veltarel.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.model.PointOfInterest;
import com.veltarel.util.Validation;

public class DialogSavePOI {
    RadioButton radioButton1;
    RadioButton radioButton2;
    RadioButton radioButton3;
    PointOfInterest pointOfInterest;
    private  String address;
    private Context context;
    private Dialog mDialog;
    /**
     * Holds one of "waypoint", "geofence" or "yard" while the form is open.
     */
    private String type = "waypoint";
    private EditText txt_name, txt_address;
    private RadioGroup radioType;
    private TextView txt_save, txt_cancel;

    public DialogSavePOI(Context context, PointOfInterest pointOfInterest, String address) {
        this.context = context;
        this.pointOfInterest = pointOfInterest;
        this.address = address;
    }

    protected void savePOI(String name, String address, String type) {

    }

    /**
     * The listeners are attached before iniData runs, so checking a button while pre-filling also
     * passes through the type listener.
     */
    public void showDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(context);
        }
        mDialog.setContentView(R.layout.dialog_custom_efence);
        // The fresh form shows the first type checked, so the type chosen on an earlier show is dropped.
        type = "waypoint";
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starting from the window's current attributes means only the width and height change:
        // full width, and height fitted to the content.
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.show();
        mDialog.getWindow().setAttributes(lp);

        radioType = mDialog.findViewById(R.id.poi_type);
        radioButton1 = mDialog.findViewById(R.id.radioButton1);
        radioButton2 = mDialog.findViewById(R.id.radioButton2);
        radioButton3 = mDialog.findViewById(R.id.radioButton3);

        // radioButton2 maps to "geofence" and radioButton3 to "yard"; any other checked id falls
        // back to "waypoint".
        radioType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.radioButton2)
                    type = "geofence";
                else if (checkedId == R.id.radioButton3)
                    type = "yard";
                else
                    type = "waypoint";
            }
        });

        txt_name = mDialog.findViewById(R.id.txt_name);
        txt_address = mDialog.findViewById(R.id.txt_address);
        txt_save = mDialog.findViewById(R.id.txt_save);
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If either field is empty, nothing is saved and the dialog stays open for
                // correction.
                if (checkValidation())
                {
                    savePOI(txt_name.getText().toString(), txt_address.getText().toString(), type);
                    dismissDialog();
                }
            }
        });
        txt_cancel = mDialog.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        // When editing, the stored type replaces the "waypoint" default before iniData selects a
        // button from it. Otherwise only the address passed to the constructor is pre-filled.
        if(pointOfInterest!=null)
        {
            type = pointOfInterest.getType();
            iniData(pointOfInterest);
        }
         else
            txt_address.setText(address);
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }

    /**
     * Chooses the radio button from the type field, not from the argument's own type, so type must
     * be set before this is called.
     */
    public void iniData(PointOfInterest pointOfInterest)
    {
        txt_name.setText(pointOfInterest.getName());
        txt_address.setText(pointOfInterest.getAddress());
        txt_address.setText(pointOfInterest.getAddress());
        // A type other than "geofence" or "yard" checks the first button.
        if(type.equals("geofence"))
        {
            radioButton2.setChecked(true);
        }else if(type.equals("yard"))
        {
            radioButton3.setChecked(true);
        }
        else
        {
            radioButton1.setChecked(true);
        }
    }
    /**
     * Creating the dialog here lets a listener be attached before the first show; showDialog then
     * reuses the same Dialog, so the listener is kept.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (mDialog == null) {
            mDialog = new Dialog(context);
        }
        mDialog.setOnDismissListener(listener);
    }

    /**
     * Returns true only when both the name and the address have text.
     */
    private boolean checkValidation() {

        boolean nameValid, addressValid;

        nameValid = Validation.hasText(txt_name);
        addressValid = Validation.hasText(txt_address);

        if (!addressValid)
            return false;
        return nameValid;

    }

}
