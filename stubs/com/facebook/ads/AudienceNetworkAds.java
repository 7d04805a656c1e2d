package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Meta's Audience Network SDK, an ad service that is not rebuilt here: it only
 * records that it was initialised.
 */
public class AudienceNetworkAds {
    public static boolean initialized;

    /**
     * Only sets the flag in this stub; the real SDK starts Audience Network.
     */
    public static void initialize(Context context) {
        initialized = true;
    }
}
