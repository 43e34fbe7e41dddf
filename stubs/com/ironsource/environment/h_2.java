// Stand-in for the IronSource SDK's device-info reader: without Play services the advertising id and
// the limit-tracking flag come from the platform's secure settings, null when absent.
package com.ironsource.environment;

import android.content.Context;
import android.provider.Settings;

public final class h_2 {
    private h_2() {
    }

    public static String C(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }

    public static String D(Context context) {
        String value = Settings.Secure.getString(context.getContentResolver(), "limit_ad_tracking");
        return value == null ? null : String.valueOf(!"0".equals(value));
    }
}
