// Stand-in for Unity's UnityPlayer, which the game brings: only the field the plug-in reads.
// Unity's player activity sets it before the game calls a plug-in. Not packaged in the jar.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
