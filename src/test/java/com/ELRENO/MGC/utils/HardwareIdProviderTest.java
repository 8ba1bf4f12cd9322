package com.ELRENO.MGC.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class HardwareIdProviderTest {
    private static final String[] PROPERTIES = {"deviceUniqueId", "vendor", "version", "securityLevel", "systemId"};

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        for (String name : PROPERTIES) System.clearProperty("widevine." + name);
        UnityPlayer.currentActivity = null;
    }

    private static JSONObject info() throws Exception {
        return new JSONObject(HardwareIdProvider.getHardwareInfoJson());
    }

    @Test
    public void reportsEveryKeyFromTheDevice() throws Exception {
        Settings.Secure.putString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        System.setProperty("widevine.deviceUniqueId", "\u0001\u00ab23456\u007f");
        System.setProperty("widevine.vendor", "Google");
        System.setProperty("widevine.version", "16.1.0");
        System.setProperty("widevine.securityLevel", "L1");
        System.setProperty("widevine.systemId", "4464");

        JSONObject json = info();
        assertEquals(9, json.length());
        assertEquals("01c2ab32333435367f", json.getString("widevineId"));
        assertEquals(json.getString("widevineId"), json.getString("widevineIdSecond"));
        assertEquals("4464", json.getString("systemId"));
        assertEquals("4464", json.getString("systemIdSecond"));
        assertEquals("Google", json.getString("widevineVendor"));
        assertEquals("16.1.0", json.getString("widevineVersion"));
        assertEquals("L1", json.getString("widevineLevel"));
        assertEquals("a1b2c3d4e5f60718", json.getString("androidId"));
        assertTrue(json.getString("fingerprint").matches("[0-9a-f]{64}"));
    }

    @Test
    public void deviceIdMustBe8To64BytesAndNotAllZero() throws Exception {
        String[] rejected = {"1234567", "x".repeat(65), "\0".repeat(8)};
        for (String id : rejected) {
            System.setProperty("widevine.deviceUniqueId", id);
            assertEquals(id, "none", info().getString("widevineId"));
        }
        System.setProperty("widevine.deviceUniqueId", "\0".repeat(7) + "\1");
        assertEquals("0000000000000001", info().getString("widevineId"));
        System.setProperty("widevine.deviceUniqueId", "f".repeat(64));
        assertEquals("66".repeat(64), info().getString("widevineId"));
    }

    @Test
    public void blankOrMissingPropertiesReadNoneOthersStayUntrimmed() throws Exception {
        System.setProperty("widevine.vendor", " Google ");
        System.setProperty("widevine.version", " \t ");
        System.setProperty("widevine.securityLevel", "");

        JSONObject json = info();
        assertEquals(" Google ", json.getString("widevineVendor"));
        assertEquals("none", json.getString("widevineVersion"));
        assertEquals("none", json.getString("widevineLevel"));
        assertEquals("none", json.getString("systemId"));
        assertEquals("none", json.getString("widevineId"));
    }

    @Test
    public void noCurrentActivityGivesAndroidIdNone() throws Exception {
        UnityPlayer.currentActivity = null;
        assertEquals("none", info().getString("androidId"));
    }

    @Test
    public void fingerprintFollowsBuildFields() throws Exception {
        String before = info().getString("fingerprint");
        ShadowBuild.setModel("Another model");
        String after = info().getString("fingerprint");
        assertTrue(after.matches("[0-9a-f]{64}"));
        assertNotEquals(before, after);
    }
}
