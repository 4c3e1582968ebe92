/*
 * Shows the splash layout for SPLASH_DELAY_MS, then starts MainActivity and finishes, so back from
 * the site does not return to the splash.
 */
package com.welvilio.space;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class SplashActivity extends Activity {

    /**
     * Package-private so AppStartTest can idle the main looper for exactly this delay.
     */
    static final long SPLASH_DELAY_MS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }, SPLASH_DELAY_MS);
    }
}
