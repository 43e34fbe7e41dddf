// Stand-in for the IronSource SDK's service-data builder: the app's package and version.
package com.ironsource.sdk.service;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONObject;

public final class b_2 {
    private b_2() {
    }

    public static JSONObject a(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        JSONObject result = new JSONObject();
        result.put("appPackage", info.packageName);
        result.put("appVersion", info.versionName);
        return result;
    }
}
