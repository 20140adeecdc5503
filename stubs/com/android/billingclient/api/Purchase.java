// Stand-in for the billing library: a purchase, read from its JSON data (productId, purchaseState,
// purchaseToken, acknowledged). The stand-in's BillingClient never makes one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public static class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final JSONObject mData;

    public Purchase(String json, String signature) throws JSONException {
        mData = new JSONObject(json);
    }

    public String getSku() {
        return mData.optString("productId");
    }

    public int getPurchaseState() {
        return mData.optInt("purchaseState");
    }

    public String getPurchaseToken() {
        return mData.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return mData.optBoolean("acknowledged");
    }
}
