// Stand-in for the ad service's AdListener (play-services-ads is not served here): no ad ever loads.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded, unlike the library's.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
