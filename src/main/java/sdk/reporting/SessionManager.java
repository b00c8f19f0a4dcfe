/*
 * Hands out the session id for events from one singleton. Each call loads the stored id and its
 * last-use time once, starts a new random id when the gap is too long, then stamps the current
 * time. Both values are written back to gamesdk.conf, the file DeviceIdProvider also uses.
 */
package sdk.reporting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Session id ("sid") of events. A session lasts while events keep coming: a gap of more than
 * SESSION_TIMEOUT_MILLIS since the last event starts a new session. The id and the time of its
 * last use are kept in the SDK preferences, so a quick restart of the app stays in the session.
 */
public class SessionManager {
    private static final long SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000L;
    private static final String PREFS_NAME = "gamesdk.conf";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_SESSION_LAST_USE = "session_last_use";

    private static final SessionManager instance = new SessionManager();

    private String sessionId;
    private long lastUse;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public synchronized String getSessionId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sessionId == null) {
            sessionId = prefs.getString(KEY_SESSION_ID, null);
            // A missing time reads as 0, so a stored id without one is replaced by the check
            // below.
            lastUse = prefs.getLong(KEY_SESSION_LAST_USE, 0);
        }
        long now = System.currentTimeMillis();
        // Example: a last use at 1,000,000 ms and a call at 2,900,000 ms give a 1,900,000 ms gap,
        // which is over the 1,800,000 ms limit, so a new id starts.
        if (sessionId == null || now - lastUse > SESSION_TIMEOUT_MILLIS) {
            sessionId = UUID.randomUUID().toString();
        }
        // Every call moves the last use forward, so the 30-minute window slides with each event.
        lastUse = now;
        prefs.edit().putString(KEY_SESSION_ID, sessionId).putLong(KEY_SESSION_LAST_USE, lastUse).apply();
        return sessionId;
    }
}
