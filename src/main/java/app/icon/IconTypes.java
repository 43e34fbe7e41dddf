/*
 * Reads a platform Icon's type; an argument that is not an Icon throws ClassCastException.
 */
package app.icon;

import android.graphics.drawable.Icon;

public final class IconTypes {
    /**
     * The platform icon's type (API 28+).
     */
    public static int getType(Object icon) {
        return ((Icon) icon).getType();
    }
}
