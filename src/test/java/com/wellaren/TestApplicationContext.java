/*
 * Stands in for the application class under Robolectric: onCreate lets the real startup run, then
 * re-creates the image pipeline without native libraries and replaces the forum server. It also
 * rewrites the forum and API base URLs to the new port. The static server field is shared with the
 * tests, which stop it, restart it or change its config, and waitFor is how they let posted work
 * finish.
 */
package com.wellaren;

import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric: Fresco without native code, and a fresh forum server replacement on
 * a free localhost port for each test, which the app's clients are pointed at.
 */
public class TestApplicationContext extends ApplicationContext {
    public static ForumServer server;

    @Override
    public void onCreate() {
        // Set before super.onCreate so that native library loading is already in test mode when
        // the parent's startup runs.
        SoLoader.setInTestMode();
        super.onCreate();
        // Shutting down first lets the pipeline be initialised again, now with native code
        // disabled.
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment()
                .setNativeCodeDisabled(true).build());
        // The field is static and outlives a test's application, so the previous instance is
        // stopped before a new one is bound.
        if (server != null) {
            server.stop();
        }
        try {
            // Port 0 lets the system choose a free port; the chosen one is read back through
            // port() below.
            server = ForumServer.start(0, Paths.get("stubs/forum-data.txt"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        forumManager.baseUrl = "http://localhost:" + server.port() + "/forum";
        userSession.apiClient.baseUrl = "http://localhost:" + server.port() + "/api";
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    public static void waitFor(BooleanSupplier condition) {
        // At most 500 passes with a 10 ms sleep, about five seconds plus idle time, before the
        // wait fails.
        for (int i = 0; i < 500; i++) {
            // Idling runs every task posted to the main looper so far, including callbacks from
            // finished background requests, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt aborts the wait with an unchecked exception, so callers need no
                // throws clause.
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("Timed out waiting");
    }
}
