// Stand-in for Play services' sign-in callbacks receiver: keeps the handler results are posted to
// and the last credential result delivered on it.
package com.google.android.gms.common.api.internal;

import android.os.Handler;

import app.signin.CredentialResult;
import app.signin.SignInCallbacksStub;

public class a0_2 extends SignInCallbacksStub {
    public final Handler b;
    public CredentialResult result;

    public a0_2(Handler handler) {
        this.b = handler;
    }
}
