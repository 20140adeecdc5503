/*
 * Runs the app's main screen. A drawer, a toolbar and a bottom bar swap URL-entry, web and
 * download fragments in one frame, while a Fetch instance carries out the transfers. A download
 * starts in startDownload, which stores a pending MyDownload record; Fetch's onAdded callback
 * pairs that record with the real download id, adds it to mFileAdapter and persists it through
 * PreferencesManager, and later callbacks only refresh adapter rows. The adapter's ActionListener
 * calls come back here to pause, resume, retry, remove, delete or play items. A single in-app
 * product sets a persisted premium flag that hides the remove-ads entries and stops interstitial
 * ads from showing.
 */
package com.drarazo.downloadfacebookvideo.view;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.drarazo.downloadfacebookvideo.R;
import com.drarazo.downloadfacebookvideo.adapter.FileAdapter;
import com.drarazo.downloadfacebookvideo.listener.ActionListener;
import com.drarazo.downloadfacebookvideo.listener.HowToListener;
import com.drarazo.downloadfacebookvideo.model.MediaScanner;
import com.drarazo.downloadfacebookvideo.model.MyDownload;
import com.drarazo.downloadfacebookvideo.model.PreferencesManager;
import com.drarazo.downloadfacebookvideo.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.DefaultFetchNotificationManager;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.DownloadNotification;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Func;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Registers itself with the billing client for purchase results and with FileAdapter for per-item
 * download actions.
 */
public class HomeActivity extends AppCompatActivity implements PurchasesUpdatedListener, ActionListener {
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private MaterialToolbar mMaterialToolbar;
    private BottomNavigationView mBottomNavigationView;
    private ConstraintLayout mRatingConstraintLayout;
    private RelativeLayout mRatingRelativeLayout;
    private MaterialRatingBar mMaterialRatingBar;
    private Button mRateCloseButton;
    private Button mRateButton;
    private PreferencesManager mPreferencesManager;
    /**
     * One Fetch instance serves the whole screen; the notification manager built in initViews
     * hands this same field back, so notification actions reach the downloads this screen started.
     */
    private Fetch mFetch;
    /**
     * Built once in initViews, seeded with the saved download list, and refreshed from
     * mFetchListener callbacks.
     */
    public FileAdapter mFileAdapter;

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the request
     * made in onCreate.
     */
    int PERMISSION_ALL = 1;
    /**
     * The order here sets the order of grantResults in onRequestPermissionsResult.
     */
    String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Only changes which message the enqueue error callback in startDownload gives; downloads are
     * queued whatever its value.
     */
    boolean mPermissionGranted = false;

    // Sku
    private BillingClient mBillingClient;
    /**
     * Holds only mSku once onCreate has run, and is the list sent in the product details query.
     */
    private List<String> mSkuList = new ArrayList<>();
    private String mSku = "facedownapp.in.app.product";
    /**
     * Stays null until the details query returns an entry whose id equals mSku; removeAds is only
     * reached once skuLoaded is true.
     */
    private SkuDetails mSkuDetails;
    private boolean skuLoaded = false;

    // Ad
    private InterstitialAd mInterstitialAd;

    String p1 = "com.fac";
    String p2 = "edown.downloa";
    String p3 = "dfacebookvideo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the mode applies when the layout is inflated.
        Util.setMode(this);
        setContentView(R.layout.activity_home);

        if (getPackageName().compareTo(p1 + p2 + p3) != 0) {
            String hackSystem = null;
            byte[] bytes = hackSystem.getBytes();
        }

