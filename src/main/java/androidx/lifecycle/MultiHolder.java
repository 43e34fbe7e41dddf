/*
 * Serves many unrelated roles from the same three untyped slots a, b and c, and every method casts
 * the slots to the types it expects, so a method works only on an instance whose slots were filled
 * for it. One role caches scaled drawables by index, another reads, inserts and deletes
 * SystemIdInfo rows through a Database, another runs tasks on a background executor, another
 * queues lifecycle events on a handler, and another builds a copy open helper. prepareEncoders
 * refills the slots with the video encoder, audio encoder and audio config that startEncoders
 * later reads. Using a method on an instance with other slot contents fails with a
 * ClassCastException or NullPointerException.
 */
package androidx.lifecycle;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.notification.EncoderSizeSelector;

import com.game.core.GameBean;
import com.game.wifiwebcam2.R;

import component.Component;

import database.CopyOpenHelper;
import database.Database;
import database.InsertionAdapter;
import database.Query;
import database.SharedStatement;

import dbhelper.OpenHelper;
import dbhelper.OpenHelperConfig;
import dbhelper.OpenHelperFactory;

import engine.ScreenScaleConfig;

import app.camera.AudioConfig;
import app.camera.AudioEncoder;
import app.camera.VideoConfig;
import app.camera.VideoEncoder;

import executor.BackgroundExecutor;

import provider.Provider;

import sqlframework.DbStatement;

import app.session.StreamManager;

import systemid.SystemIdDeleteStatement;
import systemid.SystemIdInsertAdapter;
import systemid.SystemIdRecord;

import tasks.MainExecutor;
import tasks.TaskRunner;

import util.CursorUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;

/**
 * Multi-purpose holder: the meaning of the three slots depends on the constructor used.
 */
public final class MultiHolder implements OpenHelperFactory, TaskRunner {
    /**
     * Holds, depending on the constructor, the shared empty list, a Database, the drawable cache
     * map, a Component, the first Method, a BackgroundExecutor or a LifecycleRegistry;
     * prepareEncoders replaces it with the VideoEncoder.
     */
    public Object a;
    /**
     * Holds, depending on the constructor, the shared empty list, the SystemIdInfo insert adapter,
     * the GameBean, a Provider, the second Method or a Handler; prepareEncoders puts the
     * AudioEncoder here when audio is enabled.
     */
    public Object b;
    /**
     * Holds, depending on the constructor, the SystemIdInfo delete statement, the bean's screen
     * scale config, a String, the third Method, a MainExecutor or the last posted dispatch;
     * prepareEncoders puts the AudioConfig here.
     */
    public Object c;

    /**
     * With 6 all three slots stay null; any other value makes a and b share one immutable empty
     * list.
     */
    public MultiHolder(int i) {
        if (i != 6) {
            List emptyList = Collections.emptyList();
            b = emptyList;
            this.a = emptyList;
        }
    }

    public MultiHolder(Database db) {
        this.a = db;
        // Both database helpers are built with this holder and the same database, so they are in
        // place before any SystemIdInfo method runs.
        this.b = new SystemIdInsertAdapter(this, db, 2);
        this.c = new SystemIdDeleteStatement(this, db, 2);
    }

    public MultiHolder(GameBean gameBean) {
        this.b = gameBean;
        // The bean's screen supplies the scale factors read by decodeFitted and decodeStretched,
        // and the concurrent sorted map in a becomes the drawable cache used by drawable().
        this.c = gameBean.screen;
        this.a = new ConcurrentSkipListMap();
    }

    public MultiHolder(String str, Component component, Provider provider) {
        this.c = str;
        this.a = component;
        this.b = provider;
    }

    public MultiHolder(Method method, Method method2, Method method3) {
        this.a = method;
        this.b = method2;
        this.c = method3;
    }

