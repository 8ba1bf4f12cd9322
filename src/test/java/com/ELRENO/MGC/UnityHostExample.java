// The start: plays Unity's part and no more. Its player activity sets UnityPlayer.currentActivity,
// then the game calls the plug-in and gets the JSON, printed here on its own line.
package com.ELRENO.MGC;

import android.app.Activity;
import android.provider.Settings;

import com.ELRENO.MGC.utils.HardwareIdProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        String androidId = System.getProperty("android.id");
        if (androidId != null) {
            Settings.Secure.putString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        }
        System.out.println(HardwareIdProvider.getHardwareInfoJson());
    }
}
