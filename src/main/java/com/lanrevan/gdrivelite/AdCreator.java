/*
 * Holds one shared interstitial ad for the app. setActivity stores the screen used to load and
 * show the ad. createInterstitialAd starts an asynchronous load that fills mInterstitialAd.
 * showInterestitialAd displays the ad only once a load has finished, and clears it after dismissal
 * or a failed show, so a new load is needed before the next show.
 */
package com.lanrevan.gdrivelite;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdCreator {

    /**
     * Created lazily by getInstance, which does no locking.
     */
    private static AdCreator instance;
    /**
     * Null until a load succeeds, and set back to null on a load failure, a dismissal or a failed
     * show.
     */
    private InterstitialAd mInterstitialAd;
    private Activity activity;

    private AdCreator() {
    }

    public static AdCreator getInstance() {
        if (instance == null)
            instance = new AdCreator();
        return instance;
    }

    /**
     * set the activity reference for the Create of the InterestialAd
     *
     * @param activity Activity
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Create Ad request
     *
     * @return a new AdRequest
     */
    public AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Create an intestitial Advertising, so we can show an ad from an activity
     */
    public void createInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        // setActivity must be called first with a non-null activity, because both the context and
        // the ad unit string come from it. The result arrives later in the callback, not on
        // return.
        InterstitialAd.load(activity, activity.getString(R.string.interestitial_ad), adRequest, new InterstitialAdLoadCallback() {


            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Display an interstitial full screen ad, if one has been loaded
     */
    public void showInterestitialAd() {

        // Does nothing when no ad has loaded yet or the last one was already used.
        if (mInterstitialAd != null) {

            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    mInterstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    mInterstitialAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {

                }

                @Override
                public void onAdImpression() {

                }

                @Override
                public void onAdClicked() {

                }
            });

            mInterstitialAd.show(activity);
        }
    }

}
