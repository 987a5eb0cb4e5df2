/*
 * Loads the URL passed in the intent's url extra into a WebView with JavaScript enabled. The
 * header title is chosen from the URL text, and the back arrow closes the activity.
 */
package com.veltarel.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.R;

public class LegalActivity extends AppCompatActivity {

    WebView mWebview;
    String url;
    TextView txt_term_privacy;
    ImageView backArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen bounds, under the system
        // bars; it is applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.activity_legal);

        txt_term_privacy = findViewById(R.id.txt_term_privacy);
        backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mWebview = findViewById(R.id.help_webview);
        mWebview.getSettings().setJavaScriptEnabled(true);

        url = getIntent().getStringExtra("url");
        // Without a url extra nothing loads, and the header keeps its layout text.
        if (url != null) {
            // "terms" is checked first, so a URL containing both words gets the Terms & Conditions
            // title. A URL with neither word keeps the default title but still loads.
            if (url.contains("terms")) {
                txt_term_privacy.setText("Terms & Conditions");
            } else if (url.contains("privacy")) {
                txt_term_privacy.setText("Privacy Policy");
            }
            mWebview.loadUrl(url);

        }
    }
}