    /**
     * Background work goes to the wrapped service; main-thread work goes through the handler on
     * the main looper.
     */
    public MultiHolder(ExecutorService executorService) {
        this.b = new Handler(Looper.getMainLooper());
        // The MainExecutor is constructed with this holder, so it is tied to this instance rather
        // than to a separate handler.
        this.c = new MainExecutor(this);
        this.a = new BackgroundExecutor(executorService);
    }

    public MultiHolder(LifecycleOwner owner) {
        // c starts null here; postDispatchRunnable uses it to remember the most recently posted
        // dispatch.
        this.a = new LifecycleRegistry(owner);
        // The no-argument Handler binds to the calling thread's looper, so this constructor must
        // run on a thread that has one.
        this.b = new Handler();
    }

    /**
     * Example: with scaleX 1.5 and scaleY 1.2 both axes are scaled by 1.2, so a 100x50 image
     * becomes 120x60.
     */
    public final BitmapDrawable decodeFitted(int resourceId) {
        ScreenScaleConfig config = (ScreenScaleConfig) this.c;
        float value = config.scaleX;
        float value2 = config.scaleY;
        // Use the smaller scale on both axes to keep the aspect ratio
        if (value > value2) {
            value = value2;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(value, value);
        return scaledDrawable(BitmapFactory.decodeResource(((GameBean) this.b).getResources(), resourceId), matrix);
    }

    /**
     * Example: scaleX 2 and scaleY 1.5 turn a 100x100 image into 200x150.
     */
    public final BitmapDrawable decodeStretched(int resourceId) {
        Matrix matrix = new Matrix();
        ScreenScaleConfig config = (ScreenScaleConfig) this.c;
        // Each axis is scaled independently, so the aspect ratio follows the screen, not the
        // image.
        matrix.postScale(config.scaleX, config.scaleY);
        return scaledDrawable(BitmapFactory.decodeResource(((GameBean) this.b).getResources(), resourceId), matrix);
    }

    public final BitmapDrawable scaledDrawable(Bitmap bitmap, Matrix matrix) {
        // The whole bitmap is transformed by the matrix, and the final true asks for filtered
        // resampling, which smooths the scaled pixels.
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(((GameBean) this.b).getResources(), scaledBitmap);
        // createBitmap can hand back the source bitmap itself, and Bitmap keeps identity hashCode,
        // so this check keeps the drawable's own bitmap from being recycled.
        if (bitmap.hashCode() != scaledBitmap.hashCode()) {
            // The caller's bitmap is recycled whenever a new one was produced, so callers must
            // pass a freshly decoded bitmap they will not use again.
            bitmap.recycle();
        }
        return bitmapDrawable;
    }

    /**
     * Deletes rows matching the given id inside a transaction; a null id is bound as SQL NULL.
     */
    public final void removeSystemIdInfo(String str) {
        ((Database) this.a).checkAccess();
        // The statement comes from a shared pool and must be released in finally, or later callers
        // cannot acquire it.
        DbStatement statement = ((SharedStatement) this.c).acquire();
        // Index 1 binds the first placeholder of the pooled statement, and binding happens before
        // the transaction begins.
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
        }
        ((Database) this.a).beginTransaction();
        // setTransactionSuccessful runs only if execute returns normally, so a throwing execute
        // reaches endTransaction without the success mark.
        try {
            statement.execute();
            ((Database) this.a).setTransactionSuccessful();
        } finally {
            ((Database) this.a).endTransaction();
            ((SharedStatement) this.c).release(statement);
        }
    }

    /**
     * Works only on an instance built from an ExecutorService, since slot a must hold the
     * BackgroundExecutor.
     */
    public final void executeOnTaskThread(Runnable runnable) {
        ((BackgroundExecutor) this.a).execute(runnable);
    }

