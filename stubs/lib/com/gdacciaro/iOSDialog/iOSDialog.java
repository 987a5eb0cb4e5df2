// Stand-in for the iOSDialog library's dialog: the library is not served to this build. A plain
// android Dialog showing the title, the subtitle and two labelled buttons that call their listeners.
package com.gdacciaro.iOSDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class iOSDialog extends Dialog {

    iOSDialog(Context context, String title, String subtitle, boolean boldPositiveLabel,
              String positiveLabel, iOSDialogClickListener positiveListener,
              String negativeLabel, iOSDialogClickListener negativeListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad / 2);
        content.setBackgroundColor(0xffffffff);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(17);
        titleView.setTextColor(0xff000000);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        content.addView(titleView);

        TextView subtitleView = new TextView(context);
        subtitleView.setText(subtitle);
        subtitleView.setTextSize(13);
        subtitleView.setTextColor(0xff404040);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setPadding(0, pad / 2, 0, pad);
        content.addView(subtitleView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(button(context, negativeLabel, negativeListener, false),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(context, positiveLabel, positiveListener, boldPositiveLabel),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttons);
        setContentView(content);
    }

    private Button button(Context context, String label, final iOSDialogClickListener listener, boolean bold) {
        Button button = new Button(context);
        button.setText(label);
        button.setAllCaps(false);
        button.setTextColor(0xff007aff);
        button.setBackgroundColor(0xfff2f2f7);
        button.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(iOSDialog.this);
                }
            }
        });
        return button;
    }
}
