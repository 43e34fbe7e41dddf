/*
 * Returns 0, 1 or 2 by how far a local reference, advanced by elapsed System.nanoTime, runs ahead
 * of each received sync time; zero input returns 2, and a zero referenceTime reseeds and returns
 * 0.
 */
package app.media;

public final class DelayMonitor {

    public long lastTimeMicros;
    public long referenceTime;

    public final int analyzeSync(long receivedSyncTime) {
        if (receivedSyncTime == 0) {
            return 2;
        }
        long currentTimeMicros = System.nanoTime() / 1000;
        if (referenceTime == 0) {
            referenceTime = receivedSyncTime;
            lastTimeMicros = currentTimeMicros;
            return 0;
        }
        referenceTime += currentTimeMicros - lastTimeMicros;
        lastTimeMicros = currentTimeMicros;
        // If the reference is seeded at 10000000 and 3 s pass, it reaches 13000000; receiving
        // 11500000 gives a skew of 1500000 and a result of 1, and any negative skew gives 0.
        long skewMicros = referenceTime - receivedSyncTime;
        if (skewMicros > 2000000) {
            return 2;
        } else if (skewMicros > 1000000) {
            return 1;
        } else {
            return 0;
        }
    }

}
