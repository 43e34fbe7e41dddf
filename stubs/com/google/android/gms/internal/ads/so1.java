// Stand-in for a Google Mobile Ads SDK internal constant holder.
package com.google.android.gms.internal.ads;

public final class so1 {
    public static final so1 b = new so1();
}
