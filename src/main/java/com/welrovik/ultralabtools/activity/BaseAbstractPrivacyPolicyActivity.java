package com.welrovik.ultralabtools.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.welrovik.ultralabtools.R;

/**
 * Shows the privacy policy page shipped in the app's assets; its back button closes the screen.
 */
public abstract class BaseAbstractPrivacyPolicyActivity extends AppCompatActivity {
    /**
     * The page is read from the APK's assets folder, so it needs no network.
     */
    public static final String POLICY_URL = "file:///android_asset/privacy_policy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        ((WebView) findViewById(R.id.privacy_policy_web_view)).loadUrl(POLICY_URL);
        // The back button acts like the system back, which finishes this screen.
        findViewById(R.id.privacy_policy_back).setOnClickListener(v -> onBackPressed());
    }
}
