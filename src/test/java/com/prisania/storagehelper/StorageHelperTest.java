/*
 * Robolectric tests for StorageHelper. They check that the mount check follows the shadowed
 * external-storage state, that the external path is a "PrisaNia" folder created on demand under
 * external storage, and that the internal path is a folder directly inside the app's data
 * directory.
 */
package com.prisania.storagehelper;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {

    @Test
    public void isExternalStorageMountedFollowsTheState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(StorageHelper.isExternalStorageMounted());
        // MEDIA_REMOVED stands for every state other than mounted that should yield false.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(StorageHelper.isExternalStorageMounted());
    }

    @Test
    public void externalPathIsCreatedUnderExternalStorage() {
        File expected = new File(Environment.getExternalStorageDirectory(), "PrisaNia");
        // The folder is absent beforehand, so the isDirectory check below shows the call itself
        // creates it.
        assertFalse(expected.exists());
        assertEquals(expected.getPath(), StorageHelper.getExternalStoragePath());
        assertTrue(expected.isDirectory());
    }

    @Test
    public void internalPathIsAppPrivateFolder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the internal path needs currentActivity, so only this test sets it.
        UnityPlayer.currentActivity = activity;
        File internal = new File(StorageHelper.getInternalStoragePath());
        assertTrue(internal.isDirectory());
        // endsWith, not equals, allows a prefix before "PrisaNia" in the folder name.
        assertTrue(internal.getName().endsWith("PrisaNia"));
        assertEquals(activity.getDataDir(), internal.getParentFile());
    }
}
