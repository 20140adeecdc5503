// Replacement for the Fetch download library (not served here): one download and its state, which
// Fetch's worker threads change under this object's lock.
package com.tonyodev.fetch2;

public class Download {
    private final Request request;
    volatile Status status = Status.ADDED;
    volatile long downloaded;
    volatile long total = -1;
    // Counts the starts, so that a transfer that was paused or removed stops writing.
    int attempt;

    Download(Request request) {
        this.request = request;
    }

    static int idOf(Request request) {
        return (request.getUrl() + "\n" + request.getFile()).hashCode();
    }

    public int getId() {
        return idOf(request);
    }

    public String getUrl() {
        return request.getUrl();
    }

    public String getFile() {
        return request.getFile();
    }

    public Status getStatus() {
        return status;
    }

    /** Percent done, or -1 while the size is unknown. */
    public int getProgress() {
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }
}
