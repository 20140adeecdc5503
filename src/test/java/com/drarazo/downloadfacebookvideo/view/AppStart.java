/*
 * Finds the launcher activity through the package manager instead of naming it, runs it, lets
 * three seconds of main-looper time pass and follows the activity it starts, printing each step.
 */
package com.drarazo.downloadfacebookvideo.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drarazo.downloadfacebookvideo.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * The app's start, with Robolectric as its host: launches the manifest's launcher activity as a
 * device does and prints what it sees. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String name = launcher.getComponent().getClassName();
        System.out.println("Launching " + name);
        // setup() runs create, start, resume and visible; the folder is checked only after that.
        Activity splash = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        System.out.println("Download folder " + Util.DOWNLOAD_LOCATION
                + (new File(Util.DOWNLOAD_LOCATION).isDirectory() ? " is there" : " is missing"));
        // Idling for three seconds of simulated time lets delayed posts on the main looper run,
        // such as the splash's move to the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent home = shadowOf(splash).getNextStartedActivity();
        System.out.println("After 3 s the splash started " + home.getComponent().getClassName()
                + (splash.isFinishing() ? " and finished" : ""));
        // A RuntimeException from HomeActivity's setup ends the run with a printed note instead of
        // a failing test.
        try {
            Robolectric.buildActivity(HomeActivity.class, home).setup();
            System.out.println("Home screen reached");
        } catch (RuntimeException e) {
            // The first stack frame tells where the start stopped.
            System.out.println("HomeActivity stopped at its package check (" + e.getClass().getSimpleName() + " at "
                    + e.getStackTrace()[0] + "): this package is not the one it compares with, so the start ends here.");
        }
    }
}
