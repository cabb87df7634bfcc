// Stand-in for Google Mobile Ads (not served by the registries here): initialises nothing, loads no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here, unlike the real SDK start-up.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
