/*
 * Gives paths where the app can keep files: a folder under shared external storage, created on
 * demand, and a private app directory. A check of whether external storage is mounted goes with
 * the first.
 */
package com.prisania.storagehelper;

import android.content.Context;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class StorageHelper {

    public static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static String getExternalStoragePath()
    {
        File directory = new File(Environment.getExternalStorageDirectory() + "/PrisaNia");

        if (!directory.exists())
        {
            // The path is returned whether or not the directory gets created.
            directory.mkdir();
        }

        return directory.getPath();
    }

    public static String getInternalStoragePath()
    {
        // getDir creates the directory if it does not exist.
        File path = UnityPlayer.currentActivity.getDir("PrisaNia", Context.MODE_PRIVATE);

        return path.getPath();
    }
}
