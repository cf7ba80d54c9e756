// Stand-in for Unity's player class, which the Unity engine brings at run time and no registry
// serves. It holds only the field this library reads; it builds with the library and tests but
// stays out of the library's jar.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    /**
     * Unity's player sets this itself; here only tests assign it.
     */
    public static Activity currentActivity;
}
