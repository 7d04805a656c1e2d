/*
 * Gates screen changes on IronSource interstitial ads. loadIntersAd installs a listener that
 * ignores every ad event and requests an ad. showNext and showFinish check whether an ad is ready;
 * if so, they install a listener that navigates when the ad closes or fails to show, then display
 * it. Every branch ends in loadIntersAd, so an ad is requested for the next transition. IronSource
 * holds one interstitial listener, set through static calls, so the method that set it last
 * decides what ad events do.
 */
package Welrabex.Miles.Adapters;

import android.app.Activity;
import android.content.Intent;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Plays interstitials only between screens; the next activity always starts, either after the ad
 * closes or fails to show, or at once when none is ready.
 */
public class AdsManager {
    /**
     * This also resets the listener. It replaces whatever listener is set, so calling it from a
     * close callback stops that navigating listener from firing on later ad events.
     */
    public static void loadIntersAd() {
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override public void onInterstitialAdReady() {}
            @Override public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {}
            @Override public void onInterstitialAdOpened() {}
            @Override public void onInterstitialAdClosed() {}
            @Override public void onInterstitialAdShowSucceeded() {}
            @Override public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {}
            @Override public void onInterstitialAdClicked() {}
        });
        IronSource.loadInterstitial();
    }

    public static void showNext(Activity activity, Intent intent) {
        // Navigation waits for the ad to close or fail only when one is ready; otherwise it happens
        // at once and a load is started for next time.
        if(IronSource.isInterstitialReady()) {
            // The old listener is dropped before the navigating one is set, so only this call's
            // activity and intent receive the close event.
            IronSource.removeInterstitialListener();
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override public void onInterstitialAdReady() {}
                @Override public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {}
                @Override public void onInterstitialAdOpened() {}
                @Override public void onInterstitialAdClosed() {
                    loadIntersAd();
                    activity.startActivity(intent);
                }
                @Override public void onInterstitialAdShowSucceeded() {}
                // A failed show falls through to the close path, so navigation and the next load
                // still happen.
                @Override public void onInterstitialAdShowFailed(IronSourceError ironSourceError) { onInterstitialAdClosed(); }
                @Override public void onInterstitialAdClicked() {}
            });
            IronSource.showInterstitial();
        } else {
            loadIntersAd();
            activity.startActivity(intent);
        }
    }
    /**
     * Same flow as showNext, but the calling activity is also finished after the next one starts,
     * so it leaves the back stack.
     */
    public static void showFinish(Activity activity, Intent intent) {
        if(IronSource.isInterstitialReady()) {
            IronSource.removeInterstitialListener();
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override public void onInterstitialAdReady() {}
                @Override public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {}
                @Override public void onInterstitialAdOpened() {}
                @Override public void onInterstitialAdClosed() {
                    loadIntersAd();
                    activity.startActivity(intent);
                    activity.finish();
                }
                @Override public void onInterstitialAdShowSucceeded() {}
                @Override public void onInterstitialAdShowFailed(IronSourceError ironSourceError) { onInterstitialAdClosed(); }
                @Override public void onInterstitialAdClicked() {}
            });
            IronSource.showInterstitial();
        } else {
            loadIntersAd();
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
