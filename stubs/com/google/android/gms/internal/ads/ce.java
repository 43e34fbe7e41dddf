// Stand-in for the Google Mobile Ads SDK's offline ping message; e() serialises the fields set on it.
package com.google.android.gms.internal.ads;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ce {
    public List<?> entries = new ArrayList<>();
    public int airplaneMode, networkType, count, flags, enabled, wifiState;
    public long lastUpdate, startTime, recordTime, timestamp;
    public fe extraInfo;
    public zd values;

    public static yf1 D() {
        return new yf1(new ce());
    }

    public static void L(ce m, ArrayList<?> v) { m.entries = v; }
    public static void v(ce m, int v) { m.airplaneMode = v; }
    public static void w(ce m, int v) { m.networkType = v; }
    public static void J(ce m, long v) { m.lastUpdate = v; }
    public static void K(ce m, long v) { m.startTime = v; }
    public static void N(ce m, int v) { m.count = v; }
    public static void O(ce m, fe v) { m.extraInfo = v; }
    public static void M(ce m, zd v) { m.values = v; }
    public static void x(ce m, int v) { m.flags = v; }
    public static void V(ce m, int v) { m.enabled = v; }
    public static void P(ce m, long v) { m.recordTime = v; }
    public static void I(ce m, long v) { m.timestamp = v; }
    public static void W(ce m, int v) { m.wifiState = v; }

    /**
     * Unlike a protocol buffer message's wire encoding, this stub writes its own DataOutputStream
     * layout with every field, zero or not, and records extraInfo and values only as presence
     * flags, never their contents.
     */
    public byte[] e() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(entries.size());
            for (Object entry : entries) {
                out.writeUTF(String.valueOf(entry));
            }
            for (int v : new int[]{airplaneMode, networkType, count, flags, enabled, wifiState}) {
                out.writeInt(v);
            }
            for (long v : new long[]{lastUpdate, startTime, recordTime, timestamp}) {
                out.writeLong(v);
            }
            out.writeBoolean(extraInfo != null);
            out.writeBoolean(values != null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes.toByteArray();
    }
}
