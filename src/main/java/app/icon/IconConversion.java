/*
 * Turns an IconCompat into a platform Icon and handles only two kinds: wrapped platform icons and
 * resource icons.
 */
package app.icon;

import android.content.Context;
import android.graphics.drawable.Icon;

import androidx.core.graphics.drawable.IconCompat;

public final class IconConversion {
    /**
     * A wrapped platform icon is returned as it is; a resource icon becomes Icon.createWithResource
     * of its package and id. The context is not needed for these two types.
     */
    public static Icon toIcon(IconCompat icon, Context context) {
        switch (icon.mType) {
            case -1:
                return (Icon) icon.mObj1;
            case 2:
                // For a resource icon, mObj1 holds the package name that createWithResource needs
                // together with resId.
                return Icon.createWithResource((String) icon.mObj1, icon.resId);
            default:
                throw new IllegalArgumentException("Unknown type " + icon.mType);
        }
    }
}
