/*
 * Static entry points for runtime permissions: check a grant, ask for one through a
 * PermissionFragment, open the app's system settings page, and decide whether asking again is
 * worthwhile. That decision uses two flags in SharedPreferences named after the permission: a
 * "FirstTime" flag set here and a "NeverShownAndDenied" flag set by PermissionFragment. Only the
 * presence of each flag is checked, never its value.
 */
package com.prisania.permissionhelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PermissionHelper {

    private final static String TAG = "DPPermission";

    public static void showAppSettings(Context context)
    {
        Intent appSettingsIntent = new Intent();

        appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(appSettingsIntent);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(String permission)
    {

        // Below Android M, permissions are granted at install, so this returns true without
        // asking.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || UnityPlayer.currentActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(String permission, Context context, PermissionReceiver permissionReceiver)
    {
        Log.d(TAG, "requestPermission");

        PermissionFragment permissionFragment = new PermissionFragment(permissionReceiver, permission);
        ((Activity) context).getFragmentManager().beginTransaction().add(0, permissionFragment).commit();
    }

    public static boolean canRequestPermission(String permission)
    {
        boolean canRequestPermission = false;
        SharedPreferences sharedPrefs = UnityPlayer.currentActivity.getSharedPreferences(
                permission, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        String permissionFirstOpenAppValue = sharedPrefs.getString(permission + "FirstTime", null);
        String permissionNeverShownAndDeniedValue = sharedPrefs.getString(permission + "NeverShownAndDenied", null);

        if (permissionFirstOpenAppValue != null) // not first time opening app
        {
            Log.d(TAG, "permissionFirstOpenAppValue");

            if(UnityPlayer.currentActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
            {
                Log.d(TAG, "already has permission");
            }
            else if (permissionNeverShownAndDeniedValue != null)  // denied without showing the dialog
            {
                Log.d(TAG, "permissionNeverShowAndDeniedValue");
            }
            else
            {
                // Seen before, not granted, and not marked as denied without a dialog.
                canRequestPermission = true;
            }
        }
        else
        {
            Log.d(TAG, "no permissionFirstOpenAppValue");
            // On a first check, a pending rationale means the permission was denied before, so the
            // flag stays unset and false is returned; the next call takes this branch again.
            if (!UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(permission))
            {
                editor.putString(permission + "FirstTime", "true");
                editor.commit();
                canRequestPermission = true;
            }
        }

        return canRequestPermission;
    }
}
