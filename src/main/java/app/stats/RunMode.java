/*
 * Two run modes that choose how the event SDK behaves.
 */
package app.stats;

/**
 * Mode the event SDK runs in. Production turns third-party analytics logging off and encryption
 * on; Debug does the reverse.
 */
public enum RunMode {
    Debug,
    Production
}
