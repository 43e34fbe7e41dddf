/*
 * Immutable bundle of context, database name and version callback that a factory reads to build
 * its helper.
 */
package dbhelper;

import android.content.Context;

/**
 * What a factory needs to build an open helper.
 */
public final class OpenHelperConfig {
    public final Context context;
    public final String name;
    public final OpenHelper.Callback callback;

    public OpenHelperConfig(Context context, String name, OpenHelper.Callback callback) {
        this.context = context;
        this.name = name;
        this.callback = callback;
    }
}
