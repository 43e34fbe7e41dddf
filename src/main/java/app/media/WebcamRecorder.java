/*
 * Runs a loop that takes the earliest timestamped audio and video packets from the StreamClient's
 * sorted maps. For each packet it decides whether to play it now, drop it, or leave it waiting.
 * Played packets go to MediaCodec instances: audio output is copied into the AudioWriter's pending
 * map, and video output is rendered. While state is 3, the same compressed input bytes are also
 * written to an MP4 MediaMuxer. The muxer is created, started and stopped inside the loop as the
 * state field directs. About once a second the audio track delay is averaged in the AudioSession's
 * FieldWriter window, and that average shifts video timing when low latency is off.
 */
package app.media;

import android.content.ContentValues;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.game.core.GameBean;

import app.camera.AudioConfig;
import app.camera.VideoConfig;
import app.dialog.VideoScreen;
import app.session.StreamClient;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public final class WebcamRecorder implements Runnable{
    public final GameBean gameBean;
    public final VideoScreen callback;
    public MediaMuxer muxer;
    // The media store file the muxer writes from Android Q on; closed once the muxer is released.
    public ParcelFileDescriptor outputFile;
    public final StreamClient bufferQueue;
    public AudioWriter audioWriter;
    public DelayMonitor timeSync;
    public AudioSession clock;
    /**
     * run loops only while this is true, so it must be set before the thread starts. Clearing it
     * ends the loop and runs the cleanup that follows.
     */
    public boolean running;
    public int videoTrack;
    public int audioTrack;
    /**
     * The loop moves 2 to 3, turns 4 into 0 after stopping, and turns 1 into 2 or 5; it leaves
     * other values alone.
     */
    public int state;
    public MediaCodec videoDecoder;
    public MediaCodec audioDecoder;
    /**
     * videoBufferInfo and audioBufferInfo receive decoder output info while draining; the two
     * fields after them carry muxer writes.
     */
    public MediaCodec.BufferInfo videoBufferInfo;
    public MediaCodec.BufferInfo audioBufferInfo;
    /**
     * Muxer info for the video track, replaced at each start. Its presentationTimeUs keeps the
     * last written video time.
     */
    public MediaCodec.BufferInfo outBufferInfo;
    /**
     * Same role for the audio track; it is only created when audio is enabled at muxer start.
     */
    public MediaCodec.BufferInfo inBufferInfo;
    public VideoConfig videoConfig;
    public MediaFormat videoFormat;
    public AudioConfig audioConfig;
    public MediaFormat audioFormat;

    /**
     * Joins the public DCIM WifiWebcam folder with the given name. It creates the folder and its
     * parents first, so the muxer can create the file by path.
     */
    public static String resolveOutputPath(String str) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/WifiWebcam/";
        String outputPath = path + str;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return outputPath;
    }

    /**
     * Adds a video/mp4 entry under DCIM/WifiWebcam through RELATIVE_PATH and returns its Uri, or
     * null if the resolver inserts nothing. run calls it only from Android Q on.
     */
    public final Uri insertMediaStoreUri(String filename) {
        String relativePath = Environment.DIRECTORY_DCIM + File.separator + "WifiWebcam/";
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        // From Q on, the primary external volume's collection is used; the older constant only
        // matters if this is called on earlier releases.
        Uri collection = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return gameBean.getContentResolver().insert(collection, contentValues);
    }

    /**
     * Stores only the context, callback and packet source; the surface argument is not kept. The
     * codecs, formats, configs, timeSync, clock and audioWriter must be assigned before run
     * reaches them.
     */
    public WebcamRecorder(GameBean context, SurfaceTexture surface, VideoScreen callback, StreamClient bufferQueue) {
        gameBean = context;
        this.callback = callback;
        this.bufferQueue = bufferQueue;
    }

    @Override
    public void run() {
        // Each pass handles at most one audio packet, then at most one video packet, then one
        // muxer state step.
        while (running) {
            ConcurrentSkipListMap<Long, Packet> audioEntries = bufferQueue.audioData;
            ConcurrentSkipListMap<Long, Packet> videoEntries = bufferQueue.videoData;
            // firstEntry gives the lowest timestamp, so packets are handled in time order whatever
            // order they arrived in.
            Map.Entry<Long, Packet> headAudio = audioEntries.firstEntry();
            if (headAudio != null) {
                long audioTimestamp = headAudio.getKey();
                Packet audioPacket = headAudio.getValue();
                // Without an audio decoder (it failed to start) audio packets are dropped.
                int dropOldPackets = audioDecoder == null ? 2 : gameBean.lowLatency ? 1 : timeSync.analyzeSync(audioTimestamp);
                // 1 plays the packet now and 2 drops it. Any other value leaves it at the head, to
                // be retried on the next pass.
                if (dropOldPackets == 1) {
                    // About once a second, fold the current audio track delay into a moving average
                    if (clock.mode == 0) {
                        clock.baseTime = System.currentTimeMillis();
                        clock.mode = 1;
                    } else if (clock.mode == 1) {
                        // mode 0 records a start time; mode 1 waits until 1000 ms have passed,
                        // takes one delay reading, then returns to 0.
                        if (System.currentTimeMillis() - clock.baseTime >= 1000) {
                            boolean adjustVideo = clock.game.lowLatency;
                            AudioWriter videoAudioWriter2 = clock.writer;
                            // In low latency the average is not updated; a delay over 0.5 s only
                            // sets the writer's state to 3.
                            if (adjustVideo) {
                                if (videoAudioWriter2 != null && videoAudioWriter2.getLatencyMicros() > 500000L) {
                                    videoAudioWriter2.state = 3;
                                }
                            } else {
                                AudioWriter videoAudioWriter = clock.writer;
                                if (videoAudioWriter != null) {
                                    long trackDelay = videoAudioWriter.getLatencyMicros();
                                    // Over 1 s the writer's state is set to 3 and nothing is
                                    // averaged; negative delays are only logged.
                                    if (trackDelay > 1000000L) {
                                        videoAudioWriter.state = 3;
                                        Log.v("TEST", "trackDelay>DELAY_MAX_US trackDelay:" + trackDelay);
                                    } else if (trackDelay >= 0) {
                                        FieldWriter queue = clock.buffer;
                                        // Once the window holds limit values, the oldest is
                                        // subtracted from the sum before the new one is added, so
                                        // startTime stays the sum of the queued delays.
                                        if (((LinkedList)queue.sink).size() == queue.limit) {
                                            queue.startTime -= ((Long)((LinkedList)queue.sink).removeFirst()).longValue();
                                        }
                                        ((LinkedList)queue.sink).addLast(trackDelay);
                                        queue.startTime += trackDelay;
                                        // lastTime is the window's mean: queued delays of 200000,
                                        // 300000 and 400000 µs sum to 900000, giving 300000.
                                        clock.lastTime = queue.startTime / (long)((LinkedList)queue.sink).size();
                                    } else {
                                        Log.v("TEST", "trackDelay<DELAY_MIN trackDelay:" + trackDelay);
                                    }
                                }
                            }
                            clock.mode = 0;
                        }
                    }
                    for (Sample sample : audioPacket.entries) {
                        int sampleInfo = sample.flags;
                        long nAudio = sample.timestamp;
                        byte[] samples = sample.data;
                        // Waits up to 1 ms for an input slot. If none frees up, this sample is
                        // neither decoded nor recorded, yet the packet is still removed below.
                        int inIndex = audioDecoder.dequeueInputBuffer(1000L);
                        if (inIndex >= 0) {
                            ByteBuffer inputBuffer = audioDecoder.getInputBuffer(inIndex);
                            // After clear and put, the data starts at offset 0 and spans the
                            // sample's length, matching the size given to the muxer and to
                            // queueInputBuffer.
                            inputBuffer.clear();
                            inputBuffer.put(samples, 0, samples.length);
                            // The input is recorded before it is queued, because after
                            // queueInputBuffer the buffer belongs to the codec again.
                            if (state == 3) {
                                MediaCodec.BufferInfo inBufferInfo = this.inBufferInfo;
                                // Only strictly later times are written, so muxer timestamps keep
                                // rising and repeats are skipped. A fresh BufferInfo starts at 0,
                                // so a sample stamped 0 is never recorded.
                                if (nAudio > inBufferInfo.presentationTimeUs) {
                                    inBufferInfo.flags = sampleInfo;
                                    inBufferInfo.size = samples.length;
                                    inBufferInfo.presentationTimeUs = nAudio;
                                    muxer.writeSampleData(audioTrack, inputBuffer, inBufferInfo);
                                }
                            }
                            // Queued with flag 0; the sample's own flags go only to the muxer.
                            audioDecoder.queueInputBuffer(inIndex, 0, samples.length, nAudio, 0);
                        }
                        MediaCodec codec = audioDecoder;
                        MediaCodec.BufferInfo bufferInfo = audioBufferInfo;
                        long timeoutUs = 1000L;
                        // Drains every ready output. The first dequeue may wait 1 ms; later ones
                        // use timeout 0 and stop as soon as nothing is ready.
                        while (true) {
                            int outIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
                            if (outIndex < 0) {
                                break;
                            }
                            ByteBuffer outputBuffer = audioDecoder.getOutputBuffer(outIndex);
                            // Copying into a fresh array lets the codec buffer be released right
                            // after.
                            byte[] encoded = new byte[audioBufferInfo.size];
                            outputBuffer.get(encoded, audioBufferInfo.offset, audioBufferInfo.size);
                            AudioWriter videoWriter = audioWriter;
                            int encodedSize = audioBufferInfo.size;
                            long encodedTimestamp = audioBufferInfo.presentationTimeUs;

                            Chunk chunk = new Chunk();
                            chunk.payload = encoded;
                            chunk.size = encodedSize;
                            // pending is keyed by presentation time, and frameCount grows by each
                            // block's byte size.
                            videoWriter.pending.put(encodedTimestamp, chunk);
                            videoWriter.frameCount += encodedSize;
                            audioDecoder.releaseOutputBuffer(outIndex, false);
                            codec = audioDecoder;
                            bufferInfo = audioBufferInfo;
                            timeoutUs = 0L;
                        }
                    }
                    // The packet leaves the map only after all its samples have been handled.
                    audioEntries.remove(audioTimestamp);
                } else if (dropOldPackets == 2) {
                    audioEntries.remove(audioTimestamp);
                }
            }

            Map.Entry<Long, Packet> headVideo = videoEntries.firstEntry();
            if (headVideo != null) {
                long timestamp = headVideo.getKey();
                Packet packet = headVideo.getValue();
                // Same codes as for audio: 1 plays, 2 drops, 0 keeps the packet at the head.
                int decision = 0;

                if (gameBean.lowLatency) {
                    // Advance the stream time by the local elapsed time; resync when it drifts over 0.5 s
                    DelayMonitor monitor = timeSync;
                    // A zero key is always dropped. The first non-zero key seeds referenceTime
                    // with the stream time and lastTimeMicros with the local clock in µs.
                    if (timestamp != 0L) {
                        long nowUs = System.nanoTime() / 1000L;
                        if (monitor.referenceTime == 0L) {
                            monitor.referenceTime = timestamp;
                            monitor.lastTimeMicros = nowUs;
                        }
                        long previousPlaybackUs = monitor.referenceTime;
                        // Example: reference 1000000 is set at local time 0. 200000 µs later,
                        // playback is 1200000. A packet at 1100000 is 100000 behind and plays. A
                        // packet at 600000 is 600000 behind, so it is dropped and the reference
                        // jumps to 600000. Packets ahead of playback always play.
                        long playbackUs = monitor.referenceTime = nowUs - monitor.lastTimeMicros + previousPlaybackUs;
                        monitor.lastTimeMicros = nowUs;
                        if (playbackUs - timestamp <= 500000L) {
                            decision = 1;
                        } else {
                            monitor.referenceTime = timestamp;
                            monitor.lastTimeMicros = nowUs;
                            decision = 2;
                        }
                    } else {
                        decision = 2;
                    }
                } else {
                    // Adds the averaged audio track delay (lastTime) to the video key before
                    // timeSync decides.
                    long absTime = clock.lastTime + timestamp;
                    decision = timeSync.analyzeSync(absTime);
                }
                if (decision == 1) {
                    // A packet whose own timestamp field is 0 is not decoded, but it is still
                    // removed below.
                    if (packet.timestamp != 0L) {
                        try {
                            int inIndex = videoDecoder.dequeueInputBuffer(1000L);
                            if (inIndex >= 0) {
                                ByteBuffer inputBuffer = videoDecoder.getInputBuffer(inIndex);
                                inputBuffer.clear();
                                int flags = packet.flags;
                                long nVideo = packet.timestamp;
                                byte[] chunk = packet.payload;
                                inputBuffer.put(chunk);
                                // As with audio, the input is recorded before it is queued, and
                                // only when its time is strictly later than the last video sample
                                // written.
                                if (state == 3) {
                                    MediaCodec.BufferInfo outBufferInfo = this.outBufferInfo;
                                    if (nVideo > outBufferInfo.presentationTimeUs) {
                                        outBufferInfo.flags = flags;
                                        outBufferInfo.size = chunk.length;
                                        outBufferInfo.presentationTimeUs = nVideo;
                                        muxer.writeSampleData(videoTrack, inputBuffer, outBufferInfo);
                                    }
                                }
                                videoDecoder.queueInputBuffer(inIndex, 0, chunk.length, nVideo, 0);
                            }
                            MediaCodec codec = videoDecoder;
                            MediaCodec.BufferInfo bufferInfo = videoBufferInfo;
                            long timeoutUs = 1000L;
                            while (true) {
                                int outIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
                                if (outIndex < 0) {
                                    break;
                                }
                                // Releasing with render set to true sends each frame to the
                                // codec's output surface instead of reading its bytes.
                                videoDecoder.releaseOutputBuffer(outIndex, true);
                                codec = videoDecoder;
                                bufferInfo = videoBufferInfo;
                                timeoutUs = 0L;
                            }
                        } catch (IllegalStateException e) {
                            Log.v("TEST", "MediaDecoder drawVideo e:" + e);
                            callback.pause();
                        }
                    }
                    videoEntries.remove(timestamp);
                } else if (decision == 2) {
                    videoEntries.remove(timestamp);
                }
            }

            // 1: start muxer, 2: muxer started, 3: writing samples, 4: stop muxer, 5: start failed
            int recordingState = state;
            // The move to 3 happens one pass after start, so recording begins with the next pass's
            // packets.
            if (recordingState == 2) {
                state = 3;
            } else if (recordingState == 4) {
                // Message 24 is sent only when stopping failed; the muxer is released either way
                // and state returns to 0.
                if (!finishMuxer()) gameBean.mainHandler.sendEmptyMessage(24);
                state = 0;
            } else if (recordingState == 1) {
                String outputPath;
                Uri contentUri;

                try {
                    String filename = generateFileName();
                    // From Q on, the muxer writes through a read-write descriptor of a new media
                    // store entry. Earlier releases register the file path first, then write by
                    // path.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        contentUri = insertMediaStoreUri(filename);
                        // A null Uri becomes an IOException, so it fails the same way as a file
                        // that cannot be opened.
                        if (contentUri == null) throw new IOException("no media store entry for " + filename);
                        outputFile = gameBean.getContentResolver().openFileDescriptor(contentUri, "rw");
                        muxer = new MediaMuxer(outputFile.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    } else {
                        outputPath = resolveOutputPath(filename);
                        contentUri = insertFileUri(filename, outputPath);
                        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    }
                    gameBean.contentUri = contentUri;
                    // Tracks are added before start. A fresh BufferInfo resets the last written
                    // time to 0 for the new file.
                    videoTrack = muxer.addTrack(videoFormat);
                    outBufferInfo = new MediaCodec.BufferInfo();
                    // Without audio no audio track is added, and audioTrack keeps its previous
                    // value.
                    if (audioConfig.enabled) {
                        audioTrack = muxer.addTrack(audioFormat);
                        inBufferInfo = new MediaCodec.BufferInfo();
                    }
                    muxer.start();
                    state = 2;
                } catch (SecurityException | IOException ex) {
                    String label = ex instanceof SecurityException ? "Security" : "e";
                    Log.v("TEST", "MediaDecoder startMuxer " + label + ":" + ex);
                    gameBean.mainHandler.sendEmptyMessage(17);
                    state = 5;
                }
            }

        }
        // The muxer is started in states 2 to 4; a failed stop still releases it and the codecs.
        if (state >= 2 && state <= 4) finishMuxer();
        try {
            MediaCodec codec = audioDecoder;
            // Either codec may be null, so each one is checked separately.
            if (codec != null) {
                codec.stop();
                audioDecoder.release();
            }
            if (videoDecoder != null) {
                videoDecoder.stop();
                videoDecoder.release();
            }
        } catch (IllegalStateException e) {
            Log.v("TEST", "MediaDecoder run e:" + e);
        }

    }


    // Stops the muxer, then releases it and closes its file whether or not the stop worked;
    // false when the stop failed.
    public final boolean finishMuxer() {
        boolean stopped = true;
        try {
            muxer.stop();
        } catch (IllegalStateException e) {
            Log.v("TEST", "MediaDecoder muxer.stop e:" + e);
            stopped = false;
        }
        muxer.release();
        try {
            // outputFile is only set on the Q path, so on earlier releases there is nothing to
            // close here.
            if (outputFile != null) outputFile.close();
        } catch (IOException e) {
            Log.v("TEST", "MediaDecoder close e:" + e);
        }
        return stopped;
    }

    /**
     * Builds webcam_ followed by the year, two-digit month and day, then hour, minute and the
     * three-digit millisecond field; seconds are not part of the name. Locale.US keeps the digits
     * ASCII.
     */
    public static String generateFileName() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int millisecond = now.get(Calendar.MILLISECOND);
        return String.format(Locale.US, "webcam_%d%02d%02d_%02d%02d%03d.mp4", year, month, day, hour, minute, millisecond);
    }

    /**
     * Pre-Q registration: stores the absolute path in the DATA column of the external video
     * collection. The returned Uri may be null.
     */
    public final Uri insertFileUri(String filename, String outputPath) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        contentValues.put(MediaStore.MediaColumns.DATA, outputPath);
        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return gameBean.getContentResolver().insert(collection, contentValues);
    }


}
