package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Stand-in for the IronSource mediation SDK, an ad service that is not rebuilt here. It holds one
 * interstitial listener and reaches no network: a load always fails, so no interstitial is ready
 * unless a test calls makeInterstitialReady; showing a ready one opens and closes it at once, or
 * fails when a test sets nextShowFails.
 */
public class IronSource {
    public static int loadRequests;
    private static InterstitialListener listener;
    private static boolean ready;
    /** For tests only: the next show fails although an interstitial is ready, as an expired one does. */
    public static boolean nextShowFails;

    /**
     * Does nothing in this stub, unlike the IronSource SDK, which initialises mediation with the
     * app key; onResume is likewise empty.
     */
    public static void init(Activity activity, String appKey) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void removeInterstitialListener() {
        listener = null;
    }

    public static void loadInterstitial() {
        loadRequests++;
        if (!ready && listener != null) {
            listener.onInterstitialAdLoadFailed(new IronSourceError("No ad network in this stand-in"));
        }
    }

    public static boolean isInterstitialReady() {
        return ready;
    }

    public static void showInterstitial() {
        InterstitialListener shown = listener;
        if (shown == null) {
            return;
        }
        if (!ready || nextShowFails) {
            ready = nextShowFails = false;
            shown.onInterstitialAdShowFailed(new IronSourceError("No interstitial is ready"));
            return;
        }
        ready = false;
        // The callbacks run at once with nothing shown; the SDK reports closing only when the user
        // dismisses the ad.
        shown.onInterstitialAdOpened();
        shown.onInterstitialAdShowSucceeded();
        shown.onInterstitialAdClosed();
    }

    /** For tests only: an interstitial is ready, as if the network had served one. */
    public static void makeInterstitialReady() {
        ready = true;
        if (listener != null) {
            listener.onInterstitialAdReady();
        }
    }
}
