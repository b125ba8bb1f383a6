/*
 * Builds the activity through Robolectric's full create, start and resume setup. It prints the
 * activity's component, its first content view, and the app name, version and package from
 * LDJniHelper, then runs pause, stop and destroy. Because nothing is asserted, a failure shows
 * only as an exception during setup or teardown.
 */
package com.fenmenia.CrazyBird;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches the game in its host, Robolectric, as Android launches it, takes it through
 * resume, pause and destroy, and prints what came up. It asserts nothing, and the test run leaves
 * it out: run it with mvn -q test -Dtest=CrazyBirdLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class CrazyBirdLauncher {
    @Test
    public void launch() {
        ActivityController<CrazyBird> controller = Robolectric.buildActivity(CrazyBird.class).setup();
        CrazyBird game = controller.get();
        ViewGroup content = game.findViewById(android.R.id.content);
        System.out.println("activity: " + game.getComponentName().flattenToShortString());
        System.out.println("content view: " + content.getChildAt(0));
        System.out.println("app: " + LDJniHelper.getAppName() + " " + LDJniHelper.getAppVersion() + " (" + LDJniHelper.getAppPackageName() + ")");
        controller.pause().stop().destroy();
        System.out.println("paused and destroyed");
    }
}
