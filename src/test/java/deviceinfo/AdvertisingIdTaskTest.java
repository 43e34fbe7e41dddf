/*
 * Runs AdvertisingIdTask once with values placed in Settings.Secure and reads the outcome off a
 * b_2 listener: the id and the limit setting through a under gaid and lat, and b, preset to true,
 * expected false after run() whether or not the listener throws.
 */
package deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.ironsource.environment.c.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void reportsTheIdAndLimitFlagAndClearsBusy() {
        ContentResolver resolver = context.getContentResolver();
        Settings.Secure.putString(resolver, "advertising_id", "id-1");
        // The string "1" must come back under lat as Boolean true, not as text.
        Settings.Secure.putString(resolver, "limit_ad_tracking", "1");
        b_2 listener = new b_2();
        listener.b.set(true);
        new AdvertisingIdTask(listener, context).run();
        assertEquals("id-1", listener.a.get("gaid"));
        assertEquals(true, listener.a.get("lat"));
        assertFalse(listener.b.get());
    }

    @Test
    public void clearsBusyAfterAFailure() {
        Settings.Secure.putString(context.getContentResolver(), "advertising_id", "id-1");
        b_2 listener = new b_2() {
            // Every b(String, Object) call throws, so run() must keep the exception in, or this
            // test errors out.
            @Override public void b(String key, Object value) { throw new IllegalStateException(key); }
        };
        listener.b.set(true);
        new AdvertisingIdTask(listener, context).run();
        assertFalse(listener.b.get());
    }
}
