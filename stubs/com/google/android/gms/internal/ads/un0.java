// Stand-in for the Google Mobile Ads SDK's listener event interface.
package com.google.android.gms.internal.ads;

public interface un0 {
    void zza(Object listener);
}
