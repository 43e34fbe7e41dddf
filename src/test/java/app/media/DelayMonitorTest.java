/*
 * Feeds DelayMonitor a sequence of times in microseconds and checks each verdict: 0 waits, 1 plays
 * and 2 drops.
 */
package app.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Keeping in step: the first time anchors the clock; a packet waits until it is over 1 s behind
// it, plays up to 2 s behind, and is dropped further behind or without a time.
public class DelayMonitorTest {
    @Test
    public void packetsWaitPlayOrDropByHowFarBehindTheyAre() {
        DelayMonitor monitor = new DelayMonitor();
        assertEquals(2, monitor.analyzeSync(0));
        assertEquals(0, monitor.analyzeSync(10000000));
        assertEquals(0, monitor.analyzeSync(9500000));
        // After 10000000 anchors the clock, 8500000 is 1.5 s behind, between the 1 s and 2 s
        // bounds, so it plays; 7500000 is 2.5 s behind and drops.
        assertEquals(1, monitor.analyzeSync(8500000));
        assertEquals(2, monitor.analyzeSync(7500000));
        // Zero counts as no time, so it drops even after the clock is anchored.
        assertEquals(2, monitor.analyzeSync(0));
    }
}
