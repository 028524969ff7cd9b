package com.renralio.artgallery;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import standin.WikiStandIn;

/**
 * Starts the stand-in picture and description servers of stubs/ once for the test JVM, outside
 * Robolectric's sandboxes.
 */
public class StandInListener extends RunListener {

    private static boolean started;

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (!started) {
            started = true;
            WikiStandIn.start("stubs");
        }
    }
}
