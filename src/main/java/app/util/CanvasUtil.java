/*
 * Helpers that write numbered fields into a Parcel and patch in each field's size once its data is
 * written. beginObject and the private beginField write a header with a 0 size placeholder and
 * return the position after it. finishObject and finishField then go back and write the measured
 * size into that placeholder. Calls must pair up in order: every returned start is handed back to
 * the matching finish after that field's data is written.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Writes numbered fields into a Parcel. Each field starts with a header int: the field number in the
 * low 16 bits and the size in the high 16 bits, or 0xFFFF there and the size in the next int.
 * Null values are left out.
 */
public final class CanvasUtil {
    /**
     * Returns the position where the object's data begins, for finishObject.
     */
    public static int beginObject(Parcel out, int id) {
        // The returned value is the position after the size placeholder; finishObject needs it
        // unchanged to patch the object's total size.
        return beginField(out, id);
    }

    public static void finishObject(Parcel out, int start) {
        finishField(out, start);
    }

    public static void writeInt(Parcel out, int id, int value) {
        // The size is a fixed 4 bytes, so it goes straight into the high 16 bits with no
        // placeholder. For example, id 3 gives the header 0x00040003, followed by the value.
        out.writeInt(id | (4 << 16));
        out.writeInt(value);
    }

    public static void writeString(Parcel out, int id, String value) {
        if (value != null) {
            // For example, id 5 writes the header 0xFFFF0005, then a 0 placeholder, then the
            // string bytes. finishField then overwrites the 0 with the byte count.
            int start = beginField(out, id);
            out.writeString(value);
            finishField(out, start);
        }
    }

    public static void writeList(Parcel out, int id, List value) {
        if (value != null) {
            int start = beginField(out, id);
            out.writeList(value);
            finishField(out, start);
        }
    }

    public static void writeParcelable(Parcel out, int id, Parcelable value, int flags) {
        if (value != null) {
            int start = beginField(out, id);
            value.writeToParcel(out, flags);
            finishField(out, start);
        }
    }

    private static int beginField(Parcel out, int id) {
        // The marker takes all of the high 16 bits, so any id above 0xFFFF would spill into them;
        // ids must fit in 16 bits.
        out.writeInt(id | 0xFFFF0000);
        out.writeInt(0);
        return out.dataPosition();
    }

    private static void finishField(Parcel out, int start) {
        int end = out.dataPosition();
        // start - 4 is the placeholder int written just before start. After the size is written
        // there, the position is put back at end so later writes append.
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }
}
