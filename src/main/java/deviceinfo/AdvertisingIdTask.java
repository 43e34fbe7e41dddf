/*
 * Looks up the advertising ID and the limit-tracking value through h_2 for the stored context,
 * passes each non-empty one to the listener under "gaid" and "lat", then sets the listener's b
 * field to false.
 */
package deviceinfo;

import android.content.Context;
import android.text.TextUtils;

import com.ironsource.environment.c.b_2;
import com.ironsource.environment.h_2;

public final class AdvertisingIdTask implements Runnable {
    public final Context context;
    public final b_2 listener;

    public AdvertisingIdTask(b_2 listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final void run() {
        b_2 listener = this.listener;
        // Any exception from the lookups is swallowed, so the reset below still runs.
        try {
            Context appContext = this.context;
            if (appContext != null) {
                String advertisingId = h_2.C(appContext);
                if (!TextUtils.isEmpty(advertisingId)) {
                    listener.b("gaid", advertisingId);
                }
                String limitTracking = h_2.D(appContext);
                if (!TextUtils.isEmpty(limitTracking)) {
                    listener.b("lat", Boolean.parseBoolean(limitTracking));
                }
            }
        } catch (Exception unused) {
        }
        // Runs on every path, including a null context or a failed lookup.
        listener.b.set(false);
    }
}
