// Stand-in for a Google Mobile Ads SDK internal type that the project only passes along.
package com.google.android.gms.internal.ads;

public final class rr1 {
}
