/*
 * Heartbeat BaseEvent with the common fields; events is null, so "data" is omitted.
 */
package app.event;

import android.content.Context;

/**
 * A heartbeat event model.
 */
public class HeartbeatEvent extends BaseEvent {

    public HeartbeatEvent(Context context) {
        super(context);

        this.type = EventKind.HEARTBEAT.toString();
        this.events = null;
    }
}
