// Stand-in for the Google Mobile Ads SDK entry point: nothing is served, so initialising only records the settings.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static RequestConfiguration configuration;

    private MobileAds() {
    }

    /**
     * Ignores both arguments; the SDK initialises and calls listener back.
     */
    public static void initialize(Context context, Object listener) {
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        configuration = requestConfiguration;
    }
}
