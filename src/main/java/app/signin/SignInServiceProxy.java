/*
 * Wraps a remote IBinder in BaseProxy under the sign-in service's interface descriptor string.
 */
package app.signin;

import android.os.IBinder;

import app.binder.BaseProxy;

public final class SignInServiceProxy extends BaseProxy {
    public SignInServiceProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.signin.internal.ISignInService", 0);
    }
}
