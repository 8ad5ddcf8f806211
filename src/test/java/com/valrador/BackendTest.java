package com.valrador;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in in-process on a free port and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected BackendServer backend;

    @Before
    public void startBackend() throws IOException {
        backend = new BackendServer(0);
        backend.start();
        System.setProperty("valrador.webservice_url", backend.getUrl());
    }

    @After
    public void stopBackend() {
        System.clearProperty("valrador.webservice_url");
        backend.stop();
    }

    /** Runs the main looper until the condition holds: the app's requests finish on a background thread. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
