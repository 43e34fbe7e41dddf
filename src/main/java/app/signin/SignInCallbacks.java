package app.signin;

import android.os.IInterface;

/**
 * The sign-in service's callbacks interface (descriptor ISignInCallbacks).
 */
public interface SignInCallbacks extends IInterface {
}
