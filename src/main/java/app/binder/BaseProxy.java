/*
 * Holds the remote binder, the interface descriptor and a kind number. asBinder hands back the
 * remote binder, so the platform can pass this proxy across processes.
 */
package app.binder;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Client side of a remote interface: the remote binder and the descriptor its calls carry.
 */
public class BaseProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;
    public final int kind;

    public BaseProxy(IBinder remote, String descriptor, int kind) {
        this.remote = remote;
        this.descriptor = descriptor;
        this.kind = kind;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}
