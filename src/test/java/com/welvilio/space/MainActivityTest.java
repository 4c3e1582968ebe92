/*
 * Tests how MainActivity wires its views, using Robolectric shadows. Callbacks are taken from the
 * WebView's shadow and called directly instead of through a real page load. Each test gets a
 * fresh, resumed activity from setUp. The MockWebServer is made per test and shut down in tearDown
 * even when the test does not use it.
 */
package com.welvilio.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MockWebServer server = new MockWebServer();
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private WebViewClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
        shadowWebView = shadowOf(webView);
        // The client MainActivity installed, so calling it runs the activity's own overrides.
        client = shadowWebView.getWebViewClient();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void progressBarShowsLoadingAndHidesWhenDone() {
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        WebChromeClient chromeClient = shadowWebView.getWebChromeClient();

        // At 40 the bar stays visible with that value. At 100 it turns GONE, not INVISIBLE.
        chromeClient.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertEquals(40, progressBar.getProgress());

        chromeClient.onProgressChanged(webView, 100);
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsUntilThePageHasFinished() {
        SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipe_refresh);
        // Set by hand because the listener is called directly and no swipe starts the spinner.
        swipeRefresh.setRefreshing(true);
        // The layout offers no getter for its listener, so the test reads the field by name.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipeRefresh, "mListener");

        listener.onRefresh();
        assertEquals(1, shadowWebView.getReloadInvocations());

        // The finished page, not the reload call, is what stops the spinner.
        client.onPageFinished(webView, "https://welvilio.space/");
        assertFalse(swipeRefresh.isRefreshing());
    }

    @Test
    public void backKeyStepsBackThroughHistoryThenLeaves() {
        // The shadow decides canGoBack. With history, back must step back and keep the activity;
        // without it, back must finish the activity and make no further goBack call.
        shadowWebView.setCanGoBack(true);
        pressBack();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowWebView.setCanGoBack(false);
        pressBack();
        // The count is still one, so the second press did not step back.
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void externalLinksOpenOutsideAndOthersStayInTheWebView() {
        // The dial link is handled outside: the call returns true and starts a DIAL intent with
        // the number unchanged. The site's own path returns false and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+79990001122"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+79990001122", dial.getDataString());

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://welvilio.space/events"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Instrumenting the app's classes lets Robolectric's clock stand in for System.currentTimeMillis there.
    @Test
    @Config(instrumentedPackages = "com.welvilio.space")
    public void subResourcesAreCachedAndExpiredOnesClearedOnLowMemory() throws Exception {
        // Only one answer is queued, and the request count of one shows that the POST and
        // main-frame calls never reached the server.
        server.enqueue(new MockResponse().setBody("L = {};").setHeader("Content-Type", "application/javascript"));
        String url = server.url("/activity/map.js").toString();
        // The cache is shared across the app and may already hold entries, so the test checks
        // growth from this count rather than an absolute size.
        int cachedBefore = ResourceCacheHelper.getInstance(activity).getCacheSize();

        WebResourceResponse response = client.shouldInterceptRequest(webView, request(url, "GET", false));
        assertEquals("L = {};", new String(response.getData().readAllBytes(), "UTF-8"));
        // The default shouldInterceptRequest returns null, and the activity falls back to it for
        // POST and main-frame requests.
        assertNull(client.shouldInterceptRequest(webView, request(url, "POST", false)));
        assertNull(client.shouldInterceptRequest(webView, request(url, "GET", true)));
        assertEquals(1, server.getRequestCount());
        assertEquals(cachedBefore + 1, ResourceCacheHelper.getInstance(activity).getCacheSize());

        // Five hours on, every entry present counts as expired, since the size must reach zero and
        // not merely fall by one.
        ShadowSystemClock.advanceBy(Duration.ofHours(5));
        activity.onLowMemory();
        assertEquals(0, ResourceCacheHelper.getInstance(activity).getCacheSize());
    }

    @Test
    public void finishedPageGetsThePageScripts() {
        // The scripts run in onPageFinished need the JavaScript that onCreate turns on.
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        client.onPageFinished(webView, "https://welvilio.space/");
        // The shadow keeps only the last evaluated script, so this marker must be in the final
        // injection onPageFinished makes.
        assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("L.Browser.canvas = true"));
    }

    private void pressBack() {
        // Activity starts tracking the back key on down and calls onBackPressed on up, so both
        // events are needed.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * A minimal request with a fixed URL, method and frame flag. The activity's intercept reads
     * only these three; redirect, gesture and headers stay empty.
     */
    private static WebResourceRequest request(String url, String method, boolean forMainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return forMainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return method;
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
