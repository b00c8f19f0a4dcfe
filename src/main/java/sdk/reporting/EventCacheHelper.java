/*
 * Creates the SQLite table that caches pending events. Each row holds a type, a priority that
 * defaults to 5, a timestamp, a last-time value that defaults to 0, an optional expiry and a
 * binary payload. Upgrades leave the schema as it is.
 */
package sdk.reporting;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventCacheHelper extends SQLiteOpenHelper {

    public EventCacheHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS event_cache (id INTEGER PRIMARY KEY AUTOINCREMENT, type VARCHAR(64) NOT NULL, priority SMALLINT NOT NULL DEFAULT 5, timestamp LONG NOT NULL, last_time LONG NOT NULL DEFAULT 0, expire_time LONG, payload BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
