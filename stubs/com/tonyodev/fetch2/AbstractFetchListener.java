// Replacement for the Fetch download library (not served here): a FetchListener that ignores every event.
package com.tonyodev.fetch2;

public abstract class AbstractFetchListener implements FetchListener {
    public void onAdded(Download download) {}

    public void onQueued(Download download, boolean waitingOnNetwork) {}

    public void onCompleted(Download download) {}

    public void onError(Download download, Error error, Throwable throwable) {}

    public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {}

    public void onPaused(Download download) {}

    public void onResumed(Download download) {}

    public void onCancelled(Download download) {}

    public void onRemoved(Download download) {}

    public void onDeleted(Download download) {}
}
