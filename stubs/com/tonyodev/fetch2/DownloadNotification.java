// Replacement for the Fetch download library (not served here): what a download's notification shows.
package com.tonyodev.fetch2;

import java.io.File;

public class DownloadNotification {
    private final String title;
    private final int progress;
    private final Status status;

    DownloadNotification(Download download) {
        title = new File(download.getFile()).getName();
        progress = download.getProgress();
        status = download.getStatus();
    }

    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    public Status getStatus() {
        return status;
    }
}
