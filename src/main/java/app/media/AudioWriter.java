/*
 * Plays queued audio chunks through an AudioTrack from a Runnable loop that repeats while running
 * is true. Each pass acts on state: disconnected does nothing, connected starts playback once the
 * track is initialized, started writes the earliest pending chunk, and stopped clears the queue
 * and counter and drops back to connected. When the loop ends the track is flushed, stopped and
 * released. getLatencyMicros uses frameCount and the track's timestamp to estimate how much queued
 * audio has not played yet.
 */
package app.media;

import android.media.AudioTimestamp;
import android.media.AudioTrack;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public final class AudioWriter implements Runnable {

    private static final int DISCONNECTED = 0;

    private static final int CONNECTED = 1;
    private static final int PLAYBACK_STARTED = 2;
    private static final int PLAYBACK_STOPPED = 3;
    public int state;


    public final AudioTimestamp timestamp;

    public boolean running;

    public long frameCount;
    /**
     * Keys must be Long times and values Chunk objects, since run casts both; track and pending
     * are used unchecked once state leaves DISCONNECTED.
     */
    public ConcurrentSkipListMap pending;
    public AudioTrack track;

    public AudioWriter() {
        this.timestamp = new AudioTimestamp();
    }

    @Override
    public void run() {
        while (running) {
            switch (state) {
                case DISCONNECTED:
                    break;
                case CONNECTED:
                    if (track.getState() == AudioTrack.STATE_INITIALIZED) {
                        track.play();
                        state = PLAYBACK_STARTED;
                    }
                    break;
                // Reset the count and queue, then pause, flush and stop; a playing track ignores
                // flush. CONNECTED calls play() again on the next pass.
                case PLAYBACK_STOPPED:
                    frameCount = 0;
                    pending.clear();
                    track.pause();
                    track.flush();
                    track.stop();
                    state = CONNECTED;
                    break;
                case PLAYBACK_STARTED:
                    if (pending.size() > 0) {
                        // The skip-list keeps keys ordered, so the lowest time key is written
                        // first.
                        Map.Entry entry = pending.firstEntry();
                        // firstEntry can still be null if the map is emptied between the size
                        // check and this call.
                        if (entry != null) {
                            long time = (long) entry.getKey();
                            Chunk audio = (Chunk) entry.getValue();
                            track.write(audio.payload, 0, audio.size);
                            pending.remove(time);
                        }
                    }
                    break;
            }
        }
        if (track != null) {
            track.flush();
            track.stop();
            track.release();
        }
    }

    public final long getLatencyMicros() {
        track.getTimestamp(timestamp);
        if (timestamp.nanoTime > 0) {
            // At 48000 Hz, frameCount 192000 gives 1000000 microseconds of buffer; framePosition
            // 24000 is 500000 played, and 10000 since the stamp leaves 490000.
            long bufferDuration = (frameCount / 4L * 1000000L) / track.getSampleRate();
            long consumedDuration = (timestamp.framePosition * 1000000L) / track.getSampleRate();
            long delta = (System.nanoTime() - timestamp.nanoTime) / 1000;
            return bufferDuration - (consumedDuration + delta);
        }
        return 0;
    }

}
