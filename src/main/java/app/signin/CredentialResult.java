/*
 * Carries a result code, a ConnectionInfo and a CredentialsInfo across a Parcel as one object with
 * fields 1, 2 and 3 in that order; CREATOR is a ParcelCreator built with 21, and the field numbers
 * must stay as any reader expects.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import app.account.CredentialsInfo;
import app.binder.ParcelReader;
import app.common.ConnectionInfo;
import app.creators.ParcelCreator;
import app.parcel.ParcelableBase;
import app.util.CanvasUtil;

public final class CredentialResult extends ParcelableBase {
    public static final Parcelable.Creator<CredentialResult> CREATOR;
    public final int code;
    public final ConnectionInfo signInIntent;
    public final CredentialsInfo credentials;

    public CredentialResult(final int code, final ConnectionInfo signInIntent, final CredentialsInfo credentials) {
        this.code = code;
        this.signInIntent = signInIntent;
        this.credentials = credentials;
    }

    public void writeToParcel(final Parcel out, final int i) {
        final int d = CanvasUtil.beginObject(out, ParcelReader.OBJECT_ID);
        CanvasUtil.writeInt(out, 1, this.code);
        // The flags argument is passed on unchanged to both nested parcelables.
        CanvasUtil.writeParcelable(out, 2, this.signInIntent, i);
        CanvasUtil.writeParcelable(out, 3, this.credentials, i);
        CanvasUtil.finishObject(out, d);
    }

    static {
        CREATOR = new ParcelCreator(21);
    }
}
