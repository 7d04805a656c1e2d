package com.facebook.ads;

/**
 * Stand-in for Audience Network's interstitial type, an ad service that is not rebuilt here; the
 * app only declares a field of it.
 */
public class InterstitialAd {
}
