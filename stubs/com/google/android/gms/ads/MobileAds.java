package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google's Mobile Ads SDK, an ad service that is not rebuilt here: it only records
 * that it was initialised.
 */
public class MobileAds {
    public static boolean initialized;

    /**
     * Only sets the flag in this stub; the real SDK starts Google Mobile Ads.
     */
    public static void initialize(Context context) {
        initialized = true;
    }
}
