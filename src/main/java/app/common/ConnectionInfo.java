/*
 * Carries a status code and a message as a numbered-field object. writeToParcel writes field 1 as
 * an int and field 2 as a string, matching the IS layout that ParcelCreator reads for kind 22.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import app.binder.ParcelReader;
import app.creators.ParcelCreator;
import app.parcel.ParcelableBase;
import app.util.CanvasUtil;

/**
 * A connection attempt's status code and message.
 */
public final class ConnectionInfo extends ParcelableBase {
    public static final Parcelable.Creator<ConnectionInfo> CREATOR = new ParcelCreator(22);
    public final int statusCode;
    public final String message;

    public ConnectionInfo(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // start is kept so that finishObject can close the object around both fields.
        int start = CanvasUtil.beginObject(out, ParcelReader.OBJECT_ID);
        CanvasUtil.writeInt(out, 1, this.statusCode);
        CanvasUtil.writeString(out, 2, this.message);
        CanvasUtil.finishObject(out, start);
    }
}
