/*
 * Test helpers that play the rest of a Robolectric device around the helpers: another installed
 * app, and the system dialog that answers a permission request. Call answerPermissionRequest only
 * after a helper has asked for a permission. It idles the main looper first, so the queued request
 * gets started, and idles again after the answer, so any callbacks run before it returns.
 */
package com.prisania;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** What the Robolectric device does around the helpers: other apps and the permission dialog. */
public final class Device {

    /** Installs another game with a launcher activity. */
    public static void install(Activity activity, String bundle) {
        PackageInfo info = new PackageInfo();
        info.packageName = bundle;
        // Registering the package lets package-manager lookups find the bundle at all.
        shadowOf(activity.getPackageManager()).installPackage(info);
        // The launcher component is the bundle plus ".Main", e.g. "com.example.othergame.Main".
        ComponentName main = new ComponentName(bundle, bundle + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter on this activity is what lets a launch-intent lookup for the
        // bundle resolve to it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The system's permission dialog: answers the request the fragment started, and returns it. */
    public static Intent answerPermissionRequest(Activity activity, String permission, boolean grant) {
        shadowOf(getMainLooper()).idle();
        // This pops the intent the fragment started, so it is no longer seen by later
        // getNextStartedActivity calls.
        Intent request = shadowOf(activity).getNextStartedActivity();
        if (grant) {
            // The grant comes before the result is delivered, so checks made while the result is
            // handled already see the permission held.
            shadowOf(activity).grantPermissions(permission);
        }
        // The result has the same shape as the system's: one permission name and a matching
        // one-element result array.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{
                        grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        shadowOf(getMainLooper()).idle();
        return request;
    }
}
