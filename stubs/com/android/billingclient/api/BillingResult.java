// Stand-in for the billing library: the answer to a billing call.
package com.android.billingclient.api;

public class BillingResult {
    private final int mResponseCode;

    public BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
