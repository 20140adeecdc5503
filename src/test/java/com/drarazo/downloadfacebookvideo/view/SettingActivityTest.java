/*
 * Robolectric tests of the settings screen. Each test opens SettingActivity on a config that
 * TestHomeActivity.freshConfig has just saved, finds the SettingFragment in its container, and
 * drives its preferences by click or by a hand-made activity result. They check three things: the
 * download folder chosen through the document-tree picker, the stored night-mode flag and the
 * restart into HomeActivity, and whether the ads category is shown for premium users. setUp and
 * tearDown both clear AppCompat's static record of activities, and tearDown also resets the
 * default night mode, so no test's state leaks into the next.
 */
package com.drarazo.downloadfacebookvideo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

import com.drarazo.downloadfacebookvideo.R;
import com.drarazo.downloadfacebookvideo.model.PreferencesManager;
import com.drarazo.downloadfacebookvideo.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Returned by freshConfig in setUp; the tests read the saved download location and set premium
     * through it.
     */
    private PreferencesManager mPreferencesManager;
    /**
     * Set by open() to the latest activity built, so the tests can read the intents it started and
     * whether it is finishing.
     */
    private SettingActivity mActivity;

    /** Night mode changes recreate every activity that AppCompat still knows, also earlier tests' ones. */
    private static void forgetEarlierActivities() throws Exception {
        // Reads the private static field by name through reflection; clearing the collection it
        // holds drops every delegate registered so far.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so the night-mode test cannot recreate activities
        // left over from earlier tests.
        forgetEarlierActivities();
        // Resets the singleton and saves a config whose folder is external storage's downloads, so
        // every test starts from the same summary.
        mPreferencesManager = TestHomeActivity.freshConfig(RuntimeEnvironment.getApplication(),
                new File(Environment.getExternalStorageDirectory(), "downloads"));
    }

    @After
    public void tearDown() throws Exception {
        forgetEarlierActivities();
        // The default night mode is static AppCompat state, so a test that turns it on would
        // otherwise leave later tests in night mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private SettingFragment open() {
        // setup() drives create, start and resume, and the idle runs posted work such as the
        // fragment transaction before the fragment is looked up.
        mActivity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null if no fragment is attached to settings_container.
        return (SettingFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    @Test
    public void downloadLocationPicksAFolderTree() {
        SettingFragment fragment = open();
        Preference location = fragment.findPreference("download_location");
        // Before any choice, the summary shows the folder that freshConfig put in
        // Util.DOWNLOAD_LOCATION.
        assertEquals(Util.DOWNLOAD_LOCATION, location.getSummary());

        location.performClick();
        // A click must launch the system folder-tree picker and change nothing by itself.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(mActivity).getNextStartedActivity().getAction());
        Intent picked = new Intent().setData(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Movies"));
        // Plays the picker's answer back by hand with request code 100, which the test takes to be
        // the fragment's own code; tree id primary:Movies must map to external storage's Movies
        // folder.
        fragment.onActivityResult(100, Activity.RESULT_OK, picked);
        String movies = Environment.getExternalStorageDirectory().getPath() + "/Movies";
        // The chosen path must reach three places: the static Util field, the saved config and the
        // summary.
        assertEquals(movies, Util.DOWNLOAD_LOCATION);
        assertEquals(movies, mPreferencesManager.getConfigData().getDownloadLocation());
        assertEquals(movies, location.getSummary());
    }

    @Test
    public void nightModeIsStoredAndRestartsHomeInIt() {
        // One click turns the flag on, stored in the default shared preferences under night_mode.
        open().findPreference("night_mode").performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("night_mode", false));
        Intent home = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP together with isFinishing shows that settings closes and Home is brought back
        // rather than stacked on top.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(mActivity.isFinishing());

        // A freshly started home activity must turn the stored flag into AppCompat's default mode
        // YES.
        Robolectric.buildActivity(TestHomeActivity.class).setup();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void adsCategoryIsHiddenForPremiumUsersOnly() {
        assertTrue(open().findPreference("ads_category").isVisible());
        // Only the in-memory config changes; the second open() builds a new activity and fragment,
        // which must then hide the category.
        mPreferencesManager.getConfigData().setPremium(true);
        assertFalse(open().findPreference("ads_category").isVisible());
    }
}
