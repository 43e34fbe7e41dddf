/*
 * Checks the sign-in Parcelable types and the a0_2 callback binder under Robolectric. readBack
 * writes a value, rewinds, rebuilds the value through its CREATOR and asserts that the whole
 * parcel was consumed, so a field that is written but never read fails the test. call builds a
 * transaction by hand, with the interface token and an optional CredentialResult, and sends it to
 * transact.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import app.account.AccountInfo;
import app.account.CredentialsInfo;
import app.common.ConnectionInfo;

import com.google.android.gms.common.api.internal.a0_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignInParcelsTest {
    private static final String CALLBACKS = "com.google.android.gms.signin.internal.ISignInCallbacks";

    private static <T> T readBack(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding to position 0 makes the creator read what was just written; without it,
        // reading would start at the end of the data.
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return back;
    }

    @Test
    public void eachParcelableReadsBackThroughItsCreator() {
        SignInResponse response = readBack(new SignInResponse(-1, 7, new Intent("done").putExtra("k", "v")),
                SignInResponse.CREATOR);
        assertEquals(-1, response.resultCode);
        assertEquals(7, response.requestCode);
        assertEquals("done", response.data.getAction());
        assertEquals("v", response.data.getStringExtra("k"));

        SignInRequest request = readBack(new SignInRequest("me@example.org",
                new ArrayList<>(Arrays.asList("email", "profile"))), SignInRequest.CREATOR);
        assertEquals("me@example.org", request.accountName);
        assertEquals(Arrays.asList("email", "profile"), request.scopes);

        AccountResult account = readBack(new AccountResult(3, new AccountInfo("me", "com.example")),
                AccountResult.CREATOR);
        assertEquals(3, account.statusCode);
        assertEquals("me", account.account.name);
        assertEquals("com.example", account.account.type);

        CredentialResult credential = readBack(new CredentialResult(4, new ConnectionInfo(4, "sign in"),
                new CredentialsInfo("me", "token")), CredentialResult.CREATOR);
        assertEquals(4, credential.code);
        assertEquals(4, credential.signInIntent.statusCode);
        assertEquals("sign in", credential.signInIntent.message);
        assertEquals("me", credential.credentials.accountName);
        assertEquals("token", credential.credentials.idToken);

        // Null nested values must round-trip as null, so the writer has to record their absence in
        // a form the creator can read back.
        CredentialResult empty = readBack(new CredentialResult(0, null, null), CredentialResult.CREATOR);
        assertNull(empty.signInIntent);
        assertNull(empty.credentials);
    }

    private static boolean call(a0_2 callbacks, int code, CredentialResult result) throws RemoteException {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        in.writeInterfaceToken(CALLBACKS);
        // A present result is flagged with 1 before its fields; otherwise a 0 flag is written,
        // followed by a second 0.
        if (result != null) {
            in.writeInt(1);
            result.writeToParcel(in, 0);
        } else {
            in.writeInt(0);
            in.writeInt(0);
        }
        boolean handled = callbacks.transact(code, in, out, 0);
        // Only a handled code writes a reply to out, so readException is called only in that case.
        if (handled) {
            out.readException();
        }
        in.recycle();
        out.recycle();
        return handled;
    }

    @Test
    public void callbacksAnswerTheirCodesAndPostCode8ToTheHandler() throws RemoteException {
        a0_2 callbacks = new a0_2(new Handler(Looper.getMainLooper()));
        // Codes 3, 4, 6, 7 and 9 are accepted without a result, while code 5 is refused and
        // transact returns false.
        for (int code : new int[] {3, 4, 6, 7, 9}) {
            assertTrue("code " + code, call(callbacks, code, null));
        }
        assertFalse(call(callbacks, 5, null));

        assertTrue(call(callbacks, 8, new CredentialResult(4, null, new CredentialsInfo("me", "token"))));
        // Code 8 posts its result to the handler, so result stays null until the main looper is
        // idled.
        assertNull(callbacks.result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, callbacks.result.code);
        assertEquals("token", callbacks.result.credentials.idToken);
    }
}
