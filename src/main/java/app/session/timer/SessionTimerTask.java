/*
 * Timer callback scheduled by BackgroundTimerTrigger. When it fires it calls
 * session.a.b(session.f), then session.c.c(), then runs session.b, in that order.
 */
package app.session.timer;

import java.util.TimerTask;

public final class SessionTimerTask extends TimerTask {
    public final com.ironsource.lifecycle.a.a session;

    public SessionTimerTask(com.ironsource.lifecycle.a.a session) {
        this.session = session;
    }

    @Override
    public final void run() {
        com.ironsource.lifecycle.a.a session = this.session;
        session.a.b(session.f);
        session.c.c();
        session.b.run();
    }
}
