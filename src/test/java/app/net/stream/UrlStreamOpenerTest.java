/*
 * Exercises the shared UrlStreamOpener instance. Its a method opens an InputStream for a URL
 * string, which the test shows by reading a temporary file back through its file URL. A null
 * argument ends in a NullPointerException.
 */
package app.net.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UrlStreamOpenerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensAStreamForAFileUrl() throws Exception {
        File file = folder.newFile("page.txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // Try-with-resources closes the stream even when the assertion inside fails.
        try (InputStream in = UrlStreamOpener.instance.a(file.toURI().toURL().toString())) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void refusesANullUrl() {
        assertThrows(NullPointerException.class, () -> UrlStreamOpener.instance.a(null));
    }
}
