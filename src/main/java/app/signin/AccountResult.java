/*
 * Carries a status code and an AccountInfo across a Parcel, written as one object with the status
 * as field 1 and the account as field 2; CREATOR is a ParcelCreator built with 20.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import app.account.AccountInfo;
import app.binder.ParcelReader;
import app.creators.ParcelCreator;
import app.parcel.ParcelableBase;
import app.util.CanvasUtil;

public final class AccountResult extends ParcelableBase {
    public static final Parcelable.Creator<AccountResult> CREATOR;
    public final int statusCode;
    public final AccountInfo account;

    public AccountResult(final int statusCode, final AccountInfo account) {
        this.statusCode = statusCode;
        this.account = account;
    }

    public void writeToParcel(final Parcel out, final int i) {
        // The value beginObject returns must reach finishObject, which closes the object around
        // the fields written between them.
        final int d = CanvasUtil.beginObject(out, ParcelReader.OBJECT_ID);
        CanvasUtil.writeInt(out, 1, this.statusCode);
        CanvasUtil.writeParcelable(out, 2, this.account, i);
        CanvasUtil.finishObject(out, d);
    }

    static {
        CREATOR = new ParcelCreator(20);
    }
}
