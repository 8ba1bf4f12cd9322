// Device stand-in: a Robolectric shadow of android.media.MediaDrm in place of a device's Widevine
// module. Each property answers with the JVM system property widevine.<name> (a byte array as that
// text's UTF-8 bytes), null when unset, as a device lacking it would. Not packaged in the jar.
package device;

import android.media.MediaDrm;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {
    @Implementation
    protected String getPropertyString(String propertyName) {
        return System.getProperty("widevine." + propertyName);
    }

    @Implementation
    protected byte[] getPropertyByteArray(String propertyName) {
        String value = getPropertyString(propertyName);
        return value != null ? value.getBytes(StandardCharsets.UTF_8) : null;
    }

    @Implementation
    protected byte[] openSession() {
        return new byte[] {1};
    }
}
