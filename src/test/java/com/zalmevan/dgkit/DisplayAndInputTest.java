/*
 * Robolectric tests on an 800 by 480 landscape screen that drive DGKitActivity and its DGView and
 * check the native calls that EngineLog collects from System.err. start() builds the activity
 * through setup and drains the main looper. One test covers the resolution the engine gets, how
 * surfaceChanged treats a surface size, and keeping the screen on. Another traces each finger's
 * position and down calls. A third checks which keys reach the engine and which the activity
 * refuses.
 */
package com.zalmevan.dgkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DisplayAndInputTest {
    @Rule
    public final EngineLog engine = new EngineLog();

    private DGKitActivity start() {
        DGKitActivity activity = Robolectric.buildActivity(DGKitActivity.class).setup().get();
        // Draining the main looper runs anything queued on the main thread during setup before a
        // test inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void displayAndSurfaceFollowTheEngineResolution() {
        DGKitActivity activity = start();
        // The first two numbers match the 800 by 480 qualifier set on the class.
        assertTrue(engine.lines().contains("NativeSetDisplayResolution 800 480 0 0 0 0"));

        // The activity gives its DGView id 1; StartTest checks the same id.
        DGView view = activity.findViewById(1);
        FakeSurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
        // The activity registers itself as the surface callback, so surface events reach its own
        // surfaceChanged.
        assertTrue(fake.getCallbacks().contains(activity));
        engine.clear();
        // Through Robolectric's fake holder, the engine's only call is NativeSetSurface with null.
        // No size is passed on.
        fake.emitSurfaceChanged(0, 1024, 600);
        assertEquals(Arrays.asList("NativeSetSurface null"), engine.lines());

        List<String> calls = new ArrayList<>();
        // A dynamic proxy records each SurfaceHolder call as its name plus its arguments, for
        // example setFixedSize[800, 480], and returns null. The test can then see what
        // surfaceChanged asks of the holder.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        // A 1280 by 720 surface differs from the engine's 800 by 480, so the activity asks the
        // holder to use that fixed size.
        activity.surfaceChanged(holder, 0, 1280, 720);
        assertTrue(calls.toString(), calls.contains("setFixedSize[800, 480]"));

        // After the new resolution is applied on the main looper, a surface already sized 640 by
        // 360 needs no holder call at all.
        activity.setResolution(640, 360);
        shadowOf(Looper.getMainLooper()).idle();
        calls.clear();
        activity.surfaceChanged(holder, 0, 640, 360);
        assertTrue(calls.toString(), calls.isEmpty());

        // The keep-screen-on flag shows on the view only once the main looper has run.
        activity.disableScreenSaver(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getKeepScreenOn());
    }

    /**
     * Builds a touchscreen event with one pointer per x,y pair and ids 0 to n-1 in order.
     * touch(ACTION_MOVE, 11, 21, 31, 41) puts pointer 0 at (11, 21) and pointer 1 at (31, 41).
     * Integer division drops an odd last value.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        int[] ids = new int[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both precisions are 1, with device 0, no meta state, no edge flags and no flags.
        return MotionEvent.obtain(0, 0, action, count, ids, coords, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void eachFingerReachesTheEngine() {
        DGView view = start().findViewById(1);
        engine.clear();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        // Shifting 1 left by 8 puts pointer index 1 into the action's index bits, so this is the
        // second finger going down.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 10, 20, 30, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), 11, 21, 31, 41));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 11, 21));
        // Each event sends a position before any down state. A move reports every pointer.
        // Pointer-up reports only the lifted index-1 finger, and the final up reports finger 0.
        assertEquals(Arrays.asList(
                "NativeSetFingerPosition 0 10.0 20.0", "NativeSetFingerDown 0 true",
                "NativeSetFingerPosition 1 30.0 40.0", "NativeSetFingerDown 1 true",
                "NativeSetFingerPosition 0 11.0 21.0", "NativeSetFingerPosition 1 31.0 41.0",
                "NativeSetFingerPosition 1 31.0 41.0", "NativeSetFingerDown 1 false",
                "NativeSetFingerPosition 0 11.0 21.0", "NativeSetFingerDown 0 false"), engine.lines());

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 10, 20, 30, 40));
        engine.clear();
        // A cancel with two fingers down must release both. containsAll leaves the order of the
        // calls open.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 10, 20, 30, 40));
        assertTrue(engine.lines().toString(), engine.lines().containsAll(
                Arrays.asList("NativeSetFingerDown 0 false", "NativeSetFingerDown 1 false")));
    }

    /**
     * The last three arguments are meta state 0, the given device id and scan code 0; repeat count
     * is 0.
     */
    private static KeyEvent key(int action, int code, int deviceId) {
        return new KeyEvent(0, 0, action, code, 0, 0, deviceId, 0);
    }

    @Test
    public void keysReachTheEngineAndSystemKeysFollowTheirDevice() {
        DGKitActivity activity = start();
        engine.clear();
        // DPAD_CENTER reaches the engine as code 96, the value of KEYCODE_BUTTON_A. MENU is
        // consumed without reaching the engine. VOLUME_UP returns false so the system keeps it.
        assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1)));
        assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 1)));
        assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 1)));
        assertFalse(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 1)));
        // Back sends no key codes: its down and up together give a single NativeOnBackPressed.
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 1));
        assertEquals(Arrays.asList("NativeOnKeyDown 96", "NativeOnKeyUp 96", "NativeOnBackPressed"), engine.lines());
    }
}
