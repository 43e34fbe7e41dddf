/*
 * Builds a notification action whose icon is always the same bundled resource, with the title cut
 * to NotificationBuilder's length limit, the given PendingIntent and an empty extras Bundle.
 * Generated replies and showsUserInterface are both set to true. The constructor resolves the
 * icon's type so that, for a resource icon, the id is kept and getIcon can rebuild the icon if the
 * field is later cleared.
 */
package app.notification;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import app.icon.IconTypes;

import com.game.wifiwebcam2.R;

import java.lang.reflect.InvocationTargetException;

public final class NotificationAction {
    public final boolean allowGeneratedReplies;
    public final PendingIntent actionIntent;
    public IconCompat icon;
    public final Bundle extras;
    /**
     * Set only when the icon type resolves to TYPE_RESOURCE; otherwise it stays 0.
     */
    public int iconResId;
    public boolean showsUserInterface;
    public final CharSequence title;

    public NotificationAction(String title, PendingIntent actionIntent) {
        IconCompat compat = IconCompat.createWithResource(R.drawable.common_full_open_on_phone);
        Bundle bundle = new Bundle();
        this.showsUserInterface = true;
        this.icon = compat;
        // An mType of -1 makes the type be read from the wrapped mObj1. Below API 23 it stays -1,
        // so no resource id is recorded.
        int type = compat.mType;
        if (type == -1) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 23) {
                Object iconObject = compat.mObj1;
                if (sdk >= 28) {
                    type = IconTypes.getType(iconObject);
                } else {
                    // Older platforms expose the icon type only through reflection.
                    try {
                        type = (Integer) iconObject.getClass().getMethod("getType").invoke(iconObject);
                    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                        Log.e("IconCompat", "Unable to get icon type " + iconObject, e);
                        type = -1;
                    }
                }
            }
        }
        if (type == Icon.TYPE_RESOURCE) {
            this.iconResId = compat.getResId();
        }
        this.title = NotificationBuilder.truncateText(title);
        this.actionIntent = actionIntent;
        this.extras = bundle;
        this.allowGeneratedReplies = true;
        this.showsUserInterface = true;
    }

    /**
     * Recreates the icon from iconResId when the field is null and the id is non-zero; otherwise
     * it returns the field, which may be null.
     */
    public final IconCompat getIcon() {
        int resId;
        if (this.icon == null && (resId = this.iconResId) != 0) {
            this.icon = IconCompat.createWithResource(resId);
        }
        return this.icon;
    }
}
