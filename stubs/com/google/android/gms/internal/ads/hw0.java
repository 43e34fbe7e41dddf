// Stand-in for the Google Mobile Ads SDK's database task interface.
package com.google.android.gms.internal.ads;

public interface hw0 {
    Object zza_3(Object target);
}
