// Stand-in for the mobile ads SDK: the result of initializing it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
