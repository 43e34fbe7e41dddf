// Stand-in for the IronSource SDK's stream-opener interface.
package com.ironsource.sdk.utils.a;

import java.io.IOException;
import java.io.InputStream;

public interface a {
    InputStream a(String url) throws IOException;
}
