/*
 * Carries an account name and a list of scopes across a Parcel as one object, with the scopes as
 * field 1 and the name as field 2; CREATOR is a ParcelCreator built with 19.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.binder.ParcelReader;
import app.creators.ParcelCreator;
import app.parcel.ParcelableBase;
import app.util.CanvasUtil;

public final class SignInRequest extends ParcelableBase {
    public static final Parcelable.Creator<SignInRequest> CREATOR;
    public final List scopes;
    public final String accountName;

    public SignInRequest(final String accountName, final ArrayList scopes) {
        // The list is stored as passed, so later changes to it show up in what gets written.
        this.scopes = scopes;
        this.accountName = accountName;
    }

    public void writeToParcel(final Parcel out, final int i) {
        final int bv = CanvasUtil.beginObject(out, ParcelReader.OBJECT_ID);
        CanvasUtil.writeList(out, 1, this.scopes);
        CanvasUtil.writeString(out, 2, this.accountName);
        CanvasUtil.finishObject(out, bv);
    }

    static {
        CREATOR = new ParcelCreator(19);
    }
}
