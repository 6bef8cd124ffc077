package com.valvato.app.sammydress;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Starts the replacement server (stubs/server) once, before the tests run, and points the app at it through the
 * sammydress.server setting that config.UrlConstants reads. Surefire registers it as a listener.
 */
public class TestServer extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        if (System.getProperty("sammydress.server") == null) {
            try {
                stubserver.StubServer server = stubserver.StubServer.start(0);
                System.setProperty("sammydress.server", server.baseUrl());
                // a java.* type, so the tests (loaded again by Robolectric's class loader) can call it
                System.getProperties().put("sammydress.remarketing", (java.util.function.Supplier<java.util.List<String>>) server::remarketing);
                System.getProperties().put("sammydress.cpi", (java.util.function.Supplier<java.util.List<String>>) server::cpi);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The remarketing urls the server has received. */
    @SuppressWarnings("unchecked")
    public static java.util.List<String> remarketing() {
        return ((java.util.function.Supplier<java.util.List<String>>) System.getProperties().get("sammydress.remarketing")).get();
    }

    /** The install reports (collect_cpi) the server has received. */
    @SuppressWarnings("unchecked")
    public static java.util.List<String> cpi() {
        return ((java.util.function.Supplier<java.util.List<String>>) System.getProperties().get("sammydress.cpi")).get();
    }

    /**
     * The support LocalBroadcastManager is a static singleton that outlives a test's application, so the
     * screens of one test would still hear the next test's broadcasts: a test starts or ends with a new one.
     */
    public static void resetBroadcasts() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds (the app's HTTP replies arrive on it), for 10 s at most. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
