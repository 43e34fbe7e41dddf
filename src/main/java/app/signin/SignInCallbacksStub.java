/*
 * Receives sign-in callback transactions as a local Binder registered under the callbacks
 * interface descriptor. onTransact hands every call to dispatchTransact, which lets Binder handle
 * codes above LAST_CALL_TRANSACTION and checks the interface token on the rest. It then decodes
 * the arguments for codes 3, 4, 6, 7, 8 and 9 and writes a no-exception reply for those, while
 * unknown codes return false.
 */
package app.signin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.ParcelReader;
import app.common.ConnectionInfo;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.a0_2;
import com.google.android.gms.common.api.internal.e0_2;

public abstract class SignInCallbacksStub extends Binder implements SignInCallbacks, IInterface {

    public SignInCallbacksStub() {
        // attachInterface makes queryLocalInterface return this object and supplies the descriptor
        // that getInterfaceDescriptor returns and enforceInterface checks.
        attachInterface(this, "com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(final int what, final Parcel in, final Parcel out, final int flags) throws RemoteException {
        return dispatchTransact(what, in, out, flags);
    }

    public final boolean dispatchTransact(final int what, final Parcel in, final Parcel out, final int flags) throws RemoteException {
        if (what > IBinder.LAST_CALL_TRANSACTION) {
            // System codes that Binder does not handle fall through to the switch, where they
            // match no case and return false.
            if (super.onTransact(what, in, out, flags)) {
                return true;
            }
        } else {
            // enforceInterface throws SecurityException when the caller's token names another
            // interface.
            in.enforceInterface(getInterfaceDescriptor());
        }

        switch (what) {
            case 3:
                final ConnectionInfo connectionResult = (ConnectionInfo) ParcelReader.readTyped(in, ConnectionInfo.CREATOR);
                final SignInResponse signInResponse = (SignInResponse) ParcelReader.readTyped(in, SignInResponse.CREATOR);
                break;
            case 4:
            case 6:
                final Status callStatus = (Status) ParcelReader.readTyped(in, Status.CREATOR);
                break;
            case 7:
                final Status status = (Status) ParcelReader.readTyped(in, Status.CREATOR);
                final GoogleSignInAccount data = (GoogleSignInAccount) ParcelReader.readTyped(in, GoogleSignInAccount.CREATOR);
                break;
            case 8:
                final CredentialResult result = (CredentialResult) ParcelReader.readTyped(in, CredentialResult.CREATOR);
                ((a0_2) this).b.post(new e0_2(2, (a0_2) this, result));
                break;
            case 9:
                final SignInRequest request = (SignInRequest) ParcelReader.readTyped(in, SignInRequest.CREATOR);
                break;
            default:
                return false;
        }
        out.writeNoException();
        return true;
    }
}
