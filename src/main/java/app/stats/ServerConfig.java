/*
 * Holds process-wide server settings as mutable statics. It also rewrites URLs toward a server
 * named in a system property. resolveUrl reads the property on every call, so a later change to it
 * affects later calls.
 */
package app.stats;

import java.net.URI;

/**
 * Server selection of the SDK clients. The HTTP clients read environment once, in their static
 * initialisers, so it must be set before they load.
 */
public class ServerConfig {
    /**
     * System property that points every client at another server, e.g. http://127.0.0.1:8080.
     */
    private static final String SERVER_URL_PROPERTY = "gamesdk.server.url";

    public enum Environment {
        Dev,
        Production
    }

    /**
     * Production unless changed before the clients load.
     */
    public static Environment environment = Environment.Production;

    /**
     * Base of the event and heartbeat endpoints; the paths are appended by the callers.
     */
    public static String eventUrl = "https://events.example";

    /**
     * Applies the gamesdk.server.url setting: when it is set, the scheme, host and port of url
     * are replaced by those of the setting and the path, query and fragment of url are kept.
     * Without the setting url is returned unchanged. For example, with the setting
     * "http://127.0.0.1:8080", "https://api.example/v1/wl" becomes "http://127.0.0.1:8080/v1/wl".
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty(SERVER_URL_PROPERTY);
        // A blank or whitespace-only setting counts as unset.
        if (server == null || server.trim().isEmpty()) {
            return url;
        }
        // URI.create throws IllegalArgumentException for a malformed setting or url, and the
        // exception reaches the caller.
        URI serverUri = URI.create(server.trim());
        URI uri = URI.create(url);
        StringBuilder sb = new StringBuilder();
        // Only the scheme and authority of the setting are used. Any path in the setting is
        // dropped, and user info in the authority is kept.
        sb.append(serverUri.getScheme()).append("://").append(serverUri.getRawAuthority());
        // Raw parts are copied, so percent-escapes stay as they were. For example, a query a=%20
        // is not decoded.
        if (uri.getRawPath() != null) {
            sb.append(uri.getRawPath());
        }
        if (uri.getRawQuery() != null) {
            sb.append('?').append(uri.getRawQuery());
        }
        if (uri.getRawFragment() != null) {
            sb.append('#').append(uri.getRawFragment());
        }
        return sb.toString();
    }
}
