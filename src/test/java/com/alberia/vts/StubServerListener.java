package com.alberia.vts;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import trackingserver.TrackingServer;

/**
 * Starts the stub tracking server (stubs/server) once per test JVM, before the first test runs;
 * surefire registers it for every run, the start command's too.
 */
public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        TrackingServer.start();
    }
}
