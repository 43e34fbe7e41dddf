// Stand-in for the IronSource SDK's background session timer: the session ends (b runs) once the app
// has spent `delay` ms in the background; the observer f is then removed from a.
package com.ironsource.lifecycle.a;

import com.ironsource.lifecycle.c_2;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public final class a {
    public final Observers a = new Observers();
    public final Runnable b;
    public final Clock c;
    public final Object d = new Object();
    public Timer e;
    public c_2 f;

    public a(long delay, Runnable onSessionEnd) {
        this.b = onSessionEnd;
        this.c = new Clock(delay);
    }

    /** Cancels the running timer, if any. */
    public void b() {
        synchronized (d) {
            if (e != null) {
                e.cancel();
                e = null;
            }
        }
    }

    public static final class Observers {
        public final List<c_2> list = new CopyOnWriteArrayList<>();

        public void b(c_2 observer) {
            list.remove(observer);
        }
    }

    /** Background time: c(now) marks going to the background, b(now) adds the time spent there. */
    public static final class Clock {
        private final long delay;
        private long elapsed;
        private long since = -1;

        Clock(long delay) {
            this.delay = delay;
        }

        public synchronized void c(long now) {
            since = now;
        }

        public synchronized void b(long now) {
            if (since >= 0) {
                elapsed += now - since;
            }
            since = -1;
        }

        /** The background time left before the session ends, never below zero. */
        public synchronized long b() {
            return Math.max(0, delay - elapsed);
        }

        public synchronized void c() {
            elapsed = 0;
            since = -1;
        }
    }
}
