/*
 * Only sets the cutout mode on the given layout params; it takes effect once those params are
 * applied to a window.
 */
package app.display;

import android.view.WindowManager;

public final class WindowHelper {

    // Lets the content reach into a display cutout on the short edges (API 28+).
    public static void setLayoutFlags(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
