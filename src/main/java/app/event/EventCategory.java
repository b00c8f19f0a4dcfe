package app.event;

/**
 * An event category enumeration.
 */
public enum EventCategory {
    /**
     * An application event.
     */
    AppEvent("app_event"),

    /**
     * A advertisement event.
     */
    AdEvent("ad_event"),

    /**
     * An error event.
     */
    ErrorEvent("err_event"),

    /**
     * A game event.
     */
    GameEvent("game_event");

    private String value;

    EventCategory(String value) {
        this.value = value;
    }

    /**
     * Returns the wire string rather than the constant name, e.g. AdEvent gives "ad_event".
     */
    @Override
    public String toString() {
        return this.value;
    }
}
