// Stand-in for the Umeng game-analytics SDK (an outside analytics service, not on this build's
// registry). Instead of uploading, it keeps what it is told in memory: level starts, passes and
// fails and the player level, readable through getEvents().
package com.umeng.analytics.game;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class UMGameAgent {
    private static final int MAX_EVENTS = 500;
    private static final List<String> events = new ArrayList<>();
    private static volatile boolean initialized;
    private static volatile int playerLevel;

    private UMGameAgent() {
    }

    public static void init(Context context) {
        // The context is ignored here, unlike the real SDK, which needs it to start its game
        // statistics.
        initialized = true;
    }

    public static void startLevel(String level) {
        record("startLevel", level);
    }

    public static void finishLevel(String level) {
        record("finishLevel", level);
    }

    public static void failLevel(String level) {
        record("failLevel", level);
    }

    public static void setPlayerLevel(int level) {
        playerLevel = level;
        record("setPlayerLevel", String.valueOf(level));
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static int getPlayerLevel() {
        return playerLevel;
    }

    /** What was reported, oldest first, as "call:value", e.g. "startLevel:3" (the last 500). */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static void clearEvents() {
        synchronized (events) {
            events.clear();
        }
    }

    private static void record(String call, String value) {
        synchronized (events) {
            if (events.size() >= MAX_EVENTS) {
                events.remove(0);
            }
            events.add(call + ":" + value);
        }
    }
}
