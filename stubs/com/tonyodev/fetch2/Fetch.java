// Replacement for the Fetch download library (not served here): real HTTP(S) downloads into the
// requests' files, at most the configured number at once, with listener callbacks and
// notifications on the main thread. Downloads are kept in memory only. A paused or removed
// transfer writes nothing more and ends its connection at the next read.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fetch {
    private static final long PROGRESS_INTERVAL_NANOS = 500_000_000L;

    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    private interface Event {
        void send(FetchListener listener);
    }

    private final FetchConfiguration mConfiguration;
    private final ExecutorService mExecutor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<FetchListener> mListeners = new LinkedHashSet<>();
    /**
     * Unlike Fetch, which keeps its downloads in a database, this map lives only as long as the
     * instance, so downloads added before a restart are unknown afterwards.
     */
    private final Map<Integer, Download> mDownloads = new HashMap<>();

    private Fetch(FetchConfiguration configuration) {
        mConfiguration = configuration;
        mExecutor = Executors.newFixedThreadPool(configuration.concurrentLimit);
    }

    public Fetch addListener(FetchListener listener) {
        mListeners.add(listener);
        return this;
    }

    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        Download known = mDownloads.get(Download.idOf(request));
        Error error = null;
        if (request.getFile() == null || request.getFile().isEmpty() || request.getUrl() == null
                || !request.getUrl().matches("(?i)https?://.+")) {
            error = Error.REQUEST_NOT_VALID;
        } else if (known != null && (known.status == Status.QUEUED || known.status == Status.DOWNLOADING || known.status == Status.PAUSED)) {
            error = Error.REQUEST_ALREADY_EXISTS;
        }
        if (error != null) {
            final Error reason = error;
            mHandler.post(() -> func2.call(reason));
            return this;
        }
        final Download download = new Download(request);
        mDownloads.put(download.getId(), download);
        report(download, listener -> listener.onAdded(download));
        mHandler.post(() -> func.call(request));
        start(download);
        return this;
    }

    public void pause(int id) {
        Download download = mDownloads.get(id);
        if (download != null && (move(download, Status.DOWNLOADING, Status.PAUSED) || move(download, Status.QUEUED, Status.PAUSED))) {
            report(download, listener -> listener.onPaused(download));
        }
    }

    /** Goes on from where the transfer stopped where the server answers a range, else from the start. */
    public void resume(int id) {
        Download download = mDownloads.get(id);
        if (download != null && download.status == Status.PAUSED) {
            report(download, listener -> listener.onResumed(download));
            start(download);
        }
    }

    public void retry(int id) {
        Download download = mDownloads.get(id);
        if (download != null && (download.status == Status.FAILED || download.status == Status.CANCELLED)) {
            start(download);
        }
    }

    /** Forgets the download and keeps its file. */
    public void remove(int id) {
        Download download = mDownloads.remove(id);
        if (download != null) {
            synchronized (download) {
                download.status = Status.REMOVED;
            }
            report(download, listener -> listener.onRemoved(download));
        }
    }

    private void start(Download download) {
        final int attempt;
        synchronized (download) {
            download.status = Status.QUEUED;
            attempt = ++download.attempt;
        }
        // waitingOnNetwork is always false and the request's network type is never read, whereas
        // Fetch holds a download back until a network the request allows is available.
        report(download, listener -> listener.onQueued(download, false));
        mExecutor.execute(() -> transfer(download, attempt));
    }

    private void transfer(Download download, int attempt) {
        File file = new File(download.getFile());
        HttpURLConnection connection = null;
        try {
            long offset;
            synchronized (download) {
                if (download.attempt != attempt || !move(download, Status.QUEUED, Status.DOWNLOADING)) {
                    return;
                }
                offset = file.length();
            }
            connection = (HttpURLConnection) new URL(download.getUrl()).openConnection();
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int responseCode = connection.getResponseCode();
            if (responseCode >= 400) {
                fail(download, attempt, Error.HTTP_ERROR, new IOException("HTTP " + responseCode));
                return;
            }
            boolean append = responseCode == HttpURLConnection.HTTP_PARTIAL;
            offset = append ? offset : 0;
            long length = connection.getContentLengthLong();
            download.total = length < 0 ? -1 : offset + length;
            download.downloaded = offset;
            file.getAbsoluteFile().getParentFile().mkdirs();
            long startTime = System.nanoTime();
            long reportTime = startTime - PROGRESS_INTERVAL_NANOS;
            try (InputStream input = connection.getInputStream(); FileOutputStream output = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = input.read(buffer)) != -1; ) {
                    synchronized (download) {
                        if (download.attempt != attempt || download.status != Status.DOWNLOADING) {
                            return;
                        }
                        output.write(buffer, 0, read);
                        download.downloaded += read;
                    }
                    long now = System.nanoTime();
                    if (now - reportTime >= PROGRESS_INTERVAL_NANOS) {
                        reportTime = now;
                        long bytesPerSecond = (download.downloaded - offset) * 1_000_000_000L / Math.max(1, now - startTime);
                        long eta = download.total < 0 || bytesPerSecond == 0 ? -1 : (download.total - download.downloaded) * 1000 / bytesPerSecond;
                        report(download, listener -> listener.onProgress(download, eta, bytesPerSecond));
                    }
                }
            }
            synchronized (download) {
                if (download.attempt == attempt && move(download, Status.DOWNLOADING, Status.COMPLETED)) {
                    download.total = download.downloaded;
                    report(download, listener -> listener.onCompleted(download));
                }
            }
        } catch (IOException e) {
            fail(download, attempt, Error.CONNECTION_FAILED, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(Download download, int attempt, Error error, Throwable throwable) {
        synchronized (download) {
            if (download.attempt == attempt && move(download, Status.DOWNLOADING, Status.FAILED)) {
                report(download, listener -> listener.onError(download, error, throwable));
            }
        }
    }

    private static boolean move(Download download, Status from, Status to) {
        synchronized (download) {
            if (download.status != from) {
                return false;
            }
            download.status = to;
            return true;
        }
    }

    private void report(Download download, Event event) {
        mHandler.post(() -> {
            for (FetchListener listener : new ArrayList<>(mListeners)) {
                event.send(listener);
            }
            if (mConfiguration.notificationManager != null) {
                mConfiguration.notificationManager.postDownloadUpdate(download);
            }
        });
    }
}
