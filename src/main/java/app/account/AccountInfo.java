/*
 * A parcelable pair of account name and type, written as one object block with the name under tag
 * 1 and the type under tag 2.
 */
package app.account;

import android.os.Parcel;
import android.os.Parcelable;

import app.binder.ParcelReader;
import app.creators.ParcelCreator;
import app.parcel.ParcelableBase;
import app.util.CanvasUtil;

/**
 * An account's name and type.
 */
public final class AccountInfo extends ParcelableBase {
    public static final Parcelable.Creator<AccountInfo> CREATOR = new ParcelCreator(23);
    public final String name;
    public final String type;

    public AccountInfo(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The value returned by beginObject is needed by finishObject to close the block, so every
        // field write must happen between these two calls.
        int start = CanvasUtil.beginObject(out, ParcelReader.OBJECT_ID);
        CanvasUtil.writeString(out, 1, this.name);
        CanvasUtil.writeString(out, 2, this.type);
        CanvasUtil.finishObject(out, start);
    }
}
