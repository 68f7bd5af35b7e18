package sg.com.velnelio.mystorage.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows the terms of use (the page terms.html of the app's assets). Back returns to the screen
 * that asked for them.
 */
public class WebContentActivity extends Activity {
    private static final String TERMS_URL = "file:///android_asset/terms.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_content);

        TextView titleTV = (TextView) findViewById(R.id.title);
        titleTV.setText(R.string.terms_title);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.hs_out_from_left);
            }
        });

        WebView webView = (WebView) findViewById(R.id.web_content);
        webView.loadUrl(TERMS_URL);
    }
}
