/*
 * The single test follows the launcher intent into SplashActivity and idles the clock through the
 * splash delay. It then builds MainActivity from the intent the splash recorded and checks the URL
 * its WebView last loaded. start builds each activity through its lifecycle, and print dumps its
 * view tree.
 */
package com.welvilio.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, with Robolectric as the phone: taps the launcher icon, prints each screen that
 * comes up, and fails when the launcher, the splash or the main screen does not.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheSplashThenTheSite() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The application object must be the app's own subclass, so the manifest has to name it.
        assertTrue(context instanceof WelviLioApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names no launcher", launch);
        // The launcher must point at the splash, not at the main activity.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = start(launch);
        // Runs the delayed post. Idling for less than the delay would leave the splash unfinished
        // and no next intent recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY_MS));
        assertTrue(splash.isFinishing());

        // Robolectric records started activities instead of launching them, so the next screen is
        // built by hand from the recorded intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = start(next);
        WebView webView = main.findViewById(R.id.webview);
        assertEquals("https://welvilio.space/", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Loads the class named by the intent's component and runs setup, which takes it through
     * create, start and resume. The intent is passed in so getIntent returns it.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("== " + type.getSimpleName());
        print(activity.findViewById(android.R.id.content), "  ");
        return activity;
    }

    /**
     * Prints one line per view, depth first, indenting two more spaces per level. Ids show by
     * resource entry name, non-visible views get a mark, and a WebView adds the last URL it
     * loaded.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Views without an id have no entry name, so the lookup is skipped for them.
        if (view.getId() != View.NO_ID) {
            line.append(" @id/").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(" (hidden)");
        }
        if (view instanceof WebView) {
            line.append(" loaded ").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
