// Replacement for the Fetch download library (not served here): a download's state.
package com.tonyodev.fetch2;

public enum Status {
    ADDED, QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED;

    public int getValue() {
        return ordinal();
    }

    public static Status valueOf(int value) {
        return values()[value];
    }
}
