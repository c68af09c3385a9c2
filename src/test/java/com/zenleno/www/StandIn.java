package com.zenleno.www;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenleno.www.server.StandInServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the tracking-server stand-in and points the app's hosts at it
 * (system property zenleno.server), and waits for answers that arrive on the main looper.
 */
public final class StandIn {

    private static StandInServer server;

    private StandIn() {
    }

    /** Starts a fresh stand-in (its data reloaded) and sets the property. */
    public static StandInServer start() throws IOException {
        stop();
        server = StandInServer.start();
        System.setProperty("zenleno.server", server.baseUrl());
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty("zenleno.server");
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
