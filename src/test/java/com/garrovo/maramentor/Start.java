/*
 * Runs the app headless. It launches whatever activity the manifest names as launcher, lets two
 * simulated seconds pass, and then launches the activity that launcher started. It then prints the
 * class and visibility of each child of that screen's root layout, with the URL of any WebView.
 * main runs this as a single JUnit class outside a test runner and exits with its result status.
 */
package com.garrovo.maramentor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the launcher activity, then the one it asks for. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Set before runClasses, since Robolectric reads it when its runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1); // else Robolectric's looper keeps the JVM up
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Two seconds must cover the splash delay; if nothing was started by then,
        // getNextStartedActivity returns null and launch fails on getComponent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup content = launch(shadowOf(splash).getNextStartedActivity()).findViewById(android.R.id.content);
        // Assumes the layout's root view is a ViewGroup; the cast fails otherwise.
        ViewGroup screen = (ViewGroup) content.getChildAt(0);
        for (int i = 0; i < screen.getChildCount(); i++) {
            View view = screen.getChildAt(i);
            String url = view instanceof WebView ? ", loaded " + ((WebView) view).getUrl() : "";
            System.out.println("  " + view.getClass().getSimpleName() + (view.isShown() ? " shown" : " hidden") + url);
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        System.out.println("Started " + intent.getComponent().getClassName());
        // asSubclass throws if the intent names a class that is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, so isShown
        // reflects a displayed screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
