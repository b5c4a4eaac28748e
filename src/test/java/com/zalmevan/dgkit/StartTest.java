/*
 * Checks that the launcher intent resolves to DGKitActivity, and that a full lifecycle gives the
 * engine one create call followed by each lifecycle event in order.
 */
package com.zalmevan.dgkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final EngineLog engine = new EngineLog();

    @Test
    public void launcherStartsTheGameAndHandsTheEngineItsLifecycle() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DGKitActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<DGKitActivity> controller = Robolectric.buildActivity(DGKitActivity.class, launch);
        // Going on to windowFocusChanged(true) makes the engine get NativeOnFocus true between
        // resume and pause.
        DGKitActivity activity = controller.create().start().resume().visible().windowFocusChanged(true).get();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(1) instanceof DGView);
        controller.pause().stop().destroy();

        String create = "NativeCreateApp ";
        // The rule is active before the activity is built, so the create call is the first line
        // captured.
        String first = engine.lines().get(0);
        assertTrue(first, first.startsWith(create));
        // Splitting on spaces only lines up when the directory paths contain no spaces. Field 1 is
        // the files directory, field 2 the cache directory, and field 4 must be 35.
        String[] args = first.substring(create.length()).split(" ");
        assertEquals(app.getFilesDir().getAbsolutePath(), args[1]);
        assertEquals(app.getCacheDir().getAbsolutePath(), args[2]);
        assertEquals("35", args[4]);
        assertEquals(Arrays.asList("NativeOnStart", "NativeOnResume", "NativeOnFocus true",
                "NativeOnPause", "NativeOnStop", "NativeOnDestroy"),
                engine.linesStartingWith("NativeOn"));
    }
}