    /**
     * Drawables are decoded once per index and cached; the same resource under two indices, such
     * as icon_play at 54 and 57, is cached twice with different scaling.
     */
    public final Drawable drawable(int index) {
        // Example: the first call with 57 misses the cache, selects icon_play with fitted left
        // false, decodes it stretched and stores it under 57; later calls with 57 return that same
        // Drawable object.
        int resourceId;
        Drawable drawable = (Drawable) ((ConcurrentSkipListMap) this.a).get(index);
        if (drawable == null) {
            // Marked icons keep their aspect ratio; all other images are stretched to the screen scale
            boolean fitted = false;
            // The nested switches cover 1 to 18, 27 to 35, 39, 41, 42, 44 to 48 and 52 to 74;
            // indices 19 to 26, 36 to 38, 40, 43, 49 to 51, anything above 74 and anything below 1
            // reach the innermost default.
            switch (index) {
                case 1:
                    resourceId = R.drawable.ground;
                    break;
                case 2:
                    resourceId = R.raw.logo;
                    break;
                case 3:
                    resourceId = R.raw.icon_logo;
                    break;
                case 4:
                    resourceId = R.raw.title;
                    break;
                case 5:
                    resourceId = R.raw.resolution;
                    break;
                case 6:
                    resourceId = R.raw.start;
                    break;
                case 7:
                    resourceId = R.raw.fb;
                    break;
                case 8:
                    resourceId = R.raw.youtube;
                    break;
                case 9:
                    resourceId = R.raw.name;
                    break;
                case 10:
                    resourceId = R.raw.create;
                    break;
                case 11:
                    resourceId = R.raw.join;
                    break;
                case 12:
                    resourceId = R.raw.question;
                    break;
                case 13:
                    resourceId = R.raw.search;
                    break;
                case 14:
                    resourceId = R.raw.book;
                    break;
                case 15:
                    resourceId = R.raw.icon_book;
                    break;
                case 16:
                    resourceId = R.raw.open;
                    break;
                case 17:
                    resourceId = R.raw.close;
                    break;
                case 18:
                    resourceId = R.raw.exit;
                    break;
                default:
                    switch (index) {
                        case 27:
                            resourceId = R.raw.cm_bg;
                            break;
                        case 28:
                            resourceId = R.raw.cm_talkie;
                            break;
                        case 29:
                            resourceId = R.raw.cm_photo;
                            break;
                        case 30:
                            resourceId = R.raw.cm_keyboard;
                            break;
                        case 31:
                            resourceId = R.raw.cm_webcam;
                            break;
                        case 32:
                            resourceId = R.raw.cm_mouse;
                            break;
                        case 33:
                            resourceId = R.raw.cm_bingo;
                            break;
                        case 34:
                            resourceId = R.raw.cm_chat;
                            break;
                        case 35:
                            resourceId = R.raw.cm_camera;
                            break;
                        default:
                            switch (index) {
                                case 39:
                                    resourceId = R.raw.cm_bigtwo;
                                    break;
                                case 41:
                                    resourceId = R.raw.cm_avalon;
                                    break;
                                case 42:
                                    resourceId = R.raw.cm_mahjong;
                                    break;
                                default:
                                    switch (index) {
                                        case 44:
                                            resourceId = R.raw.cm_black;
                                            break;
                                        case 45:
                                            resourceId = R.raw.cm_screen;
                                            break;
                                        case 46:
                                            resourceId = R.raw.window_remove;
                                            fitted = true;
                                            break;
                                        case 47:
                                            resourceId = R.raw.window_touch;
                                            fitted = true;
                                            break;
                                        case 48:
                                            resourceId = R.raw.screen_on;
                                            break;
                                        default:
                                            switch (index) {
                                                case 52:
                                                    resourceId = R.raw.icon_record;
                                                    fitted = true;
                                                    break;
                                                case 53:
                                                    resourceId = R.raw.icon_stop;
                                                    fitted = true;
                                                    break;
                                                case 54:
                                                    resourceId = R.raw.icon_play;
                                                    fitted = true;
                                                    break;
                                                case 55:
                                                    resourceId = R.raw.icon_pause;
                                                    fitted = true;
                                                    break;
                                                case 56:
                                                    resourceId = R.raw.icon_folder;
                                                    fitted = true;
                                                    break;
                                                case 57:
                                                    resourceId = R.raw.icon_play;
                                                    break;
                                                case 58:
                                                    resourceId = R.raw.icon_audio;
                                                    break;
                                                case 59:
                                                    resourceId = R.raw.icon_video;
                                                    break;
                                                case 60:
                                                    resourceId = R.raw.h264;
                                                    break;
                                                case 61:
                                                    resourceId = R.raw.h265;
                                                    break;
                                                case 62:
                                                    resourceId = R.raw.mic;
                                                    break;
                                                case 63:
                                                    resourceId = R.raw.off;
                                                    break;
                                                case 64:
                                                    resourceId = R.raw.select_audio;
                                                    break;
                                                case 65:
                                                    resourceId = R.raw.select_video;
                                                    break;
                                                case 66:
                                                    resourceId = R.raw.line_audio;
                                                    break;
                                                case 67:
                                                    resourceId = R.raw.line_video;
                                                    break;
                                                case 68:
                                                    resourceId = R.raw.icon_rotate;
                                                    fitted = true;
                                                    break;
                                                case 69:
                                                    resourceId = R.raw.icon_flash;
                                                    fitted = true;
                                                    break;
                                                case 70:
                                                    resourceId = R.raw.icon_flash_off;
                                                    fitted = true;
                                                    break;
                                                case 71:
                                                    resourceId = R.raw.lensfacing;
                                                    break;
                                                case 72:
                                                    resourceId = R.raw.fps;
                                                    break;
                                                case 73:
                                                    resourceId = R.raw.config;
                                                    break;
                                                case 74:
                                                    resourceId = R.raw.edit_config;
                                                    break;
                                                // Any unlisted index falls back to the launcher
                                                // icon, and that result is cached under the
                                                // requested index.
                                                default:
                                                    resourceId = R.mipmap.ic_launcher;
                                                    break;
                                            }
                                            break;
                                    }
                            }
                    }
            }
            // fitted stays false unless a case set it, so unmarked images and the launcher
            // fallback are stretched to the screen scale.
            drawable = fitted ? decodeFitted(resourceId) : decodeStretched(resourceId);
            ((ConcurrentSkipListMap) this.a).put(index, drawable);
        }
        return drawable;
    }

