/*
 * Holds a limit, a sink object and a long; zza hands the limit to the target's h. The one-int
 * constructor ignores its argument and sets a limit of ten, an empty LinkedList and a zero sum.
 * The recorder uses that form as a sliding window of track delays.
 */
package app.media;

import com.google.android.gms.internal.ads.tn1;
import com.google.android.gms.internal.ads.un0;
import com.google.android.gms.internal.ads.un1;

import java.util.LinkedList;

public final class FieldWriter implements un0 {
    public int limit;
    public Object sink;
    public long startTime;

    @Override
    public final void zza(Object target) {
        ((un1) target).h(this.limit);
    }

    public FieldWriter(int i) {
        this.limit = 10;
        this.sink = new LinkedList<>();
        this.startTime = 0L;
    }

    public FieldWriter(int limit, long delay, tn1 strategy) {
        this.sink = strategy;
        this.limit = limit;
        this.startTime = delay;
    }

    public FieldWriter() {
    }
}
