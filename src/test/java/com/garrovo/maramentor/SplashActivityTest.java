/*
 * Checks that the app's launcher entry is SplashActivity and that, on the paused main looper, it
 * starts WebViewActivity and finishes exactly when its splash delay runs out, not a millisecond
 * sooner.
 */
package com.garrovo.maramentor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherHandsOverToWebScreenAfterSplashDuration() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launch intent must resolve to SplashActivity, or the rest of the test
        // would be checking some other entry point.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // Only create() is driven, so the test relies on the handover being scheduled from
        // onCreate.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).create().get();
        // If the duration were 2000 ms, this advances the clock to 1999 ms, so nothing has started
        // yet; the 1 ms step below then reaches 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.getSPLASH_DURATION() - 1));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
