// Stand-in for the Google Mobile Ads SDK's load-event listener.
package com.google.android.gms.internal.ads;

import java.io.IOException;

public interface un1 {
    void h(int limit);

    void j(IOException error);
}
