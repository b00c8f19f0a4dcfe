/*
 * Builds a lifecycle report from the common BaseEvent fields plus one LifecycleEntry, which
 * becomes the only element of the data list. The entry records the lifecycle type string, its
 * creation time, a random event ID, the current session ID and an ev map holding duration, launch
 * count and the next shared sequence number. updateLastTime changes that same entry in place, so
 * the next serialization carries the new lt value.
 */
package app.event;

import android.content.Context;

import sdk.reporting.LocalConfigManager;
import sdk.reporting.SessionManager;
import game.sdk.core.util.DurationUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * An application lifecycle event logging set.
 */
public class AppLifecycleEvent extends BaseEvent<AppLifecycleEvent.LifecycleEntry> {
    /**
     * Kept so updateLastTime can reach the entry after it has been placed in the events list.
     */
    private LifecycleEntry entry;

    public AppLifecycleEvent(Context context, LifecycleType lifecycleType) {
        super(context);

        this.type = EventKind.EVENT.toString();
        entry = new LifecycleEntry(context, lifecycleType);
        List<LifecycleEntry> events = new ArrayList<>();
        events.add(entry);
        this.setEvents(events);
    }

    /**
     * Sets the last active timestamp of the entry.
     *
     * @param ts Application last active timestamp.
     */
    public void updateLastTime(long ts) {
        entry.setLastTime(ts);
    }

    /**
     * Lifecycle event entry.
     */
    public static class LifecycleEntry {
        @Expose
        @SerializedName("et")
        private String type;

        @Expose
        @SerializedName("ts")
        private long timestamp;

        @Expose
        @SerializedName("eid")
        private String eventId;

        @Expose
        @SerializedName("sid")
        private String sessionId;

        @Expose
        @SerializedName("ev")
        private Map params;

        @Expose
        @SerializedName("lt")
        private long lastTime;

        public LifecycleEntry(Context context, LifecycleType lifecycleType) {
            this.type = lifecycleType.toString();
            this.timestamp = System.currentTimeMillis();
            this.eventId = UUID.randomUUID().toString();
            this.sessionId = SessionManager.getInstance().getSessionId(context);
            this.params = buildParams(null);
        }

        /**
         * Copies ev when one is given, then adds or overwrites duration, launch_times and
         * event_sn; the constructor passes null, so the map starts empty.
         */
        private Map<String, Object> buildParams(Map ev) {
            Map<String, Object> params = ev == null ? new HashMap<String, Object>() : new HashMap<String, Object>(ev);
            params.put("duration", DurationUtils.getDuration());
            params.put("launch_times", LocalConfigManager.getInstance().getLaunchTimes());
            // Draws from the counter shared with every other event type, so the numbers seen
            // across lifecycle entries alone can have gaps, for example 3 then 5.
            params.put("event_sn", nextSequence());
            return params;
        }

        public void setLastTime(long ts) {
            this.lastTime = ts;
        }
    }

    /**
     * toString gives the wire string stored as the entry's et value; for example, Launch gives
     * "app_launch".
     */
    public enum LifecycleType {
        Activation("app_activation"),
        Launch("app_launch"),
        Foreground("app_foreground"),
        Background("app_background"),
        Terminate("app_terminate"),
        ResignActive("app_resign_active"),
        BecomeActive("app_become_active"),
        HeartbeatFail("app_heartbeat_fail"),
        HeartbeatFirst("app_heartbeat_first"),
        ScenePresent("app_scene_present");

        private String value;

        LifecycleType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
