/*
 * Takes a video link from the clipboard, a text share or the input field and loads it in an
 * embedded WebView. On matching pages it injects an asset script and exposes itself to page
 * JavaScript as "App", so page HTML can arrive in showHtml and be handed, with the stored cookies,
 * to FacebookScraper. The scraper reports back through processFinish, which clears the input and
 * clipboard and passes title, URL and thumbnail to HomeActivity.startDownload. privatePost, also
 * callable from page script, shows either a login prompt or a can't-download panel depending on
 * whether cookies are stored. Logging in through the WebView overlay captures cookies in
 * onPageFinished, saves them and retries the same link, while the WebViewClient callbacks and the
 * bridge methods share the mPageFinished and mFacebookPageLoaded flags.
 */
package com.drarazo.downloadfacebookvideo.view;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.drarazo.downloadfacebookvideo.R;
import com.drarazo.downloadfacebookvideo.listener.FacebookScraperResponse;
import com.drarazo.downloadfacebookvideo.listener.HowToListener;
import com.drarazo.downloadfacebookvideo.model.PreferencesManager;
import com.drarazo.downloadfacebookvideo.service.FacebookScraper;
import com.drarazo.downloadfacebookvideo.util.Util;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements HowToListener so the how-to panel can be reopened from outside, and
 * FacebookScraperResponse so the scraper it starts in showHtml reports results back here.
 */
public class UrlFragment extends Fragment implements HowToListener, FacebookScraperResponse {

    private WebView mWebView;
    private ClipboardManager mClipboardManager;
    private ProgressDialog mProgressDialog;
    private InterstitialAd mInterstitialAd;
    private PreferencesManager mPreferencesManager;
    private HomeActivity mHomeActivity;
    /**
     * One-shot flag: onPageStarted arms it and the first onPageFinished afterwards disarms it, so
     * cookie capture or script injection runs at most once per started load even if onPageFinished
     * fires again.
     */
    private boolean mPageFinished = true;
    /**
     * Written on the UI thread by onPageStarted and read in showHtml on the WebView's JavaScript
     * bridge thread; volatile makes the latest write visible there.
     */
    private volatile boolean mFacebookPageLoaded = false;

    private TextInputLayout mLinkTextInputLayout;
    private Button mPasteButton;
    private Button mHowToButton;
    private RelativeLayout mWebViewRelativeLayout;
    private ConstraintLayout mHowToConstraintLayout;
    private ConstraintLayout mPrivateConstraintLayout;
    private ConstraintLayout mCanNotDownloadPrivateConstraintLayout;
    private RelativeLayout mPrivateRelativeLayout;
    private RelativeLayout mCanNotDownloadPrivateRelativeLayout;
    private Button mLoginDownload;
    private Button mCanNotDownloadPrivateButton;
    /**
     * Session cookies from a captured login, or empty when none is stored; privatePost picks its
     * panel from this, and showHtml passes it to each FacebookScraper.
     */
    private String cookies = "";

