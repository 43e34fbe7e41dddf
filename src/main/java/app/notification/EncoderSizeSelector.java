/*
 * Holds loosely typed state whose meaning depends on which constructor built it. Built from a
 * GameBean, it maps the bean's index choices onto a Vector of CodecCapability formats, a nested
 * MIME-to-codec map and a filtered Size list. In that path, updateSupportedSizes must run before
 * getCurrentSize or indexOfSize, because it is what fills sizes. Built from a source, entries and
 * flags, zza_3 writes one serialized statistics record into a given SQLiteDatabase. Built from a
 * load error, zza passes the stored IOException to a listener. After attach, NotificationBuilder
 * reads the same fields as the big-text title, text and summary.
 */
package app.notification;

import android.database.sqlite.SQLiteDatabase;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.provider.Settings;
import android.util.Log;
import android.util.Size;

import app.ads.AdsBase;
import app.camera.CodecCapability;
import app.camera.VideoCodecInfo;
import app.util.CommonUtils;

import com.game.core.GameBean;
import com.google.android.gms.ads.internal.util.zzg;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.internal.ads.ce;
import com.google.android.gms.internal.ads.co1;
import com.google.android.gms.internal.ads.dk0;
import com.google.android.gms.internal.ads.fe;
import com.google.android.gms.internal.ads.gk0;
import com.google.android.gms.internal.ads.hw0;
import com.google.android.gms.internal.ads.np1;
import com.google.android.gms.internal.ads.rr1;
import com.google.android.gms.internal.ads.so1;
import com.google.android.gms.internal.ads.tn1;
import com.google.android.gms.internal.ads.u1_2;
import com.google.android.gms.internal.ads.un0;
import com.google.android.gms.internal.ads.un1;
import com.google.android.gms.internal.ads.yf1;
import com.google.android.gms.internal.ads.zd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

public final class EncoderSizeSelector implements hw0, un0 {
    /**
     * NotificationBuilder uses this flag to decide whether to add the summary text. In the
     * statistics path it selects 2 when true or 1 when false for one record field, and it is also
     * passed to CommonUtils.updateStatistics.
     */
    public boolean enabled;
    /**
     * Its meaning depends on the constructor: a Vector of CodecCapability in the GameBean path,
     * the statistics source, or the load-error owner. attach replaces it with a
     * NotificationBuilder.
     */
    public Object formats;
    public Object settings;
    /**
     * In the GameBean path this maps each MIME type to a ConcurrentSkipListMap from codec name to
     * VideoCodecInfo. The GameBean constructor leaves it null, so it must be set before
     * findCodecInfo or updateSupportedSizes runs.
     */
    public Object codecMap;
    /**
     * In the GameBean path this is the filtered Size list, which stays null until
     * updateSupportedSizes runs. Other constructors store extra record data or an IOException
     * here.
     */
    public Object sizes;

    /**
     * cameraIndex indexes formats; an out-of-range value throws ArrayIndexOutOfBoundsException.
     */
    public final String getCameraId() {
        return ((CodecCapability) ((Vector) this.formats).get(((GameBean) this.settings).cameraIndex)).cameraId;
    }

    /**
     * Two-level lookup by sorted key order: encoderTypeIndex picks the MIME key, encoderNameIndex
     * picks the codec name under it. Example: keys video/avc and video/hevc with encoderTypeIndex 1
     * select video/hevc.
     */
    public final VideoCodecInfo findCodecInfo() {
        ConcurrentSkipListMap codecMap = (ConcurrentSkipListMap) this.codecMap;
        // Key arrays follow the map's sorted order, so an index keeps pointing at the same key
        // only while the map's keys stay unchanged.
        String[] formatNames = (String[]) ((ConcurrentSkipListMap) this.codecMap).keySet().toArray(new String[0]);
        GameBean bean = (GameBean) this.settings;
        ConcurrentSkipListMap codesMap = (ConcurrentSkipListMap) codecMap.get(formatNames[bean.encoderTypeIndex]);
        // codeNames holds the sorted keys of the same inner map as codesMap, so encoderNameIndex
        // counts within the chosen MIME type.
        String[] codeNames = (String[]) ((ConcurrentSkipListMap) ((ConcurrentSkipListMap) this.codecMap).get(
                        ((String[]) ((ConcurrentSkipListMap) this.codecMap).keySet().toArray(new String[0]))[bean.encoderTypeIndex]))
                .keySet().toArray(new String[0]);
        return (VideoCodecInfo) codesMap.get(codeNames[bean.encoderNameIndex]);
    }

