/*
 * Both callbacks record the current time through session.c. a() then, under the session.d lock,
 * calls session.b() and schedules a new SessionTimerTask on a fresh Timer after the delay from
 * session.c.b(). b() only calls session.b() after recording the time.
 */
package app.session.timer;

import com.ironsource.lifecycle.c_2;

import java.util.Timer;

public final class BackgroundTimerTrigger implements c_2 {
    public final com.ironsource.lifecycle.a.a session;

    public BackgroundTimerTrigger(com.ironsource.lifecycle.a.a session) {
        this.session = session;
    }

    @Override
    public final void a() {
        com.ironsource.lifecycle.a.a session = this.session;
        session.c.c(System.currentTimeMillis());
        // Timer.schedule reads this delay in milliseconds.
        long delay = session.c.b();
        // Replace any running timer with a fresh one for the remaining delay.
        synchronized (session.d) {
            session.b();
            session.e = new Timer();
            Timer timer = session.e;
            timer.schedule(new SessionTimerTask(session), delay);
        }
    }

    @Override
    public final void b() {
        com.ironsource.lifecycle.a.a session = this.session;
        session.c.b(System.currentTimeMillis());
        session.b();
    }
}
