package com.veltarel.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView showing an icon glyph given as text (the report rows set a string resource).
 */
public class FontAwesome extends TextView {

    public FontAwesome(Context context) {
        super(context);
    }

    public FontAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontAwesome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