    /**
     * Returns the upper bound of the range at fpsRanges[fpsRangeIndex] for the format chosen by
     * cameraIndex.
     */
    public final int getMaxFps() {
        return ((CodecCapability) ((Vector) this.formats).get(((GameBean) this.settings).cameraIndex)).fpsRanges[((GameBean) this.settings).fpsRangeIndex].getUpper();
    }

    /**
     * sizeIndex indexes the filtered list built by updateSupportedSizes, not capability.sizes.
     */
    public final Size getCurrentSize() {
        return (Size) ((Vector) this.sizes).get(((GameBean) this.settings).sizeIndex);
    }

    // Keeps only the sizes that the selected encoder can produce.
    public final void updateSupportedSizes() {
        Vector formats = (Vector) this.formats;
        GameBean bean = (GameBean) this.settings;
        CodecCapability capability = (CodecCapability) formats.get(bean.cameraIndex);
        MediaCodecInfo.VideoCapabilities videoCapabilities = null;
        // encoderMode chooses the checking encoder: 0 the default AVC encoder, 1 the default HEVC
        // encoder, 2 the codec from findCodecInfo; any other value keeps every size.
        if (bean.encoderMode == 0) {
            // A null name, returned when encoder creation fails, leaves videoCapabilities null, so
            // no size is filtered out.
            String codecName = getCodecName("video/avc");
            if (codecName != null) {
                // The returned name must be a key under video/avc in codecMap; otherwise the
                // lookup yields null and the field access throws NullPointerException.
                videoCapabilities = ((VideoCodecInfo) ((ConcurrentSkipListMap) ((ConcurrentSkipListMap) this.codecMap)
                        .get("video/avc")).get(codecName)).videoCapabilities;
            }
        } else if (bean.encoderMode == 1) {
            String codecName = getCodecName("video/hevc");
            if (codecName != null) {
                videoCapabilities = ((VideoCodecInfo) ((ConcurrentSkipListMap) ((ConcurrentSkipListMap) this.codecMap)
                        .get("video/hevc")).get(codecName)).videoCapabilities;
            }
        } else if (bean.encoderMode == 2) {
            videoCapabilities = findCodecInfo().videoCapabilities;
        }
        Size[] sizes = capability.sizes;
        Vector records = new Vector<>();
        // The list is replaced, not cleared, so an earlier sizeIndex may now point to a different
        // size or past the end.
        this.sizes = records;
        // Example: with sizes 1280x720 and 3840x2160 and an encoder that supports only the first,
        // the list keeps just 1280x720, in capability order.
        for (Size size : sizes) {
            if (videoCapabilities == null ||
                    videoCapabilities.isSizeSupported(
                            size.getWidth(),
                            size.getHeight())) {
                records.add(size);
            }
        }
    }

    /**
     * Links this selector and the builder both ways: formats points to the builder and
     * builder.sizeSelector points to this. The recursive call returns at once because formats
     * already equals builder. Passing null only clears formats.
     */
    public final void attach(NotificationBuilder builder) {
        if (this.formats != builder) {
            this.formats = builder;
            if (builder != null && builder.sizeSelector != this) {
                builder.sizeSelector = this;
                attach(builder);
            }
        }
    }

