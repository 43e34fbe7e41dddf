/*
 * Runnable that passes the result of b_2.a for the stored context to the callback's a method; an
 * exception from either call is printed and not rethrown.
 */
package serviceinit;

import android.content.Context;

import com.ironsource.sdk.service.b_2;
import com.ironsource.sdk.service.d_2;

public final class ServiceInitTask implements Runnable {

    public final Context context;
    public final d_2 callback;

    public ServiceInitTask(Context context, d_2 callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            callback.a(b_2.a(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
