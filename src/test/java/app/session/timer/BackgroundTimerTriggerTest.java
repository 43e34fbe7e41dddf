/*
 * Checks BackgroundTimerTrigger with a 60000 ms session whose end callback counts down a latch.
 * After the trigger's a runs, the session's e holds a new Timer, the latch releases within five
 * seconds, the trigger has left session.a.list, and session.c.b() returns 60000.
 */
package app.session.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.ironsource.lifecycle.a.a;

import org.junit.Test;

import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BackgroundTimerTriggerTest {
    @Test
    public void replacesTheTimerAndEndsTheSessionAfterTheRemainingDelay() throws Exception {
        CountDownLatch ended = new CountDownLatch(1);
        a session = new a(60_000, ended::countDown);
        BackgroundTimerTrigger trigger = new BackgroundTimerTrigger(session);
        session.f = trigger;
        session.a.list.add(trigger);
        session.c.c(0);
        session.c.b(59_950); // all but 50 ms already spent in the background
        Timer old = new Timer();
        // A known Timer is placed in e first so the test can show that a replaces it rather than
        // keeping it.
        session.e = old;
        trigger.a();
        assertNotSame(old, session.e);
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertFalse(session.a.list.contains(trigger));
        assertEquals(60_000, session.c.b());
    }
}
