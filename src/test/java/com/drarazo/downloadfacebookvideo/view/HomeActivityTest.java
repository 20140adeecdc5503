/*
 * Drives the home screen through TestHomeActivity under Robolectric: bottom navigation and back
 * handling, the first-use how-to, the Facebook shortcut, opening from a notification, the one-time
 * rating prompt and the remove-ads purchase flow. Each test starts with a fresh PreferencesManager
 * and config from freshConfig, and reads results from that shared config, from the views, from
 * started intents and from toasts. Most checks idle the main looper first so that posted fragment
 * transactions have run.
 */
package com.drarazo.downloadfacebookvideo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.drarazo.downloadfacebookvideo.R;
import com.drarazo.downloadfacebookvideo.model.ConfigData;
import com.drarazo.downloadfacebookvideo.model.MyDownload;
import com.drarazo.downloadfacebookvideo.model.PreferencesManager;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private PreferencesManager mPreferencesManager;

    @Before
    public void setUp() throws Exception {
        // Kept so tests can change the config before starting an activity and read what the
        // activity stored.
        mPreferencesManager = TestHomeActivity.freshConfig(RuntimeEnvironment.getApplication(),
                new File(Environment.getExternalStorageDirectory(), "downloads"));
    }

    /**
     * Builds and fully starts an activity, then idles so startup work posted to the main looper
     * has run.
     */
    private static TestHomeActivity start(Intent intent) {
        TestHomeActivity activity = Robolectric.buildActivity(TestHomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Idles first so any pending fragment transaction is applied, then returns what fills the
     * frame.
     */
    private static Fragment screen(TestHomeActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    @Test
    public void bottomMenuSwitchesScreensAndBackReturnsToUrlThenExitsOnSecondPress() {
        TestHomeActivity activity = start(null);
        // Startup asks for three permissions in one request.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        BottomNavigationView bottom = activity.findViewById(R.id.bottom_navigation);
        assertTrue(screen(activity) instanceof UrlFragment);

        bottom.setSelectedItemId(R.id.web);
        assertTrue(screen(activity) instanceof WebFragment);
        // The web screen loads Facebook's mobile site.
        assertEquals("https://m.facebook.com/", shadowOf((android.webkit.WebView) screen(activity).getView()).getLastLoadedUrl());
        // Back from any other screen returns to the URL screen, and the bottom bar's first item is
        // checked again.
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof UrlFragment);

        bottom.setSelectedItemId(R.id.download);
        assertTrue(screen(activity) instanceof DownloadFragment);
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof UrlFragment);
        assertTrue(bottom.getMenu().getItem(0).isChecked());

        // On the URL screen the first back only shows a toast; the second one finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.back_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void howToShowsOnFirstUseAndFromTheDrawer() {
        View howTo = start(null).findViewById(R.id.how_to_constraintLayout);
        assertEquals(View.VISIBLE, howTo.getVisibility());

        // With the first-use flag off, a new activity starts with the how-to hidden until the
        // drawer item shows it.
        mPreferencesManager.getConfigData().setIsOneTimeHowTo(false);
        TestHomeActivity activity = start(null);
        howTo = activity.findViewById(R.id.how_to_constraintLayout);
        assertEquals(View.GONE, howTo.getVisibility());
        ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.how_to, 0);
        assertEquals(View.VISIBLE, howTo.getVisibility());
    }

    @Test
    public void facebookIconOpensTheAppWhenInstalledElseTheSite() {
        TestHomeActivity activity = start(null);
        MaterialToolbar toolbar = activity.findViewById(R.id.topAppBar);
        // The test package manager knows no Facebook package, so the site opens.
        toolbar.getMenu().performIdentifierAction(R.id.facebook_icon, 0);
        assertEquals("https://www.facebook.com/", shadowOf(activity).getNextStartedActivity().getDataString());

        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.Main");
        // Registering a launcher activity for the Facebook package lets getLaunchIntentForPackage
        // find it, so the app is started instead.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(facebook);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(facebook, filter);
        toolbar.getMenu().performIdentifierAction(R.id.facebook_icon, 0);
        assertEquals(facebook, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void startedFromNotificationShowsDownloadScreen() {
        Intent fromNotification = new Intent().putExtra("started_from", true);
        // The extra works both at launch and when delivered to an already running activity through
        // newIntent.
        assertTrue(screen(start(fromNotification)) instanceof DownloadFragment);

        // An activity started without the extra opens on the URL screen.
        ActivityController<TestHomeActivity> controller = Robolectric.buildActivity(TestHomeActivity.class).setup();
        assertTrue(screen(controller.get()) instanceof UrlFragment);
        controller.newIntent(fromNotification);
        assertTrue(screen(controller.get()) instanceof DownloadFragment);
    }

    @Test
    public void ratingPromptShowsOnceAfterADownloadAndOpensTheStoreWithARating() {
        TestHomeActivity activity = start(null);
        View prompt = activity.findViewById(R.id.rating_relativeLayout);
        assertEquals(View.GONE, prompt.getVisibility());
        // A completed download shows the rating prompt.
        activity.onCompleteDownload(new MyDownload(1, "u", "/none/a.mp4", 100, 4, ""));
        assertEquals(View.VISIBLE, prompt.getVisibility());

        activity.findViewById(R.id.ratingRate_button).performClick();
        // Rate with no stars set is refused and the prompt stays.
        assertEquals("Rate App First", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, prompt.getVisibility());

        ((MaterialRatingBar) activity.findViewById(R.id.rate_ratingBar)).setRating(4);
        activity.findViewById(R.id.ratingRate_button).performClick();
        // The chosen rating is stored, the prompt hides and a store page opens.
        assertEquals(4f, mPreferencesManager.getConfigData().getRating(), 0);
        assertEquals(View.GONE, prompt.getVisibility());
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id="));

        // Even with the stored rating cleared, a second completion leaves the prompt hidden, so it
        // shows only once.
        mPreferencesManager.getConfigData().setRating(0);
        activity.onCompleteDownload(new MyDownload(2, "u", "/none/b.mp4", 100, 4, ""));
        assertEquals(View.GONE, prompt.getVisibility());
    }

    @Test
    public void removeAdsStaysUnpaidUntilAPurchaseArrives() throws Exception {
        TestHomeActivity activity = start(null);
        MaterialToolbar toolbar = activity.findViewById(R.id.topAppBar);
        // Remove ads is tapped from the toolbar and from the drawer; without a purchase update
        // nothing turns premium and the ad view stays.
        toolbar.getMenu().performIdentifierAction(R.id.remove_ads, 0);
        ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.remove_ads, 0);
        ConfigData config = mPreferencesManager.getConfigData();
        assertFalse(config.isPremium());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_template).getVisibility());

        // A purchase whose JSON has purchaseState 2 leaves premium off; the same purchase with
        // purchaseState 1 turns it on.
        String pending = "{\"productId\":\"facedownapp.in.app.product\",\"purchaseState\":2,\"purchaseToken\":\"t\"}";
        activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), Collections.singletonList(new Purchase(pending, "")));
        assertFalse(config.isPremium());

        activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase(pending.replace(":2", ":1"), "")));
        assertTrue(config.isPremium());
        // A new activity reads premium and hides both remove-ads entries and the ad view.
        activity = start(null);
        assertFalse(((MaterialToolbar) activity.findViewById(R.id.topAppBar)).getMenu().findItem(R.id.remove_ads).isVisible());
        assertFalse(((NavigationView) activity.findViewById(R.id.navigation)).getMenu().findItem(R.id.remove_ads).isVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.my_template).getVisibility());

        config.setPremium(false);
        // ITEM_ALREADY_OWNED sets premium even with a null purchase list.
        activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertTrue(config.isPremium());
    }
}
