/*
 * Runs real downloads, started from TestHomeActivity, against a local HttpServer. It checks the
 * files written, the saved list in ConfigData, the Download screen's rows and buttons, the
 * notification, retry after a failure, and pause and resume in mid-transfer. Each test starts from
 * a fresh config whose download folder is "downloads" under the Robolectric external storage, and
 * the server answers with whatever bytes mFiles holds for a path. Because downloads finish
 * asynchronously, checks on their progress wait through waitFor.
 */
package com.drarazo.downloadfacebookvideo.view;

import static com.drarazo.downloadfacebookvideo.view.TestHomeActivity.serve;
import static com.drarazo.downloadfacebookvideo.view.TestHomeActivity.url;
import static com.drarazo.downloadfacebookvideo.view.TestHomeActivity.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarazo.downloadfacebookvideo.R;
import com.drarazo.downloadfacebookvideo.model.ConfigData;
import com.drarazo.downloadfacebookvideo.model.MyDownload;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;
import com.tonyodev.fetch2.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final File mFolder = new File(Environment.getExternalStorageDirectory(), "downloads");
    private final byte[] mVideo = new byte[100_000];
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private HttpServer mServer;
    private ConfigData mConfig;
    private TestHomeActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Seeded, so the 100,000 bytes are the same on every run and the byte-for-byte comparisons
        // check real content.
        new java.util.Random(1).nextBytes(mVideo);
        mConfig = TestHomeActivity.freshConfig(RuntimeEnvironment.getApplication(), mFolder).getConfigData();
        // Set here because the pause test's last check expects the rating prompt after a
        // completion.
        mConfig.setRatingOnTime(true);
        // The map is read per request, so a path added later, as in the retry case, is served from
        // then on.
        mServer = serve(mFiles);
    }

    @After
    public void tearDown() {
        // Stopped with no delay so the next test can start its own server.
        mServer.stop(0);
    }

    private void openDownloads() {
        // The activity is built once and reused; setting mActivity to null forces a rebuild that
        // reads the saved list again.
        if (mActivity == null) {
            mActivity = Robolectric.buildActivity(TestHomeActivity.class).setup().get();
        }
        ((BottomNavigationView) mActivity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.download);
        // Runs the fragment switch that the menu selection posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        RecyclerView list = mActivity.findViewById(R.id.recyclerView);
        // Measuring and laying out the list at a fixed 1000 x 2000 makes it bind its rows, so
        // findViewHolderForAdapterPosition has a holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String status(int position) {
        return ((TextView) row(position).findViewById(R.id.status_textView)).getText().toString();
    }

    @Test
    public void startDownloadSavesTheFileOnceAndRetriesAFailedOne() throws Exception {
        mFiles.put("/video.mp4", mVideo);
        mActivity = Robolectric.buildActivity(TestHomeActivity.class).setup().get();
        File file = new File(mFolder, "Facebook_1.mp4");
        mActivity.startDownload("Facebook_1", url(mServer, "/video.mp4"), "");
        // Waits for the newest entry to reach COMPLETED before reading the file.
        waitFor(() -> !mConfig.getMyDownloadList().isEmpty() && mConfig.getMyDownloadList().get(0).getStatus() == Status.COMPLETED.getValue());
        assertArrayEquals(mVideo, Files.readAllBytes(file.toPath()));
        assertEquals(file.getPath(), mConfig.getMyDownloadList().get(0).getFile());

        // The notification opens the Download screen.
        List<Notification> notifications = shadowOf((NotificationManager) mActivity.getSystemService(NotificationManager.class)).getAllNotifications();
        // The saved intent behind the notification's tap carries started_from=true, which
        // HomeActivityTest shows opens the Download screen.
        Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("started_from", false));

        mActivity.startDownload("Facebook_1", url(mServer, "/video.mp4"), "");
        // The same name again is refused with a toast instead of a second download.
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());

        // Not in mFiles yet, so this download fails and lands at index 0 as the newer entry.
        mActivity.startDownload("Facebook_2", url(mServer, "/later.mp4"), "");
        waitFor(() -> mConfig.getMyDownloadList().size() == 2 && mConfig.getMyDownloadList().get(0).getStatus() == Status.FAILED.getValue());
        mFiles.put("/later.mp4", mVideo);
        // Retried after the file appears on the server; the same entry then completes.
        mActivity.onRetryDownload(mConfig.getMyDownloadList().get(0).getId());
        waitFor(() -> mConfig.getMyDownloadList().get(0).getStatus() == Status.COMPLETED.getValue());
        assertArrayEquals(mVideo, Files.readAllBytes(new File(mFolder, "Facebook_2.mp4").toPath()));
    }

    @Test
    public void downloadsScreenListsSavedEntriesNewestFirstWithTheirActions() throws Exception {
        openDownloads();
        // With no entries the empty-state view shows.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.noDownload_constraintLayout).getVisibility());

        File older = new File(mFolder, "older.mp4");
        File newer = new File(mFolder, "newer.mp4");
        Files.write(older.toPath(), mVideo);
        Files.write(newer.toPath(), mVideo);
        mConfig.addMyDownloadList(new MyDownload(1, "u1", older.getPath(), 100, Status.COMPLETED.getValue(), ""));
        mConfig.addMyDownloadList(new MyDownload(2, "u2", newer.getPath(), 100, Status.COMPLETED.getValue(), ""));
        // Entries added to the config after the activity started are shown only after rebuilding
        // it.
        mActivity = null;
        openDownloads();
        assertEquals(View.GONE, mActivity.findViewById(R.id.noDownload_constraintLayout).getVisibility());
        assertEquals("newer.mp4", ((TextView) row(0).findViewById(R.id.name_textView)).getText().toString());
        assertEquals("older.mp4", ((TextView) row(1).findViewById(R.id.name_textView)).getText().toString());

        // Play opens a video viewer through the app's content provider.
        row(0).findViewById(R.id.play_button).performClick();
        Intent play = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("com.drarazo.downloadfacebookvideo.provider", play.getData().getAuthority());

        row(0).findViewById(R.id.remove_button).performClick();
        // Remove drops the row but leaves the file; delete below also erases the file and the
        // saved entry.
        assertTrue(newer.exists());
        assertEquals("older.mp4", ((TextView) row(0).findViewById(R.id.name_textView)).getText().toString());
        row(0).findViewById(R.id.delete_button).performClick();
        assertFalse(older.exists());
        assertEquals(0, ((RecyclerView) mActivity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertTrue(mConfig.getMyDownloadList().isEmpty());
    }

    @Test
    public void aRunningDownloadPausesResumesAndCompletes() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean first = new AtomicBoolean(true);
        // The first request gets half the bytes, then the handler blocks on the latch for up to 10
        // s; any later request gets the whole body at once. The Content-Length always claims the
        // full size.
        mServer.createContext("/slow.mp4", exchange -> {
            exchange.sendResponseHeaders(200, mVideo.length);
            try (OutputStream output = exchange.getResponseBody()) {
                if (first.getAndSet(false)) {
                    output.write(mVideo, 0, mVideo.length / 2);
                    output.flush();
                    release.await(10, TimeUnit.SECONDS);
                }
                output.write(mVideo);
            } catch (Exception e) {
                // The client went away on pause.
            }
        });
        mActivity = Robolectric.buildActivity(TestHomeActivity.class).setup().get();
        mActivity.startDownload("slow", url(mServer, "/slow.mp4"), "");
        waitFor(() -> mConfig.getMyDownloadList().size() == 1);
        openDownloads();
        // The KB/s text appears only while the status is DOWNLOADING with a known eta, so this
        // shows the half-sent transfer is live.
        waitFor(() -> status(0).contains("KB/s"));
        assertTrue(((ProgressBar) row(0).findViewById(R.id.progressBar)).getProgress() > 0);

        row(0).findViewById(R.id.pause_button).performClick();
        // Once paused, the speed text goes away and the status name shows.
        waitFor(() -> status(0).equals("PAUSED"));
        // Frees the first handler so its thread can finish.
        release.countDown();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.resume_button).getVisibility());
        // Any request after the first gets the full body from the handler.
        row(0).findViewById(R.id.resume_button).performClick();
        waitFor(() -> status(0).equals("COMPLETED"));

        File file = new File(mFolder, "slow.mp4");
        assertArrayEquals(mVideo, Files.readAllBytes(file.toPath()));
        assertEquals(Status.COMPLETED.getValue(), mConfig.getMyDownloadList().get(0).getStatus());
        // Completion hands the file to the media scanner and brings up the rating prompt.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.rating_relativeLayout).getVisibility());
    }
}
