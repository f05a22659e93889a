/*
 * Stand-in for Google Mobile Ads (play-services-ads), which no served package provides: a plain
 * implementation that lets the app's ad calls run without an ad network. See README.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
