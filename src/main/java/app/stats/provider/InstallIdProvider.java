/*
 * Serves one install id per process: the first call reads it from private preferences, or makes
 * and saves a random UUID, and stores it in a static field that later calls return directly.
 */
package app.stats.provider;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Random id made on the first call after an install and kept in the SDK preferences, so it
 * changes only when the app is reinstalled or its data is cleared.
 */
public class InstallIdProvider {
    private static final String PREFS_NAME = "gamesdk.conf";
    private static final String KEY_INSTALL_ID = "install_id";

    private static String installId;

    public static synchronized String getInstallId(Context context) {
        if (installId == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            installId = prefs.getString(KEY_INSTALL_ID, null);
            if (installId == null) {
                installId = UUID.randomUUID().toString();
                // apply writes to disk in the background, while the cached field already holds the
                // id for this and later calls.
                prefs.edit().putString(KEY_INSTALL_ID, installId).apply();
            }
        }
        return installId;
    }
}
