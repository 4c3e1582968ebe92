/*
 * Creates and discards one WebView when the process starts, loading the WebView implementation
 * early; any exception there is printed and startup continues.
 */
package com.welvilio.space;

import android.app.Application;
import android.webkit.WebView;

public class WelviLioApplication extends Application {
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Инициализируем WebView
        initWebView();
    }
    
    private void initWebView() {
        try {
            // Предварительно инициализируем WebView
            new WebView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
