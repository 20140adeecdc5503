// Stand-in for the mobile ads SDK: a placeholder native ad.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
