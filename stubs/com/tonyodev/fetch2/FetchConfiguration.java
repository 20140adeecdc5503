// Replacement for the Fetch download library (not served here): how a Fetch instance runs.
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {
    final int concurrentLimit;
    /**
     * Stored but never read here, while Fetch uses the namespace to keep each instance's downloads
     * apart.
     */
    final String namespace;
    final DefaultFetchNotificationManager notificationManager;

    private FetchConfiguration(Builder builder) {
        concurrentLimit = builder.concurrentLimit;
        namespace = builder.namespace;
        notificationManager = builder.notificationManager;
    }

    public static class Builder {
        private int concurrentLimit = 1;
        private String namespace = "LibGlobalFetchLib";
        private DefaultFetchNotificationManager notificationManager;

        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            concurrentLimit = limit;
            return this;
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setNotificationManager(DefaultFetchNotificationManager notificationManager) {
            this.notificationManager = notificationManager;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
