/*
 * Runs ServiceInitTask with the test application, or with null, and a callback that stores its
 * JSONObject in got, then checks the stored appPackage and that a null context ends quietly.
 */
package serviceinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ServiceInitTaskTest {
    /**
     * JUnit builds a new instance for each test, so got starts empty in each.
     */
    private final AtomicReference<JSONObject> got = new AtomicReference<>();

    @Test
    public void passesTheBuiltResultToItsCallback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new ServiceInitTask(context, got::set).run();
        assertEquals(context.getPackageName(), got.get().getString("appPackage"));
    }

    @Test
    public void swallowsAFailedBuild() {
        new ServiceInitTask(null, got::set).run();
        assertNull(got.get());
    }
}
