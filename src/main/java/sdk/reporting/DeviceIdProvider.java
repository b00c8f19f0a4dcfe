/*
 * Gives the SDK one device id per install of the app and keeps it. The first call reads the id
 * from the gamesdk.conf preferences, which SessionManager also writes, or else derives the id and
 * stores it there. Later calls return the cached field.
 */
package sdk.reporting;

import android.content.Context;
import android.content.SharedPreferences;

import app.stats.util.SystemInfoUtils;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * SDK device id ("yldid"). It is derived from the Android id, so it survives a reinstall, and is
 * random when the device gives no Android id. Once made it is kept in the SDK preferences.
 */
public class DeviceIdProvider {
    private static final String PREFS_NAME = "gamesdk.conf";
    private static final String KEY_DEVICE_ID = "device_id";

    private static final DeviceIdProvider instance = new DeviceIdProvider();

    private String deviceId;

    private DeviceIdProvider() {
    }

    public static DeviceIdProvider getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two first calls cannot both derive and store an id.
     */
    public synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            deviceId = prefs.getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                String androidId = SystemInfoUtils.getAndroidId(context);
                // nameUUIDFromBytes hashes the id's UTF-8 bytes into a name-based UUID, so the
                // same Android id always yields the same string; an empty id falls back to a
                // random UUID.
                deviceId = androidId.isEmpty()
                        ? UUID.randomUUID().toString()
                        : UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
                prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
            }
        }
        return deviceId;
    }
}
