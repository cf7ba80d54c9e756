/*
 * Robolectric tests for AppLinker, each run against a fresh Activity stored in
 * UnityPlayer.currentActivity, the field the helper is tested through. They cover install
 * detection, launching another app with portal extras keyed by that app's package, and reading and
 * resetting the portal extras of the player's own launch intent. They also check the Play and
 * Amazon store links, including when no activity can handle them.
 */
package com.prisania.applinker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.prisania.Device;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLinkerTest {

    /**
     * Not installed until Device.install runs, and also the prefix of the extra keys expected on
     * the launch intent.
     */
    private static final String GAME = "com.example.othergame";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test depends on this assignment, since the helpers are given no Activity.
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void isAppInstalledTellsInstalledFromMissing() {
        assertFalse(AppLinker.isAppInstalled(GAME));
        Device.install(activity, GAME);
        assertTrue(AppLinker.isAppInstalled(GAME));
    }

    @Test
    public void tryOpenAppStartsLaunchIntentWithPortalExtras() {
        Device.install(activity, GAME);
        // tryOpenApp(GAME, 3, 7) is expected to put 3 under "com.example.othergame.usedPortal" and
        // 7 under "com.example.othergame.targetSceneID".
        assertTrue(AppLinker.tryOpenApp(GAME, 3, 7));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GAME, started.getComponent().getPackageName());
        // The defaults passed to getIntExtra differ from the expected values, so a missing extra
        // fails the assertion.
        assertEquals(3, started.getIntExtra(GAME + ".usedPortal", -1));
        assertEquals(7, started.getIntExtra(GAME + ".targetSceneID", 0));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void tryOpenAppWithoutLaunchIntentStartsNothing() {
        // With no installed package there is nothing to launch, so the call is expected to return
        // false and start no activity.
        assertFalse(AppLinker.tryOpenApp(GAME, 3, 7));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void portalExtrasAreReadUnderOwnPackageAndReset() {
        // With no extras on the launch intent, the expected values are -1 for the source game and
        // 0 for the scene.
        assertEquals(-1, AppLinker.getSourceGameID());
        assertEquals(0, AppLinker.getTargetSceneID());

        String own = activity.getPackageName();
        Intent launch = new Intent().putExtra(own + ".usedPortal", 2).putExtra(own + ".targetSceneID", 5);
        // The results follow whichever activity is in currentActivity, so the new one, with its
        // launch intent, must replace the old one.
        activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
        UnityPlayer.currentActivity = activity;
        assertEquals(2, AppLinker.getSourceGameID());
        assertEquals(5, AppLinker.getTargetSceneID());

        // Reset is expected to bring back the no-portal values, -1 and 0, for the same activity.
        AppLinker.resetOpennedFromPortal();
        assertEquals(-1, AppLinker.getSourceGameID());
        assertEquals(0, AppLinker.getTargetSceneID());
    }

    @Test
    public void storesAreOpenedWithTheirViewLinks() {
        AppLinker.openGooglePlayStore(GAME);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse("market://details?id=" + GAME), play.getData());

        AppLinker.openAmazonStore(GAME);
        Intent amazon = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, amazon.getAction());
        assertEquals(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + GAME), amazon.getData());

        // From here Robolectric throws ActivityNotFoundException when no activity resolves a
        // started intent. No store is installed, so the two calls below pass only if the helpers
        // do not let that exception escape.
        shadowOf(activity.getApplication()).checkActivities(true);
        AppLinker.openGooglePlayStore(GAME);
        AppLinker.openAmazonStore(GAME);
    }
}
