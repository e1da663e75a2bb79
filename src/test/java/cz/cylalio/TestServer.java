/*
 * Starts a SurfServer loaded from src/test/resources/surfdata.txt before each test and stops it
 * after, with the JVM's HTTP proxy properties aimed at it in between. await lets a test wait on
 * background work by alternating Robolectric main-looper idles with 20 ms sleeps.
 */
package cz.cylalio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import server.SurfServer;

//runs the stand-in server of stubs/server on a free port for each test and points the JVM's proxy at it
final class TestServer extends ExternalResource {
    private SurfServer server;

    @Override
    protected void before() throws IOException {
        server = new SurfServer(Paths.get("src/test/resources/surfdata.txt"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        // start(0) returns the port actually bound, so the proxy setting matches the running
        // server.
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
    }

    @Override
    protected void after() {
        server.stop();
    }

    //runs the main looper until the condition holds, as background tasks post their results
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // fail throws AssertionError, which ends the loop about 15 seconds after the call.
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
