/*
 * Tests DGKitActivity's platform calls: in-app purchases where the store service is absent,
 * opening a URL, and checking whether a related game is installed. The activity is a field
 * initializer, so it is built when JUnit creates the test instance. That happens before EngineLog
 * swaps System.err, so the output of setup is not captured.
 */
package com.zalmevan.dgkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformCallsTest {
    @Rule
    public final EngineLog engine = new EngineLog();

    private final DGKitActivity activity = Robolectric.buildActivity(DGKitActivity.class).setup().get();

    @Test
    public void purchasesAnswerUnavailableWithoutThePlayStore() {
        // The SKUs are separated by semicolons. Each of the two gets its own
        // NativeOnIAPPurchaseComplete with a null second value once the main looper runs.
        activity.iapInitSKUs("fullgame;ciap_coins");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("NativeOnIAPPurchaseComplete 4 null", "NativeOnIAPPurchaseComplete 12 null"),
                engine.linesStartingWith("NativeOnIAPPurchaseComplete"));
        assertFalse(activity.iapIsInited());
        // Without the service, purchase, ownership and price calls all answer false or null.
        assertFalse(activity.iapPurchase(false, "fullgame"));
        assertFalse(activity.iapIsPurchased("fullgame"));
        assertNull(activity.iapGetPrice("fullgame"));
    }

    @Test
    public void openUrlStartsABrowsableView() {
        activity.openUrl("https://example.org/lawn");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/lawn"), started.getData());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void isGameInstalledLooksForTheMakersPackage() {
        assertTrue(activity.IsGameInstalled("sundaylawnseasons"));
        assertFalse(activity.IsGameInstalled("wintergolf"));
    }
}
