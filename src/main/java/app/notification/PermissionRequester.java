/*
 * Asks the platform for runtime permissions through Activity.requestPermissions, which exists from
 * API 23 on.
 */
package app.notification;

import android.app.Activity;

public final class PermissionRequester {

    // The answer arrives in the activity's onRequestPermissionsResult under requestCode.
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
