/*
 * Checks that ExitReasons.getExitReasons returns the ActivityManager's exit records as they are.
 * Robolectric's shadow is seeded with one crash record for this package, and the test expects
 * exactly one record back.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitReasonsTest {
    @Test
    public void returnsThePlatformsList() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager am = context.getSystemService(ActivityManager.class);
        shadowOf(am).addApplicationExitInfo(context.getPackageName(), 42, ApplicationExitInfo.REASON_CRASH, 1);
        List list = ExitReasons.getExitReasons(am);
        assertEquals(1, list.size());
        // The pid given to the shadow comes back, so the returned record is the one that was
        // added.
        assertEquals(42, ((ApplicationExitInfo) list.get(0)).getPid());
    }
}
