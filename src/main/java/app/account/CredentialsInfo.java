/*
 * Carries an account name and an ID token across a Parcel as a numbered-field object.
 * writeToParcel emits them as fields 1 and 2. The shared ParcelCreator with kind 24 reads them
 * back into a new instance.
 */
package app.account;

import android.os.Parcel;
import android.os.Parcelable;

import app.binder.ParcelReader;
import app.creators.ParcelCreator;
import app.parcel.ParcelableBase;
import app.util.CanvasUtil;

/**
 * The signed-in account's name and its ID token.
 */
public final class CredentialsInfo extends ParcelableBase {
    public static final Parcelable.Creator<CredentialsInfo> CREATOR = new ParcelCreator(24);
    public final String accountName;
    public final String idToken;

    public CredentialsInfo(String accountName, String idToken) {
        this.accountName = accountName;
        this.idToken = idToken;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // start is kept so that finishObject can close the object around the two string fields.
        int start = CanvasUtil.beginObject(out, ParcelReader.OBJECT_ID);
        CanvasUtil.writeString(out, 1, this.accountName);
        CanvasUtil.writeString(out, 2, this.idToken);
        CanvasUtil.finishObject(out, start);
    }
}
