// Stand-in for the IronSource mediation SDK: no interstitial is ever ready, so showing does nothing.
package com.ironsource.mediationsdk;

import android.app.Activity;

public final class IronSource {
    public enum AD_UNIT { INTERSTITIAL }

    private IronSource() {
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    /**
     * Always false; IronSource reports true after loading.
     */
    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial(String placementName) {
    }
}