    /**
     * Slot a is read as a String, b as a File and c as the delegate factory, and the database
     * version is taken from the config's callback.
     */
    @Override
    public final OpenHelper create(OpenHelperConfig config) {
        // The copy helper wraps the helper built by the delegate factory from the same config.
        return new CopyOpenHelper(config.context, (String) this.a, (File) this.b, config.callback.version, ((OpenHelperFactory) this.c).create(config));
    }

    /**
     * Returns null when no row matches; only the first row is read.
     */
    public final SystemIdRecord getSystemIdInfo(String str) {
        // The query is acquired with one argument slot to match the single placeholder bound
        // below, and it is released in the finally block together with closing the cursor.
        Query query = Query.acquire(1, "SELECT `SystemIdInfo`.`work_spec_id` AS `work_spec_id`, `SystemIdInfo`.`system_id` AS `system_id` FROM SystemIdInfo WHERE work_spec_id=?");
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        ((Database) this.a).checkAccess();
        Cursor cursor = ((Database) this.a).query(query);
        try {
            // Column indices are looked up by alias, so the order of columns in the SELECT list
            // does not matter to the reads below.
            int workSpecIdIndex = CursorUtil.getColumnIndex(cursor, "work_spec_id");
            int systemIdIndex = CursorUtil.getColumnIndex(cursor, "system_id");
            SystemIdRecord record = null;
            if (cursor.moveToFirst()) {
                record = new SystemIdRecord(cursor.getString(workSpecIdIndex), cursor.getInt(systemIdIndex));
            }
            return record;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Builds and configures the video encoder, and the audio encoder when audio is enabled,
     * returning true only when the video codec was configured and its input surface created; a
     * failed audio setup does not change the result.
     */
    public final boolean prepareEncoders(VideoConfig videoConfig, AudioConfig audioConfig, GameBean gameBean, StreamManager streamManager) {
        boolean videoInit;
        // The audio config is stored first; startEncoders() reads it from this slot to decide
        // whether to start the audio encoder.
        this.c = audioConfig;
        VideoEncoder videoEncoder = new VideoEncoder(gameBean);
        this.a = videoEncoder;
        videoEncoder.videoConfig = videoConfig;
        videoEncoder.dispatcher = streamManager;
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(videoConfig.mimeType, videoConfig.width, videoConfig.height);
        // Surface input unless a specific encoder and color format were selected
        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
        // Only encoderMode 2 replaces the surface color format, and the same check below chooses
        // the codec by name instead of by mime type.
        if (gameBean.encoderMode == 2) {
            EncoderSizeSelector encoderSizeSelector = gameBean.encoderSelector;
            // colorFormatIndex indexes the color formats reported for the selected codec; it only
            // applies when encoderMode is 2.
            colorFormat = encoderSizeSelector.findCodecInfo().colorFormats.get(((GameBean) encoderSizeSelector.settings).colorFormatIndex);
        }
        mediaFormat.setInteger("color-format", colorFormat);
        mediaFormat.setInteger("bitrate", videoConfig.bitRate);
        mediaFormat.setInteger("frame-rate", videoConfig.frameRate);
        // A key frame every second.
        mediaFormat.setInteger("i-frame-interval", 1);
        boolean configured;
        try {
            if (gameBean.encoderMode == 2) {
                EncoderSizeSelector encoderSizeSelector2 = gameBean.encoderSelector;
                ConcurrentSkipListMap codecMap = (ConcurrentSkipListMap) encoderSizeSelector2.codecMap;
                String[] codecKeys = (String[]) codecMap.keySet().toArray(new String[0]);
                // The keySet of a ConcurrentSkipListMap is sorted, so encoderTypeIndex and
                // encoderNameIndex index into the mime types and codec names in sorted order, not
                // insertion order.
                ConcurrentSkipListMap concurrentSkipListMap = (ConcurrentSkipListMap) codecMap.get(codecKeys[((GameBean) encoderSizeSelector2.settings).encoderTypeIndex]);
                // Example: if the chosen type maps to codecs named B and A, the sorted array is
                // [A, B], so encoderNameIndex 0 selects A; an index past the end throws inside
                // this try and is treated like a configure failure.
                videoEncoder.codec = MediaCodec.createByCodecName(((String[]) concurrentSkipListMap.keySet().toArray(new String[0]))[((GameBean) encoderSizeSelector2.settings).encoderNameIndex]);
            } else {
                videoEncoder.codec = MediaCodec.createEncoderByType(videoConfig.mimeType);
            }
            // Flag 1 is MediaCodec.CONFIGURE_FLAG_ENCODE; without it the codec is set up as a
            // decoder.
            videoEncoder.codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            configured = true;
        } catch (Exception e2) {
            // Any exception from codec creation or configure, including the IOException that
            // creation can throw, ends up here and leaves configured false.
            Log.v("TEST", "VideoEncoder  init e:" + e2);
            configured = false;
        }
        videoInit = false;
        if (configured) {
            // An IllegalStateException from createInputSurface is swallowed and leaves videoInit
            // false, so the codec is released below.
            try {
                // The input surface can only be created after configure and before the codec is
                // started.
                videoEncoder.inputSurface = videoEncoder.codec.createInputSurface();
                videoInit = true;
            } catch (IllegalStateException e) {
            }
        }
        // On any failure the video codec is released, and false tells the caller not to call
        // startEncoders().
        if (!videoInit && videoEncoder.codec != null) {
            videoEncoder.codec.release();
        }
        if (videoInit) {
            // audioConfig is read only after the video side succeeded; when audio is disabled,
            // slot b keeps whatever it held before, and startEncoders does not read it.
            if (audioConfig.enabled) {
                AudioEncoder audioEncoder = new AudioEncoder();
                this.b = audioEncoder;
                audioEncoder.audioConfig = audioConfig;
                audioEncoder.dispatcher = streamManager;
                int sampleRate = audioConfig.sampleRate;
                int bitRate = audioConfig.bitRate;
                int channelCount = audioConfig.channelCount;
                int bufferSize = audioConfig.bufferSize;
                audioEncoder.buffer = new byte[bufferSize];
                // Source 1 is the microphone, 12 is stereo input and 2 is 16-bit PCM; the same
                // bufferSize sizes both AudioRecord and the read buffer.
                audioEncoder.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                        AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
                audioFormat.setInteger("bitrate", bitRate);
                // Profile 2 is AAC-LC.
                audioFormat.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                // Room for one buffer per channel, e.g. bufferSize 4096 and 2 channels give 8192
                // bytes.
                audioFormat.setInteger("max-input-size", bufferSize * channelCount);
                // Only IOException is caught here, so a failed audio configure is logged and
                // prepareEncoders still returns true.
                try {
                    audioEncoder.codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                    audioEncoder.codec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Requires a prior prepareEncoders() that returned true, since it casts the encoders stored
     * there.
     */
    public final void startEncoders() {
        VideoEncoder videoEncoder = (VideoEncoder) this.a;
        // running is set before the thread starts, so it is already true when the new thread
        // begins running the encoder.
        videoEncoder.running = true;
        new Thread(videoEncoder).start();
        // The encoder's audioConfig is the same object stored in c, so clearing enabled after a
        // failed startRecording is also visible through c; the audio thread is still started
        // afterwards.
        if (((AudioConfig) this.c).enabled) {
            AudioEncoder audioEncoder = (AudioEncoder) this.b;
            try {
                audioEncoder.audioRecord.startRecording();
            } catch (Exception e2) {
                Log.v("TEST", "AudioEn e:" + e2.toString());
                audioEncoder.audioConfig.enabled = false;
            }
            audioEncoder.running = true;
            new Thread(audioEncoder).start();
        }
    }

    /**
     * The insert runs in its own transaction and is rolled back if the adapter throws.
     */
    public final void insertSystemIdInfo(SystemIdRecord record) {
        ((Database) this.a).checkAccess();
        ((Database) this.a).beginTransaction();
        // Slot b holds the insert adapter created in the Database constructor, and the cast
        // requires it to be an InsertionAdapter.
        try {
            ((InsertionAdapter) this.b).insert(record);
            ((Database) this.a).setTransactionSuccessful();
        } finally {
            ((Database) this.a).endTransaction();
        }
    }

    /**
     * A still-pending dispatch is run synchronously before it is replaced, so no event is dropped
     * when events arrive faster than the handler drains them.
     */
    public final void postDispatchRunnable(LifecycleEvent event) {
        // Run any still-pending dispatch before queueing the new one
        DispatchRunnable previous = (DispatchRunnable) this.c;
        if (previous != null) {
            previous.run();
        }
        // Example: ON_START is posted, then ON_RESUME arrives before the handler runs; ON_START is
        // applied synchronously here, ON_RESUME is stored in c and posted ahead of other queued
        // messages, and when the handler later runs the old ON_START runnable its executed flag
        // makes it do nothing.
        DispatchRunnable dispatch = new DispatchRunnable((LifecycleRegistry) this.a, event);
        this.c = dispatch;
        ((Handler) this.b).postAtFrontOfQueue(dispatch);
    }
}
