package com.veltarel.util;

import android.widget.EditText;

public class Validation {

    /**
     * False when the field is blank, and the field then shows an error.
     */
    public static boolean hasText(EditText editText) {
        editText.setError(null);
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError("Required");
            return false;
        }
        return true;
    }
}
