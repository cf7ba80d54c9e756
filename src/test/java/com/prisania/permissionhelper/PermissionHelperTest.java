/*
 * Robolectric tests for PermissionHelper against a simulated permission dialog. request() asks for
 * CAMERA with a receiver that writes into received and idles so the fragment starts the request.
 * Device then answers it, and the rationale flag set beforehand models what the system would
 * report after the user's choice. The tests check "Authorized" and "Denied", that the fragment is
 * gone after the answer, cancellation, survival across activity recreation, and the first-time
 * record that canRequestPermission keeps in SharedPreferences.
 */
package com.prisania.permissionhelper;

import static android.Manifest.permission.CAMERA;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.prisania.Device;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * The controller is kept so requestOutlivesRecreation can recreate the activity while a
     * request is pending.
     */
    private ActivityController<Activity> player;
    private Activity activity;
    /**
     * A one-element array lets the receiver lambda store its result, since the lambda can only
     * capture an effectively final reference.
     */
    private final String[] received = new String[1];

    @Before
    public void setUp() {
        player = Robolectric.buildActivity(Activity.class).setup();
        activity = player.get();
        UnityPlayer.currentActivity = activity;
    }

    private void setRationale(boolean due) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, due);
    }

    /** Requests CAMERA as a Unity script does, and lets the fragment send the request. */
    private void request() {
        PermissionHelper.requestPermission(CAMERA, activity, result -> received[0] = result);
        shadowOf(getMainLooper()).idle();
    }

    /** Requests CAMERA, has the system answer it, and returns what the receiver got. */
    private String requestAndAnswer(boolean granted, boolean rationaleAfter) {
        request();
        // The rationale is set after the request but before the answer. Denied with rationale true
        // models "ask again later", and denied with false models "never ask again".
        setRationale(rationaleAfter);
        Intent request = Device.answerPermissionRequest(activity, CAMERA, granted);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // Once the answer is handled, no fragment is expected to remain on the activity.
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
        return received[0];
    }

    @Test
    public void showAppSettingsOpensOwnDetails() {
        PermissionHelper.showAppSettings(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), started.getData());
    }

    @Test
    public void hasPermissionFollowsGrant() {
        assertFalse(PermissionHelper.hasPermission(CAMERA));
        shadowOf(activity).grantPermissions(CAMERA);
        assertTrue(PermissionHelper.hasPermission(CAMERA));
    }

    @Test
    public void grantedRequestIsAuthorized() {
        assertEquals("Authorized", requestAndAnswer(true, false));
    }

    @Test
    public void denialWithRationaleLeavesPermissionAskable() {
        assertTrue(PermissionHelper.canRequestPermission(CAMERA));
        assertEquals("Denied", requestAndAnswer(false, true));
        // Even with the rationale cleared after such a denial, the permission is expected to stay
        // requestable.
        setRationale(false);
        assertTrue(PermissionHelper.canRequestPermission(CAMERA));
    }

    @Test
    public void denialForGoodBlocksLaterRequests() {
        assertTrue(PermissionHelper.canRequestPermission(CAMERA));
        assertEquals("Denied", requestAndAnswer(false, false));
        // A denial without rationale is expected to make canRequestPermission false from then on.
        assertFalse(PermissionHelper.canRequestPermission(CAMERA));
    }

    @Test
    public void cancelledRequestIsDeniedButStaysAskable() {
        assertTrue(PermissionHelper.canRequestPermission(CAMERA));
        request();
        // A cancelled result with no data is expected to reach the receiver as "Denied" and not
        // count as a permanent refusal.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("Denied", received[0]);
        assertTrue(PermissionHelper.canRequestPermission(CAMERA));
    }

    @Test
    public void requestOutlivesRecreation() {
        request();
        // The answer goes to the recreated activity, yet the receiver given before recreation
        // still gets "Authorized".
        Device.answerPermissionRequest(player.recreate().get(), CAMERA, true);
        assertEquals("Authorized", received[0]);
    }

    @Test
    public void firstCheckIsStoredUnlessRationaleIsDue() {
        // The record lives in SharedPreferences named after the permission, under e.g.
        // "android.permission.CAMERAFirstTime".
        String firstTime = CAMERA + "FirstTime";
        setRationale(true);
        assertFalse(PermissionHelper.canRequestPermission(CAMERA));
        // With a rationale due, the check returns false and stores nothing, so a later check still
        // counts as the first.
        assertNull(activity.getSharedPreferences(CAMERA, 0).getString(firstTime, null));
        setRationale(false);
        assertTrue(PermissionHelper.canRequestPermission(CAMERA));
        assertNotNull(activity.getSharedPreferences(CAMERA, 0).getString(firstTime, null));
    }

    @Test
    public void laterCheckIsFalseOnceGranted() {
        assertTrue(PermissionHelper.canRequestPermission(CAMERA));
        shadowOf(activity).grantPermissions(CAMERA);
        // Once the permission is held, a later check is expected to report it as not requestable.
        assertFalse(PermissionHelper.canRequestPermission(CAMERA));
    }
}
