/*
 * Plays a Unity script by calling each helper in turn and printing "call -> value" lines, with the
 * device shaped by system properties. Those properties are bundle, permission, portal, scene,
 * installed and grant. The player activity is built first with an optional portal launch intent
 * and stored in UnityPlayer.currentActivity. Then come the AppLinker, PermissionHelper and
 * StorageHelper calls. After each call that may start an activity, printStarted drains one started
 * intent, so its output lines up with that call.
 */
package com.prisania.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.prisania.Device;
import com.prisania.applinker.AppLinker;
import com.prisania.permissionhelper.PermissionHelper;
import com.prisania.storagehelper.StorageHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays Unity's part, calling every helper once as a Unity script would. Run as the README says. */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptExample {

    private Activity activity;

    @Test
    public void run() {
        // Without -Dbundle or -Dpermission, these defaults are an uninstalled package and CAMERA.
        String bundle = System.getProperty("bundle", "com.example.othergame");
        String permission = System.getProperty("permission", "android.permission.CAMERA");

        // Unity's player: the Activity, opened through a portal when -Dportal and -Dscene are given.
        String own = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        if (System.getProperty("portal") != null) {
            // The keys are prefixed with the player's own package name, the same scheme
            // AppLinkerTest checks. The scene falls back to 0 when -Dscene is absent.
            launch.putExtra(own + ".usedPortal", Integer.getInteger("portal"));
            launch.putExtra(own + ".targetSceneID", Integer.getInteger("scene", 0));
        }
        activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
        UnityPlayer.currentActivity = activity;
        // Boolean.getBoolean is true only when the property is "true", ignoring case, so without
        // -Dinstalled the bundle stays missing.
        if (Boolean.getBoolean("installed")) {
            Device.install(activity, bundle);
        }

        // The Unity script.
        print("isAppInstalled(" + bundle + ")", AppLinker.isAppInstalled(bundle));
        print("tryOpenApp(" + bundle + ", 1, 4)", AppLinker.tryOpenApp(bundle, 1, 4));
        // This pops the intent tryOpenApp started, if any. Leaving it queued would make the next
        // printStarted show it instead of the Play store intent.
        printStarted();
        print("getSourceGameID()", AppLinker.getSourceGameID());
        print("getTargetSceneID()", AppLinker.getTargetSceneID());
        AppLinker.resetOpennedFromPortal();
        print("resetOpennedFromPortal(), getSourceGameID()", AppLinker.getSourceGameID());
        print("resetOpennedFromPortal(), getTargetSceneID()", AppLinker.getTargetSceneID());
        AppLinker.openGooglePlayStore(bundle);
        printStarted();
        AppLinker.openAmazonStore(bundle);
        printStarted();
        PermissionHelper.showAppSettings(activity);
        printStarted();

        print("hasPermission(" + permission + ")", PermissionHelper.hasPermission(permission));
        print("canRequestPermission(" + permission + ")", PermissionHelper.canRequestPermission(permission));
        // The receiver prints when the answer arrives, which happens inside
        // answerPermissionRequest below. So its line comes before the "started" line for the
        // request.
        PermissionHelper.requestPermission(permission, activity,
                result -> print("PermissionReceiver.OnRequestPermissionResult", result));
        // The answer is a grant only with -Dgrant=true, and a denial otherwise.
        Intent request = Device.answerPermissionRequest(activity, permission, Boolean.getBoolean("grant"));
        print("  started", request.getAction());
        print("hasPermission(" + permission + ")", PermissionHelper.hasPermission(permission));
        print("canRequestPermission(" + permission + ")", PermissionHelper.canRequestPermission(permission));

        print("isExternalStorageMounted()", StorageHelper.isExternalStorageMounted());
        print("getExternalStoragePath()", StorageHelper.getExternalStoragePath());
        print("getInternalStoragePath()", StorageHelper.getInternalStoragePath());
    }

    /**
     * It prints nothing when the call started no activity.
     */
    private void printStarted() {
        Intent i = shadowOf(activity).getNextStartedActivity();
        if (i != null) {
            print("  started", i.getAction() + " " + i.getData() + " " + i.getComponent()
                    + " extras=" + i.getExtras() + " flags=0x" + Integer.toHexString(i.getFlags()));
        }
    }

    private static void print(String call, Object value) {
        System.out.println(call + " -> " + value);
    }
}