    public UrlFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_url, container, false);

        // initViews must come first because it looks up every view and the ClipboardManager that
        // initListeners and the clipboard check below use.
        initViews(root);
        initListeners();

        ClipData primaryClip = mClipboardManager.getPrimaryClip();

        if (primaryClip != null) {
            // Only the first clip item is read, so a clip is assumed to hold at least one item.
            ClipData.Item itemAt = primaryClip.getItemAt(0);

            // An empty text clip, such as the one processFinish and privatePost put on the
            // clipboard after each attempt, fails this check, so a link already handled is not
            // submitted again.
            if (itemAt.getText() != null && !itemAt.getText().toString().equals("")) {
                mLinkTextInputLayout.getEditText().setText(itemAt.getText().toString());
                downloadVideo();
            }
        }

        return root;
    }

    private void initViews(View root) {
        // The host is assumed to be HomeActivity; processFinish later calls its startDownload.
        mHomeActivity = (HomeActivity) getActivity();
        mPreferencesManager = PreferencesManager.getInstance(getContext());

        mProgressDialog = new ProgressDialog(mHomeActivity);
        mProgressDialog.setMessage("Checking Download URL");

        mLinkTextInputLayout = root.findViewById(R.id.link_textInputLayout);
        mPasteButton = root.findViewById(R.id.paste_button);
        mHowToButton = root.findViewById(R.id.how_to_button);
        mWebView = root.findViewById(R.id.webView);
        mHowToConstraintLayout = root.findViewById(R.id.how_to_constraintLayout);
        mPrivateConstraintLayout = root.findViewById(R.id.private_constraintLayout);
        mPrivateRelativeLayout = root.findViewById(R.id.private_relativeLayout);
        mCanNotDownloadPrivateConstraintLayout = root.findViewById(R.id.cannot_download_private_constraintLayout);
        mCanNotDownloadPrivateRelativeLayout = root.findViewById(R.id.cannot_download_private_relativeLayout);
        mWebViewRelativeLayout = root.findViewById(R.id.webView_relativeLayout);
        mLoginDownload = root.findViewById(R.id.private_login_download_button);
        mCanNotDownloadPrivateButton = root.findViewById(R.id.cannot_download_private_button);

        mClipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);


        // JavaScript must be on both for the injected asset script and for the "App" bridge, which
        // makes this fragment's @JavascriptInterface methods showHtml and privatePost callable
        // from page script.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(this, "App");
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setSupportZoom(true);

        mWebView.setWebViewClient(mWebViewClient);

        // Restores cookies saved by an earlier login, so a restart keeps the session for
        // privatePost and FacebookScraper.
        cookies = mPreferencesManager.getConfigData().getCookies();

        if (mPreferencesManager.getConfigData().isOneTimeHowTo()) {
            mHowToConstraintLayout.setVisibility(View.VISIBLE);
        }

        /**
         * If user buy premium service, remove ad from view
         */
        if (mPreferencesManager.getConfigData().isPremium()) {
            TemplateView template = root.findViewById(R.id.my_template);
            template.setVisibility(View.GONE);
        }

        /**
         * Load native ad
         */
        AdLoader adLoader = new AdLoader.Builder(mHomeActivity, Util.NATIVE_AD_ID)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // If this callback occurs after the fragment is detached or removed,
                        // destroy the ad and return to avoid a memory leak.
                        if (isDetached() || !isAdded()) {
                            unifiedNativeAd.destroy();
                            return;
                        }

                        if (mHomeActivity != null && isAdded()) {
                            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(getResources().getColor(R.color.gnt_white))).build();

                            TemplateView template = root.findViewById(R.id.my_template);
                            template.setStyles(styles);
                            template.setNativeAd(unifiedNativeAd);
                        }
                    }

                }).build();

        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);

        /**
         * Load Interstitial Ad
         */
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(Util.INTERSTITIAL_AD_ID);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Closing the interstitial loads a fresh one so the next downloadVideo call has one ready;
        // if loading fails, isLoaded stays false and downloadVideo only logs.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });

        Intent intent = mHomeActivity.getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A text/plain share into the activity is treated as a link and loaded straight away. It comes after
        // the interstitial is made, since downloadVideo uses it.
        if (Intent.ACTION_SEND.equals(action) && "text/plain".equals(type)) {
            mLinkTextInputLayout.getEditText().setText(intent.getStringExtra(Intent.EXTRA_TEXT));
            downloadVideo();
        }

        ClipData primaryClip = mClipboardManager.getPrimaryClip();

        if (primaryClip != null) {
            ClipData.Item itemAt = primaryClip.getItemAt(0);

            if (itemAt.getText() != null && !itemAt.getText().toString().equals("")) {
                mLinkTextInputLayout.getEditText().setText(itemAt.getText().toString());
                downloadVideo();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every return to this fragment re-reads the clipboard, for example after copying a link
        // in another app, and submits non-empty text.
        ClipData primaryClip = mClipboardManager.getPrimaryClip();

        if (primaryClip != null) {
            ClipData.Item itemAt = primaryClip.getItemAt(0);

            if (itemAt.getText() != null && !itemAt.getText().toString().equals("")) {
                mLinkTextInputLayout.getEditText().setText(itemAt.getText().toString());
                downloadVideo();
            }
        }
    }

    private void initListeners() {
        mPasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paste prefers non-empty clipboard text; otherwise it resubmits what is already
                // typed, and with both empty it does nothing.
                ClipData primaryClip = mClipboardManager.getPrimaryClip();

                if (primaryClip != null) {
                    ClipData.Item itemAt = primaryClip.getItemAt(0);

                    if (itemAt.getText() != null && !itemAt.getText().toString().equals("")) {
                        mLinkTextInputLayout.getEditText().setText(itemAt.getText().toString());
                        downloadVideo();
                        return;
                    }
                }

                if (!mLinkTextInputLayout.getEditText().getText().toString().isEmpty()) {
                    downloadVideo();
                }
            }
        });

        mHowToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHowToConstraintLayout.setVisibility(View.VISIBLE);
            }
        });

        mPrivateRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrivateRelativeLayout.setVisibility(View.GONE);
            }
        });

        // Returning true consumes every touch on the inner card, so taps on it never reach the
        // outer RelativeLayout whose click hides the panel; only taps outside the card dismiss it.
        mPrivateConstraintLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mPrivateRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrivateRelativeLayout.setVisibility(View.GONE);
            }
        });

        mPrivateConstraintLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mCanNotDownloadPrivateRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCanNotDownloadPrivateRelativeLayout.setVisibility(View.GONE);
            }
        });

        // Same pattern as the private panel: the card swallows touches, the surrounding layout
        // dismisses on click.
        mCanNotDownloadPrivateConstraintLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mWebViewRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebViewRelativeLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Starts the login flow by showing the login page in the WebView overlay; onPageFinished
        // detects the page reached after login and finishes the flow.
        mLoginDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrivateRelativeLayout.setVisibility(View.GONE);
                mWebView.loadUrl("https://m.facebook.com/login");
                mWebViewRelativeLayout.setVisibility(View.VISIBLE);
            }
        });

        mCanNotDownloadPrivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCanNotDownloadPrivateRelativeLayout.setVisibility(View.GONE);
            }
        });
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Arms the one-shot handling for this load and records whether the new page is on an
            // accepted host, so showHtml can ignore HTML from any other page.
            mPageFinished = true;
            mFacebookPageLoaded = isFacebookPage(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mPageFinished) {
                if (url.contains("https://m.facebook.com/login/save-device/") || url.equals("https://m.facebook.com/")) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookies = cookieManager.getCookie(url);

                    mWebViewRelativeLayout.setVisibility(View.INVISIBLE);
                    mPreferencesManager.getConfigData().setCookies(cookies);
                    mPreferencesManager.saveConfigData();
                    downloadVideo();
                } else if (url.contains("https://m.facebook.com/") || url.contains("https://www.facebook.com")) {
                    // The script is injected only for these path patterns, so other pages on these
                    // hosts, such as the login page, get none.
                    if(url.contains("/watch/") || url.contains("/videos/") || url.contains("permalink") || url.contains("/posts/") || url.contains("/groups/")){
                        injectScriptFile(view, "js/facebook_html.js");
                    }
                }

                // Disarmed after the first handled finish; the next onPageStarted re-arms it.
                mPageFinished = false;
            }


            super.onPageFinished(view, url);
        }

        private void injectScriptFile(WebView view, String scriptFile) {
            InputStream input;
            try {
                input = mHomeActivity.getAssets().open(scriptFile);
                // Reads the whole asset script into memory before encoding.
                byte[] buffer = new byte[input.available()];
                input.read(buffer);
                input.close();

                // String-ify the script byte-array using BASE64 encoding
                String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                // Base64 with NO_WRAP lets script text that contains quotes or line breaks sit on
                // one line inside this single-quoted literal; the wrapper appends a script element
                // to head so the decoded code runs in the page.
                view.loadUrl("javascript:(function() {" +
                        "var parent = document.getElementsByTagName('head').item(0);" +
                        "var script = document.createElement('script');" +
                        "script.type = 'text/javascript';" +
                        // The browser BASE64-decodes the string back into the script
                        "script.innerHTML = window.atob('" + encoded + "');" +
                        "parent.appendChild(script)" +
                        "})()");
            } catch (IOException e) {
                // If the asset cannot be read, the error is only printed and the page gets no
                // script.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onHowToEnableChanged() {
        mHowToConstraintLayout.setVisibility(View.VISIBLE);
    }

    private void downloadVideo() {
        // The interstitial is shown when one is ready and the user is not premium, but either way
        // the link is still loaded below.
        if (mInterstitialAd.isLoaded() && !mPreferencesManager.getConfigData().isPremium()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }

        String url = mLinkTextInputLayout.getEditText().getText().toString();
        if (url.contains("videos") || url.contains("watch") || url.contains("groups") || url.contains("posts")) {
            mLinkTextInputLayout.setError(null);

            // The dialog stays up until processFinish or privatePost dismisses it.
            mProgressDialog.show();

            // Loading the link starts the WebViewClient flow, where onPageFinished injects the
            // script on matching pages.
            mWebView.loadUrl(url);
        } else {
            mLinkTextInputLayout.setError(getResources().getString(R.string.error_link_textInputLayout));
        }
    }

    @Override
    public void processFinish(String title, String url, String thumbnail) {
        // The prefix marks the file title, so "Cats" becomes "Facebook_Cats".
        title = "Facebook_" + title;

        // UI updates are posted to the main thread so this callback works from whichever thread
        // the scraper calls it on; startDownload itself is called directly on the calling thread.
        mHomeActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                mLinkTextInputLayout.getEditText().setText("");

                // An empty clip stops onResume and the paste button from submitting the same link
                // again.
                ClipData primaryClip = ClipData.newPlainText("", "");
                mClipboardManager.setPrimaryClip(primaryClip);
            }
        });

        mHomeActivity.startDownload(title, url, thumbnail);
    }

    @Override
    @JavascriptInterface
    public void privatePost() {
        // Runs on the bridge thread, so all UI work is posted. With no stored cookies the login
        // prompt is shown; with cookies already stored the can't-download panel appears instead.
        if (cookies.isEmpty()) {
            mHomeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();

                    // Loading about:blank replaces the page, and its onPageStarted clears
                    // mFacebookPageLoaded, so later showHtml calls are dropped until a matching
                    // page loads.
                    mWebView.loadUrl("about:blank");
                    mPrivateRelativeLayout.setVisibility(View.VISIBLE);

                    ClipData primaryClip = ClipData.newPlainText("", "");
                    mClipboardManager.setPrimaryClip(primaryClip);
                }
            });
        } else {
            mHomeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();

                    mWebView.loadUrl("about:blank");
                    mCanNotDownloadPrivateRelativeLayout.setVisibility(View.VISIBLE);

                    ClipData primaryClip = ClipData.newPlainText("", "");
                    mClipboardManager.setPrimaryClip(primaryClip);
                }
            });
        }
    }

    @JavascriptInterface
    public void showHtml(String html) {
        // HTML is accepted only while the current page passed isFacebookPage.
        if (!mFacebookPageLoaded) {
            return;
        }
        // A new scraper is made per call with the current cookies; its result comes back through
        // processFinish.
        new FacebookScraper(this, cookies).execute(html);
    }

    private static boolean isFacebookPage(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return "https".equals(uri.getScheme())
                && ("m.facebook.com".equals(host) || "www.facebook.com".equals(host));
    }
}