    /**
     * Writes one serialized record into the SQLiteDatabase passed as target, built from the
     * statistics-path fields, but only when holder.settings.zzQ() is false. It returns null in
     * every case.
     */
    @Override
    public final Object zza_3(Object target) {
        u1_2 source = (u1_2) this.formats;
        AdsBase holder = (gk0) source.b;
        SQLiteDatabase db = (SQLiteDatabase) target;
        if (!((zzg) holder.settings).zzQ()) {
            fe extraInfo = (fe) this.sizes;
            zd values = (zd) this.codecMap;
            ArrayList entries = (ArrayList) this.settings;
            boolean enabled = this.enabled;
            gk0 provider = (gk0) source.b;
            yf1 pingBuilder = ce.D();
            // Each setter below is preceded by pingBuilder.d() and receives pingBuilder.b cast to
            // ce.
            pingBuilder.d();
            ce.L((ce) pingBuilder.b, entries);
            // Airplane mode maps to 2 when the global setting is non-zero and to 1 otherwise.
            int airplaneModeOn = 0;
            if (Settings.Global.getInt(provider.c.getContentResolver(), "airplane_mode_on", 0) != 0) {
                airplaneModeOn = 1;
            }
            // wifiState starts at 2 and drops to 1 only when the wifi_on setting reads 0 or is
            // missing, since missing defaults to 0.
            int wifiState = 2;
            pingBuilder.d();
            ce.v((ce) pingBuilder.b, airplaneModeOn != 0 ? 2 : 1);
            int zzj = zzt.zzq().zzj(provider.c, provider.e);
            pingBuilder.d();
            ce.w((ce) pingBuilder.b, zzj);
            dk0 stats = provider.f;
            long lastUpdate;
            // lastUpdate is read while holding the stats.h lock.
            synchronized (stats.h) {
                lastUpdate = stats.c;
            }
            pingBuilder.d();
            ce.J((ce) pingBuilder.b, lastUpdate);
            long startTime = provider.f.b();
            pingBuilder.d();
            ce.K((ce) pingBuilder.b, startTime);
            int count = provider.f.a();
            pingBuilder.d();
            ce.N((ce) pingBuilder.b, count);
            pingBuilder.d();
            ce.O((ce) pingBuilder.b, extraInfo);
            pingBuilder.d();
            ce.M((ce) pingBuilder.b, values);
            int flags = provider.g;
            pingBuilder.d();
            ce.x((ce) pingBuilder.b, flags);
            pingBuilder.d();
            // true != enabled maps enabled true to 2 and false to 1.
            ce.V((ce) pingBuilder.b, true != enabled ? 1 : 2);
            long recordTime = provider.f.d();
            pingBuilder.d();
            ce.P((ce) pingBuilder.b, recordTime);
            zzt.zzB().getClass();
            long currentTimeMillis = System.currentTimeMillis();
            pingBuilder.d();
            ce.I((ce) pingBuilder.b, currentTimeMillis);
            if (Settings.Global.getInt(provider.c.getContentResolver(), "wifi_on", 0) == 0) {
                wifiState = 1;
            }
            pingBuilder.d();
            ce.W((ce) pingBuilder.b, wifiState);
            // The record is fully built and serialized before the database is touched, so an
            // exception in any setter leaves db unchanged.
            byte[] payload = ((ce) pingBuilder.b()).e();
            // Statistics are updated with enabled before the payload is inserted together with a
            // time value read again from the provider.
            CommonUtils.updateStatistics(db, enabled, true);
            CommonUtils.insertRecord(db, ((gk0) source.b).f.d(), payload);
        }
        return null;
    }

    public EncoderSizeSelector(GameBean gameBean) {
        this.settings = gameBean;
        this.formats = new Vector();
    }

    public EncoderSizeSelector(u1_2 source, boolean enabled, ArrayList entries, zd values,
                               fe extraInfo) {
        this.formats = source;
        this.enabled = enabled;

        this.settings = entries;
        this.codecMap = values;

        this.sizes = extraInfo;
    }

    /**
     * In the load-error path the IOException goes to sizes and the canceled flag to enabled, where
     * zza reads them.
     */
    public EncoderSizeSelector(tn1 owner, rr1 eventInfo, co1 loadData, IOException error,
                               boolean canceled) {
        this.formats = owner;
        this.settings = eventInfo;
        this.codecMap = loadData;
        this.sizes = error;
        this.enabled = canceled;
    }

    /**
     * Any kind other than 4 leaves every field at its default. Kind 4 stores two static values in
     * formats and settings.
     */
    public EncoderSizeSelector(int kind) {
        if (kind != 4) {
            this.enabled = false;
            return;
        }
        this.formats = so1.b;
        this.settings = np1.d0;
    }

    /**
     * Hands the IOException stored by the load-error constructor to the listener; sizes must hold
     * an IOException or null for the cast to succeed.
     */
    @Override
    public final void zza(Object listener) {
        ((un1) listener).j((IOException) this.sizes);
    }

    /**
     * Returns the platform's default encoder name for a MIME type, or null when creation throws
     * IOException. The codec is released in finally, including after getName, so no instance
     * outlives the call. Exceptions other than IOException propagate.
     */
    public static String getCodecName(String mimeType) {
        MediaCodec mediaCodec = null;
        try {
            try {
                mediaCodec = MediaCodec.createEncoderByType(mimeType);
                return mediaCodec.getName();
            } finally {
                if (mediaCodec != null) {
                    mediaCodec.release();
                }
            }
        } catch (IOException e) {
            Log.v("TEST", "getCodecName e:" + e);
            return null;
        }
    }

    /**
     * Linear search over the filtered list using Size.equals. It returns 0 both for a match in the
     * first slot and when nothing matches. Example: list [1920x1080, 1280x720] searched for
     * 640x480 gives 0.
     */
    public final int indexOfSize(Size size) {
        for (int i = 0; i < ((Vector) this.sizes).size(); i++) {
            if (((Size) ((Vector) this.sizes).get(i)).equals(size)) {
                return i;
            }
        }
        return 0;
    }
}
