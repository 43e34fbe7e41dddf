/*
 * Checks that FieldWriter's zza passes the int given to its constructor to the listener's h
 * callback, so a limit of 7 arrives unchanged.
 */
package app.media;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.internal.ads.tn1;
import com.google.android.gms.internal.ads.un1;

import org.junit.Test;

import java.io.IOException;

public class FieldWriterTest {
    @Test
    public void handsItsLimitToTheListener() {
        int[] got = new int[1];
        new FieldWriter(7, 0L, new tn1()).zza(new un1() {
            @Override public void h(int limit) { got[0] = limit; }
            @Override public void j(IOException e) { }
        });
        assertEquals(7, got[0]);
    }
}
