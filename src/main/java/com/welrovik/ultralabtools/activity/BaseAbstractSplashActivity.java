package com.welrovik.ultralabtools.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welrovik.ultralabtools.BaseConstants;
import com.welrovik.ultralabtools.R;

/**
 * The first screen: shows the splash layout and hands over to the subclass's start().
 */
public abstract class BaseAbstractSplashActivity extends AppCompatActivity implements BaseConstants {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // start() runs after the splash layout is set. It runs again each time the activity is
        // re-created.
        start();
    }

    protected abstract void start();
}
