// Stand-in for a Google Mobile Ads SDK internal constant holder.
package com.google.android.gms.internal.ads;

public final class np1 {
    public static final np1 d0 = new np1();
}
