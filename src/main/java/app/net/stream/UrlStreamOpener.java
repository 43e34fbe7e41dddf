/*
 * Opens a URL string as an InputStream through one shared stateless instance. A malformed URL or a
 * failed connection surfaces as IOException, and the caller must close the returned stream.
 */
package app.net.stream;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class UrlStreamOpener implements com.ironsource.sdk.utils.a.a {
    public static final UrlStreamOpener instance = new UrlStreamOpener();

    @Override
    public final InputStream a(String url) throws IOException {
        Intrinsics.checkNotNullParameter(url, "url");
        InputStream stream = new URL(url).openStream();
        Intrinsics.checkNotNullExpressionValue(stream, "URL(url).openStream()");
        return stream;
    }
}
