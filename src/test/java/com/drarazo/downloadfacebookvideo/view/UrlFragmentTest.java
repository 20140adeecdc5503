/*
 * Robolectric tests of the link screen in HomeActivity, run through TestHomeActivity on a fresh
 * config. A link arrives by the paste button, a share intent or typed text. The tests then play
 * the WebView's part: they call its client's page callbacks and hand the fragment the HTML that
 * the injected script would report. One test serves a video from a local HTTP server and waits
 * until it is written to the download folder. The others check the error for a link without a
 * video, and the private-post login that saves cookies and retries the link.
 */
package com.drarazo.downloadfacebookvideo.view;

import static com.drarazo.downloadfacebookvideo.view.TestHomeActivity.serve;
import static com.drarazo.downloadfacebookvideo.view.TestHomeActivity.url;
import static com.drarazo.downloadfacebookvideo.view.TestHomeActivity.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarazo.downloadfacebookvideo.R;
import com.drarazo.downloadfacebookvideo.model.ConfigData;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UrlFragmentTest {
    private static final String LINK = "https://m.facebook.com/watch/?v=42";
    /**
     * The same folder that freshConfig saves as the download location, so downloaded files land
     * here.
     */
    private final File mFolder = new File(Environment.getExternalStorageDirectory(), "downloads");
    /**
     * The saved config, read to check the thumbnail and the cookies that the fragment stores.
     */
    private ConfigData mConfig;
    private TestHomeActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mConfig = TestHomeActivity.freshConfig(RuntimeEnvironment.getApplication(), mFolder).getConfigData();
    }

    private void start(Intent intent) {
        // A null intent gives the default launch intent; a share intent instead makes the activity
        // load the shared link.
        mActivity = Robolectric.buildActivity(TestHomeActivity.class, intent).setup().get();
        // Idles so that the fragment transaction and posted work finish before any view is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UrlFragment fragment() {
        return (UrlFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private WebView webView() {
        return mActivity.findViewById(R.id.webView);
    }

    /**
     * Puts the text on the clipboard, then presses paste, which is how the fragment takes in the
     * link.
     */
    private void paste(String text) {
        ((ClipboardManager) mActivity.getSystemService(ClipboardManager.class)).setPrimaryClip(ClipData.newPlainText("", text));
        mActivity.findViewById(R.id.paste_button).performClick();
    }

    /**
     * Robolectric's WebView loads no page, so the test calls the client's start and finish
     * callbacks itself, in the order a real load would.
     */
    private void finishPage(String url) {
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        client.onPageStarted(webView(), url, null);
        client.onPageFinished(webView(), url);
    }

    @Test
    public void pastedLinkIsReadOffThePageAndDownloaded() throws Exception {
        byte[] video = "the video".getBytes();
        HttpServer server = serve(Collections.singletonMap("/v.mp4", video));
        start(null);
        paste(LINK);
        // A watch link is loaded into the WebView unchanged.
        assertEquals(LINK, shadowOf(webView()).getLastLoadedUrl());

        finishPage(LINK);
        // Once the page finishes, the fragment loads a script built around window.atob; only its
        // presence is checked.
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains("window.atob('"));
        // What the page script hands over: the player, with its data-store and thumbnail.
        fragment().showHtml("<div data-store=\"{&quot;videoID&quot;:&quot;42&quot;,&quot;src&quot;:&quot;"
                + url(server, "/v.mp4") + "&quot;}\"><i style=\"background-image: url('https\\3a //img/t.jpg')\"></i></div>");
        // videoID 42 in the escaped data-store gives the file name Facebook_42.mp4, and src points
        // the download at the local server.
        File file = new File(mFolder, "Facebook_42.mp4");
        // The download runs on its own thread; waitFor polls until all 9 bytes of "the video" are
        // on disk, failing after 10 s.
        waitFor(() -> file.length() == video.length);
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        assertEquals("https://img/t.jpg", mConfig.getMyDownloadList().get(0).getThumbnail());
        // A delay of 0 stops the server at once.
        server.stop(0);
    }

    @Test
    public void sharedLinkIsLoadedAndALinkWithoutAVideoShowsTheError() {
        // A text/plain ACTION_SEND is how another app shares a link; its EXTRA_TEXT is loaded
        // directly.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, LINK));
        assertEquals(LINK, shadowOf(webView()).getLastLoadedUrl());

        // A new activity within the same test, so the new WebView's last loaded URL starts out
        // null.
        start(null);
        paste("https://m.facebook.com/somebody");
        // A profile link is refused: the layout shows the error text and nothing is loaded.
        assertEquals(mActivity.getString(R.string.error_link_textInputLayout),
                ((TextInputLayout) mActivity.findViewById(R.id.link_textInputLayout)).getError().toString());
        assertNull(shadowOf(webView()).getLastLoadedUrl());

        // A post link is accepted too, and its page gets the script that reports back.
        String post = "https://m.facebook.com/somebody/posts/1";
        paste(post);
        finishPage(post);
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains("window.atob('"));
    }

    @Test
    public void privatePostOffersTheLoginThenSavesItsCookiesAndRetries() {
        start(null);
        ((TextInputLayout) mActivity.findViewById(R.id.link_textInputLayout)).getEditText().setText(LINK);
        // Called directly to enter the private-post path, which must show the private panel.
        fragment().privatePost();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.private_relativeLayout).getVisibility());

        // The login button loads the mobile login page in the app's WebView panel.
        mActivity.findViewById(R.id.private_login_download_button).performClick();
        assertEquals("https://m.facebook.com/login", shadowOf(webView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.webView_relativeLayout).getVisibility());
        String saveDevice = "https://m.facebook.com/login/save-device/";
        // The cookie is set before the save-device page finishes, since that page is where the
        // fragment copies cookies into the config and reloads the original link.
        CookieManager.getInstance().setCookie(saveDevice, "c_user=1");
        finishPage(saveDevice);
        assertEquals("c_user=1", mConfig.getCookies());
        assertEquals(LINK, shadowOf(webView()).getLastLoadedUrl());

        // mConfig still holds the cookies saved above, so this time privatePost reports the post
        // as not downloadable and keeps the login offer hidden.
        start(null);
        fragment().privatePost();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.cannot_download_private_relativeLayout).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.private_relativeLayout).getVisibility());
    }
}
