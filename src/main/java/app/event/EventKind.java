package app.event;

/**
 * Event model type.
 */
public enum EventKind {
    /**
     * A heartbeat model.
     */
    HEARTBEAT("heartbeat"),

    /**
     * A common event model.
     */
    EVENT("event");

    private String value;

    EventKind(String value) {
        this.value = value;
    }

    /**
     * Checks the kind of event.
     *
     * @param type A type represents by string.
     * @return Returns true if the type is same otherwise not.
     */
    public boolean matches(String type) {
        // Null never matches. The input is lowercased first, so "HEARTBEAT" matches heartbeat,
        // using the default locale.
        if (type == null) {
            return false;
        }
        return type.toLowerCase().equals(value);
    }

    @Override
    public String toString() {
        return this.value;
    }
}
