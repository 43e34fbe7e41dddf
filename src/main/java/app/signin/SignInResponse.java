/*
 * Carries a result code, a request code and an Intent across a Parcel as one object with fields 1,
 * 2 and 3; its CREATOR is a ParcelCreator built with 18.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.binder.ParcelReader;
import app.creators.ParcelCreator;
import app.parcel.ParcelableBase;
import app.util.CanvasUtil;

public final class SignInResponse extends ParcelableBase {
    public static final Parcelable.Creator<SignInResponse> CREATOR = new ParcelCreator(18);

    public final int resultCode;
    public final int requestCode;
    public final Intent data;

    public SignInResponse(final int resultCode, final int requestCode, final Intent data) {
        this.resultCode = resultCode;
        this.requestCode = requestCode;
        this.data = data;
    }

    @Override
    public void writeToParcel(final Parcel out, final int dest) {
        final int d = CanvasUtil.beginObject(out, ParcelReader.OBJECT_ID);
        CanvasUtil.writeInt(out, 1, this.resultCode);
        CanvasUtil.writeInt(out, 2, this.requestCode);
        // The Intent is written after both integers as a nested parcelable, using the caller's
        // flags.
        CanvasUtil.writeParcelable(out, 3, this.data, dest);
        CanvasUtil.finishObject(out, d);
    }
}
