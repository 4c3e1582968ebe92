/*
 * Calls ExternalAppsHelper through the WebViewClient that MainActivity installs, so each open is a
 * real navigation callback. Robolectric's package manager stands in for installed apps, and the
 * shadow activity records each started intent. assertOpened takes the next recorded intent and
 * checks that it is a VIEW with the given data and target package. A null package means an
 * untargeted intent that any browser can take.
 */
package com.welvilio.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalAppsHelperTest {

    /**
     * Pairs a link with the package that should receive it. Each link must open on the web while
     * nothing is installed and in its own app once that app is installed.
     */
    private static final String[][] LINKS_AND_APPS = {
            {"https://t.me/welvilio", "org.telegram.messenger"},
            {"https://discord.gg/welvilio", "com.discord"},
            {"https://vk.com/welvilio", "com.vkontakte.android"},
            {"https://instagram.com/welvilio", "com.instagram.android"},
            {"https://x.com/welvilio", "com.twitter.android"},
            {"https://youtu.be/welvilio", "com.google.android.youtube"},
    };

    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void linksOpenTheirAppWhenInstalledElseTheWeb() {
        // The first pass runs with nothing installed, so every link must leave as an untargeted
        // VIEW.
        for (String[] linkAndApp : LINKS_AND_APPS) {
            assertTrue(open(linkAndApp[0]));
            assertOpened(linkAndApp[0], null);
        }
        // Installs accumulate across rows. Because each link still targets its own package, no
        // link is taken by an app installed for an earlier row.
        for (String[] linkAndApp : LINKS_AND_APPS) {
            install(linkAndApp[1]);
            assertTrue(open(linkAndApp[0]));
            assertOpened(linkAndApp[0], linkAndApp[1]);
        }
    }

    @Test
    public void firstMatchingCheckWins() {
        // A link for one app that carries another app's link in its query goes to the first app. A
        // dial link whose query holds a messenger host still dials.
        install("org.telegram.messenger");
        install("com.google.android.youtube");

        open("https://t.me/share?url=https://youtube.com/welvilio");
        assertOpened("https://t.me/share?url=https://youtube.com/welvilio", "org.telegram.messenger");

        open("tel:+79990001122?t.me/welvilio");
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void whatsAppGetsThePhoneAndTextOfWaMeLinks() {
        open("https://wa.me/79990001122?text=Hi");
        assertOpened("https://wa.me/79990001122?text=Hi", null);

        install("com.whatsapp");
        open("https://wa.me/79990001122?text=Hi");
        assertOpened("whatsapp://send?phone=79990001122&text=Hi", "com.whatsapp");
        open("https://wa.me/79990001122");
        assertOpened("whatsapp://send?phone=79990001122", "com.whatsapp");
        open("whatsapp://send?phone=79990001122");
        assertOpened("whatsapp://send?phone=79990001122", "com.whatsapp");
    }

    @Test
    public void telegramSchemeOpensTheWebWithoutTheApp() {
        // With no app installed, the messenger's own scheme becomes the matching web link, keeping
        // the resolve target and the query.
        open("tg://resolve?domain=welvilio");
        assertOpened("https://t.me/resolve?domain=welvilio", null);
    }

    @Test
    public void linkThatNothingCanOpenIsLeftToTheWebView() {
        // With checkActivities on, starting an intent that no activity resolves fails. A dial link
        // then returns false and nothing is recorded.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(open("tel:+79990001122"));
        assertFalse(open("https://welvilio.space/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private boolean open(String url) {
        return client.shouldOverrideUrlLoading(webView, url);
    }

    /**
     * A bare PackageInfo with only a name is enough for the tests that expect a targeted intent.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Takes the oldest recorded start, so each call uses up one intent. If nothing was started,
     * the intent is null and the test fails here.
     */
    private void assertOpened(String url, String packageName) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        assertEquals(packageName, intent.getPackage());
    }
}
