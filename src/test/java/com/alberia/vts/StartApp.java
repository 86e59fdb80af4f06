package com.alberia.vts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app from its launcher, SplashScreenActivity, lets the
 * splash hand over to the screen it opens, prints that screen's texts and writes it to
 * target/screens/start.png. Not a test: surefire's default run skips it; -Dtest=StartApp runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent[] next = new Intent[1];
        Harness.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

        android.app.Activity screen = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(android.app.Activity.class), next[0])
                .setup().get();
        Harness.waitFor(() -> true);
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.println(Harness.screen(screen));
        System.out.println("== written " + Harness.png(screen, "start").getAbsolutePath());
    }
}
