/*
 * Decodes numbered-field headers. readObjectHeader checks the object marker and bounds and returns
 * the end position. readSize gives each field's length, and ParcelCreator loops over the fields
 * until that end.
 */
package app.binder;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads what app.util.CanvasUtil writes, and typed objects (a 0/1 presence int, then the object).
 */
public final class ParcelReader {
    public static final int OBJECT_ID = 20293;

    public static Object readTyped(Parcel in, Parcelable.Creator creator) {
        return in.readInt() == 0 ? null : creator.createFromParcel(in);
    }

    /**
     * Reads a field header's size; the parcel is left at the field's data.
     */
    public static int readSize(Parcel in, int header) {
        // Example: header 0x00080001 has upper half 0x0008, so the size is 8 and the field id is
        // 1. An upper half of 0xFFFF means the size follows as its own int.
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >> 16) & 0xFFFF : in.readInt();
    }

    /**
     * Reads the object header and returns the position where the object ends.
     */
    public static int readObjectHeader(Parcel in) {
        int header = in.readInt();
        int size = readSize(in, header);
        int start = in.dataPosition();
        if ((header & 0xFFFF) != OBJECT_ID) {
            throw new BadParcelableException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        // A negative size makes end smaller than start, which the next check catches, as it does
        // an object that reaches past the parcel's data.
        int end = start + size;
        if (end < start || end > in.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }
}
