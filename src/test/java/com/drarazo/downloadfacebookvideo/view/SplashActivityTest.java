/*
 * Robolectric tests of the splash screen. On launch it creates the download folder and stores its
 * path both in Util.DOWNLOAD_LOCATION and in the config, then starts HomeActivity after 3000 ms of
 * looper time. The PreferencesManager singleton is reset by reflection to imitate a new process,
 * so a second launch has to read the saved config back. The second test checks that a recreated
 * splash starts Home only once, and that a splash left with back before the delay starts nothing.
 */
package com.drarazo.downloadfacebookvideo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.drarazo.downloadfacebookvideo.model.PreferencesManager;
import com.drarazo.downloadfacebookvideo.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstLaunchCreatesFolderAndConfigAndOpensHomeAfterThreeSeconds() throws Exception {
        // Clears the private static field so that getInstance has to build a new manager, as on a
        // first launch.
        Field instance = PreferencesManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Default folder expected on a first launch: "Video Downloader" under external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "Video Downloader");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(folder.isDirectory());
        assertEquals(folder.getAbsolutePath(), Util.DOWNLOAD_LOCATION);
        assertEquals(folder.getAbsolutePath(), PreferencesManager.getInstance(splash).getConfigData().getDownloadLocation());

        // 2900 ms is just short of the delay, so nothing has started yet; the next 100 ms reach
        // 3000, and Home starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A second launch, with a fresh process, reads the saved config back.
        instance.set(null, null);
        // Clearing the static path proves that the next launch sets it from the saved config, not
        // from what is left in memory.
        Util.DOWNLOAD_LOCATION = null;
        // The change is written through a throwaway manager, then the singleton is reset again so
        // that the launch must read it back from storage.
        PreferencesManager.getInstance(splash).getConfigData().setDownloadLocation("/elsewhere");
        PreferencesManager.getInstance(splash).saveConfigData();
        instance.set(null, null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("/elsewhere", Util.DOWNLOAD_LOCATION);
    }

    @Test
    public void rotatingOpensHomeOnceAndLeavingOpensItNever() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // recreate() imitates a rotation: two splash instances live through the delay, yet only
        // one Home start may follow.
        splash.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // The application-level queue sees starts from both the old and the recreated activity; a
        // null on the second poll shows there was no duplicate.
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        assertNotNull(application.getNextStartedActivity());
        assertNull(application.getNextStartedActivity());

        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed before the delay and the activity is torn down, so the pending Home
        // start must be dropped and nothing appears 3000 ms later.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(application.getNextStartedActivity());
    }
}
