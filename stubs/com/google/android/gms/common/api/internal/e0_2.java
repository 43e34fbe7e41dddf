// Stand-in for Play services' posted callback task; kind 2 hands a credential result to its receiver.
package com.google.android.gms.common.api.internal;

import app.signin.CredentialResult;

public final class e0_2 implements Runnable {
    private final int kind;
    private final a0_2 owner;
    private final CredentialResult result;

    public e0_2(int kind, a0_2 owner, CredentialResult result) {
        this.kind = kind;
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        if (this.kind == 2) {
            this.owner.result = this.result;
        }
    }
}