        // Initializing Mobile Ads SDK
        MobileAds.initialize(HomeActivity.this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        Log.d("TAG", "Init Complete");
                    }
                });

        // initViews must come first: it creates mPreferencesManager, mFetch and mFileAdapter,
        // which the listeners, the premium check below and onResume all use.
        initViews();
        initListeners();

        // Initializing skuList
        mSkuList.add(mSku);

        // Initializing billing client
        setupBillingClient();

        // If removed ad
        if (mPreferencesManager.getConfigData().isPremium()) {
            // Premium users never see the purchase entry in either the toolbar or the drawer menu.
            mMaterialToolbar.getMenu().findItem(R.id.remove_ads).setVisible(false);
            mNavigationView.getMenu().findItem(R.id.remove_ads).setVisible(false);
        }

        // Permissions
        if (!hasPermissions(this, PERMISSIONS)) {
            // The outcome arrives later in onRequestPermissionsResult, so mPermissionGranted stays
            // false until then.
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        } else {
            mPermissionGranted = true;
        }

        //  Put UrlFragment or DownloadFragment according to Intent.
       if (getIntent().getBooleanExtra("started_from", false)) {
            changeFragment(new DownloadFragment());
            // Index 2 is taken to be the download tab. setChecked only marks the item, so the
            // bottom bar listener, with its ad check, does not run.
            mBottomNavigationView.getMenu().getItem(2).setChecked(true);
        } else {
            changeFragment(new UrlFragment());
        }
    }

    /**
     * Finds the views, wires the drawer toggle, and builds the shared objects: preferences, the
     * Fetch instance with its notification manager, the adapter and the interstitial ad.
     */
    private void initViews() {

        // Navigation Drawer
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mNavigationView = findViewById(R.id.navigation);

        // Toolbar
        mMaterialToolbar = findViewById(R.id.topAppBar);

        // Bottom navigation
        mBottomNavigationView = findViewById(R.id.bottom_navigation);

        // Rating
        mRatingConstraintLayout = findViewById(R.id.rating_constraintLayout);
        mRatingRelativeLayout = findViewById(R.id.rating_relativeLayout);
        mMaterialRatingBar = findViewById(R.id.rate_ratingBar);
        mRateCloseButton = findViewById(R.id.ratingClose_button);
        mRateButton = findViewById(R.id.ratingRate_button);

        // Navigation Drawer
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mMaterialToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_closed);
        mDrawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        // Remove Ad Menu Icon Animated
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Drawable icon = mMaterialToolbar.getMenu().findItem(R.id.remove_ads).getIcon();
                if (icon instanceof Animatable) {
                    ((Animatable) icon).start();
                }
            }
        }, 1000);

        // Must be set before the adapter below reads the saved download list from it.
        mPreferencesManager = PreferencesManager.getInstance(this);

        // Fetch Configuration
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(3)
                .setNamespace("HomeActivity")
                .setNotificationManager(new DefaultFetchNotificationManager(this) {

                    @Override
                    public Fetch getFetchInstanceForNamespace(String namespace) {
                        // Lets notification actions such as pause or cancel act on this activity's
                        // Fetch instance.
                        return mFetch;
                    }

                    @Override
                    public void updateNotification(NotificationCompat.Builder builder, DownloadNotification notification, Context context) {
                        // Progress updates rebuild the notification often; alerting only once
                        // stops a sound or vibration on each one.
                        builder.setOnlyAlertOnce(true);
                        Intent intent = new Intent(context, HomeActivity.class);
                        intent.putExtra("started_from", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Tapping any download notification reopens this activity with
                        // started_from set. SINGLE_TOP sends it to onNewIntent when the activity
                        // is already on top. All notifications share request code 0, so
                        // FLAG_UPDATE_CURRENT updates one PendingIntent.
                        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                        super.updateNotification(builder, notification, context);
                    }
                })
                .build();

        mFetch = Fetch.Impl.getInstance(fetchConfiguration);

        // File Adapter
        mFileAdapter = new FileAdapter(this, this);
        // Restores downloads saved in earlier sessions so the list is complete before any Fetch
        // callback arrives.
        mFileAdapter.addPreviousDownloadedItems(mPreferencesManager.getConfigData().getMyDownloadList());

        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(HomeActivity.this);
        mInterstitialAd.setAdUnitId(Util.INTERSTITIAL_AD_ID);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one closes, so a later bottom bar tap or completed
                // download has one ready.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });
    }

    /**
     * Wires the drawer, toolbar, bottom bar and rating dialog.
     */
    private void initListeners() {

        // Navigation Drawer
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.how_to: {
                        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
                        // Only fragments that implement HowToListener react to the how-to entry;
                        // for any other fragment the tap just closes the drawer.
                        if (currentFragment instanceof HowToListener) {
                            HowToListener currentListener = (HowToListener) currentFragment;
                            currentListener.onHowToEnableChanged();
                        }
                        break;
                    }
                    case R.id.download: {
                        changeFragment(new DownloadFragment());
                        // setSelectedItemId also runs the bottom bar listener, so the interstitial
                        // check there applies to this path as well.
                        mBottomNavigationView.setSelectedItemId(R.id.download);
                        break;
                    }
                    case R.id.setting: {
                        Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case R.id.remove_ads: {
                        // Until the product details have loaded, tapping remove-ads does nothing.
                        if (skuLoaded) {
                            removeAds();
                        }
                        break;
                    }
                }
                // Runs for every drawer item, including unknown ids.
                mDrawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        // Navigation Toolbar
        mMaterialToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.facebook_icon: {
                        Util.openFacebook(HomeActivity.this, getPackageManager());
                        break;
                    }
                    case R.id.remove_ads: {
                        if (skuLoaded) {
                            removeAds();
                        }
                        break;
                    }
                }
                return true;
            }
        });

        // Bottom Navigation
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Every bottom bar selection shows a loaded interstitial to non-premium users
                // before the fragment changes.
                if (mInterstitialAd.isLoaded() && !mPreferencesManager.getConfigData().isPremium()) {
                    mInterstitialAd.show();
                }
                else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

                switch (item.getItemId()) {
                    case R.id.download: {
                        changeFragment(new DownloadFragment());
                        break;
                    }
                    case R.id.url: {
                        changeFragment(new UrlFragment());
                        break;
                    }
                    case R.id.web: {
                        changeFragment(new WebFragment());
                        break;
                    }
                }
                return true;
            }
        });

        // Rating
        mRatingRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRatingRelativeLayout.setVisibility(View.GONE);
            }
        });

        // Consumes every touch on the rating card so none is passed on to the views beneath it.
        mRatingConstraintLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mRateCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRatingRelativeLayout.setVisibility(View.GONE);
            }
        });

        mRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating of 0 means no star has been chosen yet, so nothing is saved.
                if (mMaterialRatingBar.getRating() == 0) {
                    Toast.makeText(HomeActivity.this, "Rate App First", Toast.LENGTH_SHORT).show();
                } else {
                    // A non-zero stored rating stops the prompt in onCompleteDownload, which only
                    // shows when the rating is 0.
                    mPreferencesManager.getConfigData().setRating(mMaterialRatingBar.getRating());
                    mPreferencesManager.saveConfigData();
                    mRatingRelativeLayout.setVisibility(View.GONE);
                    try {
                        // Tries the store app's market scheme first; when no app can handle it,
                        // the same page opens as a web URL.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            }
        });
    }

    /**
     * Replaces the fragment only when the frame is empty or holds a different class. Selecting the
     * tab that is already shown keeps the existing fragment and its state.
     */
    private void changeFragment(Fragment fragment) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (currentFragment == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
        } else if (!currentFragment.getClass().equals(fragment.getClass())) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.getBooleanExtra("started_from", false)) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
            // Leaves the screen as it is when DownloadFragment is already shown; only the web and
            // URL fragments are replaced.
            if (currentFragment instanceof WebFragment || currentFragment instanceof UrlFragment) {
                // This can run while the activity is not resumed, so commitAllowingStateLoss is
                // used where a plain commit could throw after state is saved.
                getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, new DownloadFragment())
                        .commitAllowingStateLoss();
                mBottomNavigationView.getMenu().getItem(2).setChecked(true);
            }
        }
        super.onNewIntent(intent);
    }
    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array all give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // mPermissionGranted becomes true only when the three requested permissions are granted;
        // otherwise a toast is shown and the flag is cleared.
        if (requestCode == PERMISSION_ALL) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                mPermissionGranted = true;
            } else {
                Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                mPermissionGranted = false;
            }
        }
    }

    // Sku

    public void removeAds() {
        // Relies on mSkuDetails set by loadAllSku; both callers check skuLoaded first.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetails).build();
        mBillingClient.launchBillingFlow(this, billingFlowParams);
    }

    public void setupBillingClient() {
        // Purchase results come back to onPurchasesUpdated in this class, and pending purchases
        // are allowed.
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Product details are only queried after a successful connection. The
                    // disconnect callback is empty, so if setup fails skuLoaded stays false and
                    // remove-ads does nothing.
                    loadAllSku();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void loadAllSku() {
        // Skips the query if the client is not connected.
        if (mBillingClient.isReady()) {
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setSkusList(mSkuList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();

            mBillingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Only the entry whose id matches mSku is kept; other returned products
                        // are ignored.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            if (skuDetails.getSku().equals(mSku)) {
                                skuLoaded = true;
                                mSkuDetails = skuDetails;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // Each purchase in an OK result goes through handlePurchase, which checks its product
            // and state.
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
        else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // When the product is already owned, premium is set directly, with no purchase object
            // to check or acknowledge.
            mPreferencesManager.getConfigData().setPremium(true);
            mPreferencesManager.saveConfigData();
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Only a completed purchase of this product grants premium; pending ones are skipped.
        if (purchase.getSku().equals(mSku) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Toast.makeText(this, "Purchase Done.", Toast.LENGTH_LONG).show();
            mPreferencesManager.getConfigData().setPremium(true);
            mPreferencesManager.saveConfigData();
            // Play Billing expects each purchase to be acknowledged, so only unacknowledged
            // purchases are sent. The response is only logged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.d("TAG", "Acknowledge response: " + billingResult.getResponseCode());
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreates the preferences handle if it was cleared, so the save in onPause finds it.
        if (mPreferencesManager == null) {
            mPreferencesManager = PreferencesManager.getInstance(HomeActivity.this);
        }
        // Attaches the Fetch listener so adapter rows and stored records follow download events
        // while the screen is shown.
        mFetch.addListener(mFetchListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes config changes made in memory, such as the record updated in onCompleteDownload.
        mPreferencesManager.saveConfigData();
        mFetch.addListener(mFetchListener);
    }

    @Override
    public void onPauseDownload(int id) {
        mFetch.pause(id);
    }

    @Override
    public void onResumeDownload(int id) {
        mFetch.resume(id);
    }

    @Override
    public void onRemoveDownload(int id) {
        mFetch.remove(id);

        // Differs from onDeleteDownload only in the false flag passed to removeMyDownloadList.
        mPreferencesManager.getConfigData().removeMyDownloadList(id, false);
        mPreferencesManager.saveConfigData();
    }

    @Override
    public void onRetryDownload(int id) {
        mFetch.retry(id);
    }

    @Override
    public void onDeleteDownload(int id) {
        mFetch.remove(id);

        // Same as onRemoveDownload except that removeMyDownloadList gets true.
        mPreferencesManager.getConfigData().removeMyDownloadList(id, true);
        mPreferencesManager.saveConfigData();
    }

    @Override
    public void onPlayDownload(String file) {
        // Takes the text from the last dot, so "/x/clip.mp4" gives ".mp4"; any other extension
        // opens nothing.
        String extension = file.substring(file.lastIndexOf('.'));
        if (extension.equals(".mp4")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setDataAndType replaces the file URI given to the constructor with a content URI
            // from the app's FileProvider, whose authority is the package name plus ".provider".
            // The read grant lets the chosen player open it.
            Uri downloadedFile = FileProvider.getUriForFile(HomeActivity.this, getApplicationContext().getPackageName() + ".provider", new File(file));
            intent.setDataAndType(downloadedFile, "video/*");
            startActivity(intent);
        }
    }

    @Override
    public void onCompleteDownload(MyDownload myDownload) {
        // Changes the stored record in memory; it is written on the next saveConfigData call, such
        // as in onPause.
        mPreferencesManager.getConfigData().updateMyDownloadList(myDownload);

        // forcefully update file media db
        File f = new File(myDownload.getFile());
        new MediaScanner(HomeActivity.this, f);

        // Runs the ad and view changes on the main thread whichever thread calls
        // onCompleteDownload.
        HomeActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd.isLoaded() && !mPreferencesManager.getConfigData().isPremium()) {
                    mInterstitialAd.show();
                }
                else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                // The prompt appears only while no rating is stored and the on-time flag is set.
                // Clearing and saving the flag keeps it from showing again on later completions.
                if (mPreferencesManager.getConfigData().getRating() == 0 && mPreferencesManager.getConfigData().isRatingOnTime()) {
                    mRatingRelativeLayout.setVisibility(View.VISIBLE);
                    mPreferencesManager.getConfigData().setRatingOnTime(false);
                    mPreferencesManager.saveConfigData();
                }
            }
        });
    }

    /**
     * Turns Fetch events into adapter updates; only onAdded also writes to stored config.
     */
    private final FetchListener mFetchListener = new AbstractFetchListener() {

        @Override
        public void onAdded(Download download) {
            // startDownload stored this record with id -1. Here it is matched with the real Fetch
            // id and status, and its thumbnail is carried over, since Fetch has none.
            MyDownload currentDownload = mPreferencesManager.getConfigData().getCurrentDownload();
            MyDownload myDownload = new MyDownload(download.getId(), download.getUrl(), download.getFile(), download.getProgress(), download.getStatus().getValue(), currentDownload.getThumbnail());
            mFileAdapter.addDownload(download, myDownload);

            mPreferencesManager.getConfigData().addMyDownloadList(myDownload);
            mPreferencesManager.saveConfigData();
        }

        @Override
        public void onQueued(@NonNull Download download, boolean waitingOnNetwork) {
            // -1 and 0 stand for no time estimate and no speed on every event except onProgress.
            mFileAdapter.update(download, -1, 0);
        }

        @Override
        public void onCompleted(@NonNull Download download) {
            mFileAdapter.update(download, -1, 0);
        }

        @Override
        public void onError(@NonNull Download download, @NonNull Error error, @Nullable Throwable throwable) {
            super.onError(download, error, throwable);
            mFileAdapter.update(download, -1, 0);
        }

        @Override
        public void onProgress(@NonNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            // The only callback that passes a real time estimate and byte rate to the adapter.
            mFileAdapter.update(download, etaInMilliSeconds, downloadedBytesPerSecond);
        }

        @Override
        public void onPaused(@NonNull Download download) {
            mFileAdapter.update(download, -1, 0);
        }

        @Override
        public void onResumed(@NonNull Download download) {
            mFileAdapter.update(download, -1, 0);
        }

        @Override
        public void onCancelled(@NonNull Download download) {
            mFileAdapter.update(download, -1, 0);
        }

        @Override
        public void onRemoved(@NonNull Download download) {
            mFileAdapter.update(download, -1, 0);
        }

        @Override
        public void onDeleted(@NonNull Download download) {
            mFileAdapter.update(download, -1, 0);
        }

    };

    /**
     * Builds the target path from the name, so "clip" becomes DOWNLOAD_LOCATION + "/clip.mp4", and
     * records it as the current download for onAdded to pick up. The record is set even when the
     * file already exists, and the how-to flag is cleared either way.
     */
    public void startDownload(String name, String videoUrl, String thumbnail)
    {
        mPreferencesManager.getConfigData().setIsOneTimeHowTo(false);
        final String file = Util.DOWNLOAD_LOCATION + "/" + name + ".mp4";
        File f = new File(file);

        mPreferencesManager.getConfigData().setCurrentDownload(new MyDownload(-1, videoUrl, file, 0,0, thumbnail));

        // An existing file at the same path is never downloaded again; only a toast is shown.
        if (!f.exists()){
            Request request = new Request(videoUrl, file);
            request.setPriority(Priority.HIGH);
            // High priority and any network type, so the download is not held back waiting for
            // Wi-Fi.
            request.setNetworkType(NetworkType.ALL);
            mFetch.enqueue(request, new Func<Request>() {
                @Override
                public void call(@NotNull Request request) {
                    Toast.makeText(HomeActivity.this, "Download Started", Toast.LENGTH_SHORT).show();
                }
            }, new Func<Error>() {
                @Override
                public void call(@NotNull Error error) {
                    // Enqueue errors show a permission toast when permission is missing; otherwise
                    // they are only logged.
                    if (!mPermissionGranted) {
                        Toast.makeText(HomeActivity.this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Log.d("Fetch Error:", error.toString());
                    }
                }
            });

        } else {
            Toast.makeText(HomeActivity.this, "Already Downloaded", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set on the first back press from the URL screen, and cleared by mRunnable two seconds later.
     */
    private boolean doubleBackToExitPressedOnce;
    private Handler mHandler = new Handler();
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };
    @Override
    public void onBackPressed() {

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);

        // Back first closes an open drawer, then returns from the web or download screen to the
        // URL screen. Only on the URL screen can it exit, and only on a second press within two
        // seconds.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (currentFragment instanceof WebFragment || currentFragment instanceof DownloadFragment) {
            changeFragment(new UrlFragment());
            // Index 0 is taken to be the URL tab; setChecked marks it without running the bottom
            // bar listener.
            mBottomNavigationView.getMenu().getItem(0).setChecked(true);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                // Finishes every activity in the task, not just this one.
                finishAffinity();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.back_msg), Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(mRunnable, 2000);
        }
    }
}
