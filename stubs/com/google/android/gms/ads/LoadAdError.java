// Stand-in for the mobile ads SDK: why an ad failed to load (the placeholder ads never fail).
package com.google.android.gms.ads;

public class LoadAdError {
}
