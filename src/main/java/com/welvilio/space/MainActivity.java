/*
 * Hosts the site in one WebView. The activity loads the start page and sends each navigation
 * through ExternalAppsHelper. Sub-resource GETs are answered from ResourceCacheHelper, and after
 * every finished page the activity runs the WebViewUtils page scripts. The WebChromeClient drives
 * the progress bar, a swipe reloads the page, and onPageFinished stops the refresh spinner. Back
 * walks the WebView history before leaving, and low memory asks the cache to drop expired entries.
 */
package com.welvilio.space;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MainActivity extends Activity {

    /**
     * Start page, loaded once at the end of onCreate; AppStartTest checks against the same string.
     */
    private static final String SITE_URL = "https://welvilio.space/";

    private WebView webView;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    /**
     * Shared by the intercept callback, which reads it off the main thread, and by onLowMemory.
     */
    private ResourceCacheHelper resourceCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webview);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progressBar);

        resourceCache = ResourceCacheHelper.getInstance(this);

        // The page scripts of WebViewUtils need JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // The form with a URL string is the one that the WebView calls on every version from API 21.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True means the helper handled the link outside the app (the tests see a started
                // activity), so the WebView skips the load. False leaves the navigation to the
                // WebView, as it does for the site's own pages.
                return ExternalAppsHelper.handleExternalLink(MainActivity.this, url);
            }

            // The WebView calls this off the main thread, where getResource may block on the network.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Main-frame documents and non-GET requests skip the cache, since a POST body
                // could not be replayed from it. Only sub-resources such as scripts, styles and
                // images are looked up.
                if ("GET".equals(request.getMethod()) && !request.isForMainFrame()) {
                    WebResourceResponse response = resourceCache.getResource(request.getUrl().toString());
                    // The cache tests show a null result for an error status or an unreachable
                    // server, and that case falls through to the WebView's own loading.
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the spinner that a pull to refresh started; on ordinary loads it is
                // already off.
                swipeRefresh.setRefreshing(false);
                // These scripts run only once the page has finished, so they see the loaded
                // document, and they run again after every reload.
                WebViewUtils.preloadCriticalResources(view);
                WebViewUtils.optimizeForMobile(view);
                WebViewUtils.injectMobileUIOptimizations(view);
                WebViewUtils.injectWelviLioSpecificOptimizations(view);
                WebViewUtils.injectLeafletOptimizations(view);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar shows and follows the value, so 40 shows 40. At 100 it becomes
                // GONE and takes no layout space.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // A pull only reloads; the spinner stays on until the reload reaches onPageFinished.
        swipeRefresh.setOnRefreshListener(webView::reload);

        webView.loadUrl(SITE_URL);
    }

    @Override
    public void onBackPressed() {
        // With history, back steps one page back in the WebView; only an empty history reaches the
        // default, which finishes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Removes expired entries only. MainActivityTest sees the size fall to zero once the clock
        // is five hours ahead.
        resourceCache.clearExpiredCache();
    }
}
