/*
 * Static helpers, run against Unity's current activity, that check whether another app is
 * installed, launch it with two int extras, and read or clear those same extras when this app was
 * itself launched that way. Each extra key is the receiving package name plus a fixed suffix, so
 * the sender writes under the target's name and the receiver reads under its own. App launches and
 * store links share one private starter that reports whether an activity was found.
 */
package com.prisania.applinker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AppLinker {

    private static String UsedPortalString = ".usedPortal";
    private static String TargetSceneIDString = ".targetSceneID";


    /**
     * A missing package gives false silently; any other failure is logged and also gives false.
     */
    public static boolean isAppInstalled(String bundle)
    {
        boolean installed = false;
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        try {
            pm.getPackageInfo(bundle, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {}
        catch (Exception e) {
            Log.e("Exception", "Could not verify if app " + bundle + " is installed.");
        }
        return installed;
    }

    public static boolean tryOpenApp(String bundle, int portalNumber, int inGameSceneId) {
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();

        // Null when the package isn't installed or has no launcher activity; the null passes on to
        // startActivity, which then returns false.
        Intent intent = pm.getLaunchIntentForPackage(bundle);
        if (intent != null)
        {
            intent.putExtra(bundle + UsedPortalString, portalNumber);
            intent.putExtra(bundle + TargetSceneIDString, inGameSceneId);
        }

        return startActivity(intent);
    }


    public static int getSourceGameID() {

        Intent intent = UnityPlayer.currentActivity.getIntent();
        String packageName = UnityPlayer.currentActivity.getPackageName();

        // -1 means the app was not opened through tryOpenApp from another app.
        return intent.getIntExtra(packageName + UsedPortalString, -1);
    }


    public static int getTargetSceneID() {
        Intent intent = UnityPlayer.currentActivity.getIntent();
        String packageName = UnityPlayer.currentActivity.getPackageName();

        return intent.getIntExtra(packageName + TargetSceneIDString, 0);
    }

    public static void resetOpennedFromPortal() {
        Intent intent = UnityPlayer.currentActivity.getIntent();
        String packageName = UnityPlayer.currentActivity.getPackageName();

        // Writes the same defaults the two getters return when an extra is absent, so later reads
        // behave as for an ordinary launch.
        intent.putExtra(packageName + UsedPortalString, -1);
        intent.putExtra(packageName + TargetSceneIDString, 0);
    }



    public static void openGooglePlayStore(String bundle) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + bundle));

        startActivity(intent);
    }

    public static void openAmazonStore(String bundle) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + bundle));

        startActivity(intent);
    }


    private static boolean startActivity(Intent intent)
    {
        boolean started = false;

        if(intent != null)
        {
            // The target is started in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                UnityPlayer.currentActivity.startActivity(intent);
                started = true;
            } catch (ActivityNotFoundException e) {}
        }

        return started;
    }
}
