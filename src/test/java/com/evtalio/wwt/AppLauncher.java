package com.evtalio.wwt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): runs the app under Robolectric until it settles, prints the forms on the
 * stack and the texts on screen, and writes target/screenshot.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        CGMainActivity activity = AppDriver.start();
        AppDriver.settle(Long.getLong("settle", 5000));
        System.out.println("Forms on the stack: " + AppDriver.forms(activity));
        System.out.println("Texts on screen: " + AppDriver.texts(activity.getWindow().getDecorView()));
        File png = new File("target/screenshot.png");
        AppDriver.screenshot(activity.getWindow().getDecorView(), png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
