package sg.com.velnelio.mystorage.android;

import android.os.Looper;

import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helper: the stand-in server on 127.0.0.1:18080 with a fresh data folder, and waiting for background work. */
public final class StandIn {

    private static StandInServer server;

    private StandIn() {
    }

    /** Starts the server with a fresh data folder (stopping a running one first). */
    public static synchronized StandInServer restart() throws Exception {
        if (server != null) {
            server.stop();
        }
        File data = Files.createTempDirectory("standin").toFile();
        server = new StandInServer(StandInServer.DEFAULT_PORT, data).start();
        return server;
    }

    /** Runs the main looper and waits (up to 10 s) until the condition holds; fails otherwise. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
