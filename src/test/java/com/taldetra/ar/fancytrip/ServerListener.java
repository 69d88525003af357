/*
 * Starts StubServer once at the start of the JUnit run and calls pointAppHere on it, unless the
 * fancytrip.api system property is already set, in which case the run keeps the address it was
 * given.
 */
package com.taldetra.ar.fancytrip;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/**
 * Starts the server stand-in once for the test run and points the app at it, before any app class loads.
 */
public class ServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("fancytrip.api") != null) return;
        StubServer server = StubServer.start(0);
        server.pointAppHere();
    }
}
