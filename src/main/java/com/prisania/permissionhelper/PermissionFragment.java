/*
 * A fragment with no view that, once created, asks for one runtime permission and reports the
 * answer to a PermissionReceiver as "Authorized" or "Denied". When the user denies and the system
 * would no longer show a rationale, it records that in SharedPreferences named after the
 * permission, which PermissionHelper.canRequestPermission reads to stop offering the request.
 * After reporting, the fragment removes itself.
 */
package com.prisania.permissionhelper;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PermissionFragment extends Fragment {

    private static String TAG = "PermissionFragment";
    private final PermissionReceiver permissionReceiver;
    private String result;
    private String permissions[];
    private String permission;
    /**
     * Results with any other request code get no callback, and the fragment stays attached.
     */
    private final static int PERMISSIONS_REQUEST_CODE = 122655;


    public PermissionFragment(PermissionReceiver permissionReceiver, String permission)
    {
        this.permissionReceiver = permissionReceiver;
        this.permission = permission;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across recreation, so the receiver still gets the answer to this request.
        setRetainInstance(true);

        this.permissions = new String[]{ permission };

        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.d(TAG, "onRequestPermissionsResult");
        SharedPreferences sharedPrefs = UnityPlayer.currentActivity.getSharedPreferences(permission, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        if (requestCode == PERMISSIONS_REQUEST_CODE)
        {
            // Only the first result is read, since exactly one permission is requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Log.d(TAG, "PERMISSION_GRANTED");
                result = "Authorized";
            }
            else if(grantResults.length == 0 || shouldShowRequestPermissionRationale(permissions[0]))
            {
                Log.d(TAG, "PERMISSION_DENIED but shouldShowRequestPermissionRationale");
                result = "Denied";
            }
            else
            {
                Log.d(TAG, "PERMISSION_DENIED");
                // canRequestPermission returns false for this permission once this key is present.
                editor.putString(permissions[0] + "NeverShownAndDenied", "true");
                editor.commit();

                result = "Denied";
            }

            permissionReceiver.OnRequestPermissionResult(result);
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
