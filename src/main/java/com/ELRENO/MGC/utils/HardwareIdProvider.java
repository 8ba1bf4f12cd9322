/*
 * Builds a JSON string of device identifiers for the Unity side. getHardwareInfoJson calls
 * fetchWidevine twice, and each call opens its own MediaDrm instance, falling back to an open
 * session when the unique-ID property fails the length and non-zero check. It then adds the
 * Android ID from the current Unity activity and a SHA-256 hex digest of concatenated Build
 * fields. Each lookup catches its own exceptions and substitutes "none" (or "err" when hashing
 * fails), so the caller still receives a JSON string.
 */
package com.ELRENO.MGC.utils;

import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONObject;

public class HardwareIdProvider {
    private static final String TAG = "MGC_HardwareID";
    /**
     * Scheme UUID passed to the MediaDrm constructor to select which DRM plugin is queried.
     */
    private static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    /**
     * Holds one reading of the DRM properties; every field starts as "none", so anything left
     * unset after a failure still serializes as that placeholder.
     */
    private static class WidevineData {
        String deviceId = "none";
        String systemId = "none";
        String vendor = "none";
        String version = "none";
        String securityLevel = "none";
    }

    public static String getHardwareInfoJson() {
        JSONObject json = new JSONObject();
        try {
            // Получаем Widevine данные
            WidevineData data1 = fetchWidevine();
            // A second, independent instance is read so both device IDs and system IDs can be
            // compared; only the first reading supplies vendor, version and level.
            WidevineData data2 = fetchWidevine();

            // Заполняем JSON
            json.put("widevineId", data1.deviceId);
            json.put("widevineIdSecond", data2.deviceId);
            json.put("systemId", data1.systemId);
            json.put("systemIdSecond", data2.systemId);
            json.put("widevineVendor", data1.vendor);
            json.put("widevineVersion", data1.version);
            json.put("widevineLevel", data1.securityLevel);
            json.put("androidId", getAndroidId());
            json.put("fingerprint", getDetailedFingerprint());

        } catch (Exception e) {
            Log.e(TAG, "JSON build error", e);
        }
        return json.toString();
    }

    private static WidevineData fetchWidevine() {
        WidevineData data = new WidevineData();
        MediaDrm drm = null;
        byte[] sessionId = null;

        try {
            drm = new MediaDrm(WIDEVINE_UUID);

            //1. Пытаемся получить ID БЕЗ сессии
            byte[] id = drm.getPropertyByteArray("deviceUniqueId");

            //2. Если не удалось , открываем сессию
            if (!isValidDeviceId(id)) {
                // The unique-ID property is read again while a session is open; the session id is
                // kept so the finally block can close it.
                sessionId = drm.openSession();
                id = drm.getPropertyByteArray("deviceUniqueId");
            }

            //3. Обрабатываем deviceUniqueId
            if (isValidDeviceId(id)) {
                data.deviceId = bytesToHex(id);
            } else {
                data.deviceId = "none";
            }

            //4. Собираем остальные данные
            data.vendor = safeGetProperty(drm, "vendor", "none");
            data.version = safeGetProperty(drm, "version", "none");
            data.securityLevel = safeGetProperty(drm, "securityLevel", "none");
            data.systemId = safeGetProperty(drm, "systemId", "none");

        } catch (Exception e) {
            // Fields set before the exception keep their values and the rest stay "none", so a
            // partial reading is still returned.
            Log.e(TAG, "Error " + e.getMessage());
        } finally {
            //5. Закрываем всё
            if (sessionId != null) {
                try {
                    // The session is closed before the MediaDrm instance itself is closed or
                    // released, because closing it needs the live instance.
                    drm.closeSession(sessionId);
                } catch (Exception ignored) {}
            }
            if (drm != null) {
                try {
                    // close() is used from API 28 onward and release() on older levels.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        drm.close();
                    } else {
                        drm.release(); // старый метод (устарел)
                    }
                } catch (Exception ignored) {}
            }
        }
        return data;
    }

    // Вспомогательный метод
    private static String safeGetProperty(MediaDrm drm, String property, String defaultValue) {
        try {
            String value = drm.getPropertyString(property);
            // Blank or whitespace-only strings count as missing, so callers get defaultValue
            // rather than an empty string.
            return (value != null && !value.trim().isEmpty()) ? value : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    // Метод проверки валидности deviceId
    private static boolean isValidDeviceId(byte[] id) {
        // Accepts 8 to 64 bytes inclusive; for example a 16-byte array of zeros is then rejected
        // by the loop below, while fifteen zeros followed by a 1 passes.
        if (id == null || id.length < 8 || id.length > 64) {
            return false;
        }
        // Проверяем, не все ли байты нулевые
        boolean allZeros = true;
        for (byte b : id) {
            if (b != 0) {
                allZeros = false;
                break;
            }
        }
        return !allZeros;
    }

    private static String getAndroidId() {
        try {
            // Needs UnityPlayer.currentActivity to be set; if reading it throws, the catch returns
            // "none".
            String id = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id != null ? id : "none";
        } catch (Exception e) { return "none"; }
    }

    private static String getDetailedFingerprint() {
        try {
            // A null radio version becomes an empty string so the concatenation below never
            // inserts the text "null" for it.
            String radioVersion = Build.getRadioVersion() != null ? Build.getRadioVersion() : "";
            // Fields are joined with no separator, so the resulting hash depends on the exact
            // order listed here.
            String rawFingerprint = Build.MANUFACTURER + Build.MODEL + Build.BOARD +
                    Build.HARDWARE + Build.PRODUCT + Build.DEVICE +
                    Build.BRAND + Build.DISPLAY + Build.FINGERPRINT +
                    radioVersion + Build.SERIAL + Build.TAGS;
            return sha256(rawFingerprint);
        } catch (Exception e) {
            return "none";
        }
    }

    private static String sha256(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(input.getBytes(StandardCharsets.UTF_8));
            return bytesToHex(hash);
        } catch (Exception e) {
            return "err";
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF maps the signed byte to 0–255, e.g. -1 becomes ff rather than
            // ffffffff; single-digit results get a leading zero so every byte is exactly two
            // characters.
            String h = Integer.toHexString(0xFF & b);
            if (h.length() == 1) hex.append('0');
            hex.append(h);
        }
        return hex.toString();
    }
}
