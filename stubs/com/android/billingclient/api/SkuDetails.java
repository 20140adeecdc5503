// Stand-in for the billing library: a product that the store offers.
package com.android.billingclient.api;

public class SkuDetails {
    private final String mSku;
    private final String mType;

    SkuDetails(String sku, String type) {
        mSku = sku;
        mType = type;
    }

    public String getSku() {
        return mSku;
    }
}
