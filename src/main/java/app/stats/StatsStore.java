/*
 * Keeps red-envelope play counters and evaluates rule expressions against them. Persistent
 * counters live as longs in SharedPreferences and change through increment and update. The three
 * session counters are plain fields of the single instance, so they start at 0 in every new
 * process. Every public method is synchronized on that instance, which keeps read-then-write
 * increments from interleaving. Daily counters are cleared lazily by rollDay, which runs before
 * each daily write and before evaluateExpression builds its snapshot.
 */
package app.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.milefen.gaming.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Play counters for red-envelope decisions, kept in the "gamesdk.stats" preferences. The
 * counters can be read by name in evaluateExpression:
 * <ul>
 * <li>shown_count, giveup_count: bonuses shown and given up, all time;</li>
 * <li>total_shown_count: the server's total of envelopes claimed;</li>
 * <li>today_count, today_giveup_count: envelopes opened and given up today;</li>
 * <li>place_total_count, place_today_count: envelopes opened in the evaluated scene, all time
 * and today;</li>
 * <li>serial_open, serial_giveup: envelopes opened, or given up, in a row;</li>
 * <li>session_trigger, session_open, session_giveup: claims, opens and give-ups since the last
 * level start, pass or fail (kept in memory only);</li>
 * <li>stage_no, stage_count, global_stage_count: the current level, how often it has been
 * started, and how many levels have been started in all.</li>
 * </ul>
 * "Today" is the local date; the daily counters restart on the first use of a new day.
 */
public class StatsStore {
    private static final String PREFS_NAME = "gamesdk.stats";
    private static final String KEY_DATE = "today";
    private static final String KEY_SHOWN = "shown_count";
    private static final String KEY_GIVEUP = "giveup_count";
    private static final String KEY_TOTAL_SHOWN = "total_shown_count";
    private static final String KEY_TODAY = "today_count";
    private static final String KEY_TODAY_GIVEUP = "today_giveup_count";
    private static final String KEY_PLACE_TOTAL = "place_total_count";
    private static final String KEY_PLACE_TODAY = "place_today_count";
    private static final String KEY_SERIAL_OPEN = "serial_open";
    private static final String KEY_SERIAL_GIVEUP = "serial_giveup";
    private static final String KEY_SESSION_TRIGGER = "session_trigger";
    private static final String KEY_SESSION_OPEN = "session_open";
    private static final String KEY_SESSION_GIVEUP = "session_giveup";
    private static final String KEY_STAGE_NO = "stage_no";
    private static final String KEY_STAGE_COUNT = "stage_count";
    private static final String KEY_GLOBAL_STAGE_COUNT = "global_stage_count";

    /**
     * One comparison: a counter name or an integer, an operator, a counter name or an integer.
     */
    private static final Pattern COMPARISON = Pattern.compile(
            "([A-Za-z_][A-Za-z0-9_]*|-?\\d+)\\s*(>=|<=|==|!=|>|<)\\s*([A-Za-z_][A-Za-z0-9_]*|-?\\d+)");

    private static final Logger logger = new Logger(StatsStore.class.getSimpleName());
    /**
     * Created on the first getInstance and shared after that, guarded by the class lock.
     */
    private static StatsStore instance;

    private final SharedPreferences prefs;
    private long sessionTrigger;
    private long sessionOpen;
    private long sessionGiveup;

    private StatsStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized StatsStore getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the singleton holds no short-lived Context. Later
            // calls ignore their context argument.
            instance = new StatsStore(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void incrementShownCount() {
        increment(KEY_SHOWN);
    }

    public synchronized void incrementGiveupCount() {
        increment(KEY_GIVEUP);
    }

    public synchronized void setTotalShownCount(long count) {
        // Overwrites rather than adds: the server's total replaces the local value.
        prefs.edit().putLong(KEY_TOTAL_SHOWN, count).apply();
    }

    public synchronized void incrementTodayCount() {
        // rollDay runs first, so a count of 5 from yesterday is cleared and the first increment
        // today gives 1.
        rollDay();
        increment(KEY_TODAY);
    }

    public synchronized void incrementTodayGiveupCount() {
        rollDay();
        increment(KEY_TODAY_GIVEUP);
    }

    public synchronized void incrementPlaceTotalCount(String scene) {
        // Stored per scene under place_total_count.<scene>. rollDay never clears it.
        increment(placeKey(KEY_PLACE_TOTAL, scene));
    }

    public synchronized void incrementPlaceTodayCount(String scene) {
        rollDay();
        increment(placeKey(KEY_PLACE_TODAY, scene));
    }

    /**
     * Counts envelopes opened in a row: reset starts over at 0, otherwise one more is counted.
     */
    public synchronized void updateSerialOpen(boolean reset) {
        update(KEY_SERIAL_OPEN, reset);
    }

    /**
     * Counts envelopes given up in a row: reset starts over at 0, otherwise one more is counted.
     */
    public synchronized void updateSerialGiveup(boolean reset) {
        update(KEY_SERIAL_GIVEUP, reset);
    }

    /**
     * Claims since the last level event: reset starts over at 0, otherwise one more is counted.
     */
    public synchronized void updateSessionTrigger(boolean reset) {
        // Lives in memory only, unlike the serial counters, so a process restart also brings it
        // back to 0.
        sessionTrigger = reset ? 0 : sessionTrigger + 1;
    }

    /**
     * Opens since the last level event: reset starts over at 0, otherwise one more is counted.
     */
    public synchronized void updateSessionOpen(boolean reset) {
        sessionOpen = reset ? 0 : sessionOpen + 1;
    }

    /**
     * Give-ups since the last level event: reset starts over at 0, otherwise one more is counted.
     */
    public synchronized void updateSessionGiveup(boolean reset) {
        sessionGiveup = reset ? 0 : sessionGiveup + 1;
    }

    /**
     * A different level number restarts the count of starts of the current level.
     */
    public synchronized void setStageNo(int stageNo) {
        SharedPreferences.Editor editor = prefs.edit();
        // Stage 4 is stored, so setStageNo(5) clears stage_count and stores 5. A second
        // setStageNo(5) keeps the count. A first call with 0 matches the default and clears
        // nothing.
        if (prefs.getLong(KEY_STAGE_NO, 0) != stageNo) {
            editor.putLong(KEY_STAGE_COUNT, 0);
        }
        // The cleared count and the new stage number go out in one edit.
        editor.putLong(KEY_STAGE_NO, stageNo).apply();
    }

    public synchronized void incrementStageCount() {
        increment(KEY_STAGE_COUNT);
    }

    public synchronized void incrementGlobalStageCount() {
        increment(KEY_GLOBAL_STAGE_COUNT);
    }

    /**
     * Evaluates comparisons of counters (see the class comment) such as
     * "session_trigger >= 3 && today_count < 10 || serial_giveup >= 2"; && binds tighter than ||.
     * The place counters are those of scene. A null or blank expression, an unknown counter name
     * or a malformed comparison gives defaultValue; otherwise the result is a Boolean.
     */
    public synchronized Object evaluateExpression(String scene, String expression, Object defaultValue) {
        // A blank expression returns defaultValue without reading counters or rolling the day.
        if (expression == null || expression.trim().isEmpty()) {
            return defaultValue;
        }
        // The snapshot is taken once, so every comparison in the expression sees the same values.
        Map<String, Long> counters = snapshot(scene);
        try {
            boolean result = false;
            // split takes a regex, so the pipes are escaped. For example, with session_trigger 3,
            // today_count 12 and serial_giveup 2, the first alternative is true && false, which is
            // false. The second is true, so the result is true.
            for (String alternative : expression.split("\\|\\|")) {
                boolean all = true;
                // Every comparison is checked, so an unknown name anywhere gives the default.
                for (String comparison : alternative.split("&&")) {
                    all &= compare(comparison.trim(), counters);
                }
                result |= all;
            }
            return result;
        } catch (IllegalArgumentException e) {
            logger.warnLog("Cannot evaluate \"" + expression + "\": " + e.getMessage());
            return defaultValue;
        }
    }

    private boolean compare(String comparison, Map<String, Long> counters) {
        Matcher m = COMPARISON.matcher(comparison);
        // An empty part fails here, such as the middle of "a > 1 && && b < 2", so the expression
        // gives the default.
        if (!m.matches()) {
            throw new IllegalArgumentException("malformed comparison \"" + comparison + "\"");
        }
        long left = valueOf(m.group(1), counters);
        long right = valueOf(m.group(3), counters);
        // group(2) can only be one of the six operators the pattern allows, so default handles
        // just <.
        switch (m.group(2)) {
            case ">=":
                return left >= right;
            case "<=":
                return left <= right;
            case "==":
                return left == right;
            case "!=":
                return left != right;
            case ">":
                return left > right;
            default:
                return left < right;
        }
    }

    private long valueOf(String operand, Map<String, Long> counters) {
        char first = operand.charAt(0);
        // The pattern lets an operand start with - or a digit only when it is an integer, so
        // parseLong sees only digits after an optional minus.
        if (first == '-' || Character.isDigit(first)) {
            return Long.parseLong(operand);
        }
        Long value = counters.get(operand);
        // A misspelt counter throws, and the whole expression falls back to defaultValue.
        if (value == null) {
            throw new IllegalArgumentException("unknown counter \"" + operand + "\"");
        }
        return value;
    }

    private Map<String, Long> snapshot(String scene) {
        rollDay();
        Map<String, Long> counters = new HashMap<>();
        // Missing preferences read as 0, so a counter that was never written compares as 0 rather
        // than as unknown.
        for (String key : new String[]{KEY_SHOWN, KEY_GIVEUP, KEY_TOTAL_SHOWN, KEY_TODAY, KEY_TODAY_GIVEUP,
                KEY_SERIAL_OPEN, KEY_SERIAL_GIVEUP, KEY_STAGE_NO, KEY_STAGE_COUNT, KEY_GLOBAL_STAGE_COUNT}) {
            counters.put(key, prefs.getLong(key, 0));
        }
        // The given scene's place counters appear under the plain names place_total_count and
        // place_today_count.
        counters.put(KEY_PLACE_TOTAL, prefs.getLong(placeKey(KEY_PLACE_TOTAL, scene), 0));
        counters.put(KEY_PLACE_TODAY, prefs.getLong(placeKey(KEY_PLACE_TODAY, scene), 0));
        counters.put(KEY_SESSION_TRIGGER, sessionTrigger);
        counters.put(KEY_SESSION_OPEN, sessionOpen);
        counters.put(KEY_SESSION_GIVEUP, sessionGiveup);
        return counters;
    }

    /**
     * On the first use of a new local day, the daily counters of every scene are cleared.
     */
    private void rollDay() {
        // Locale.US keeps ASCII digits, so the stored text compares equal across locale changes.
        // The date uses the default time zone.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Any difference counts as a new day, including the first run with no stored date and a
        // clock set backwards.
        if (today.equals(prefs.getString(KEY_DATE, null))) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Scans every key, because each scene has its own place_today_count.<scene> entry.
        // All-time, serial, stage and place_total keys are kept.
        for (String key : prefs.getAll().keySet()) {
            if (key.equals(KEY_TODAY) || key.equals(KEY_TODAY_GIVEUP) || key.startsWith(KEY_PLACE_TODAY + ".")) {
                editor.remove(key);
            }
        }
        // The removals and the new date go out in one apply, so the day is never marked done
        // without the clearing.
        editor.putString(KEY_DATE, today).apply();
    }

    private void update(String key, boolean reset) {
        if (reset) {
            // Writes an explicit 0 instead of removing the key. snapshot reads both as 0.
            prefs.edit().putLong(key, 0).apply();
        } else {
            increment(key);
        }
    }

    private void increment(String key) {
        // apply updates the in-memory preferences at once, so the next getLong already sees the
        // new value before the disk write finishes.
        prefs.edit().putLong(key, prefs.getLong(key, 0) + 1).apply();
    }

    private static String placeKey(String key, String scene) {
        // For example, scene "home" gives place_today_count.home, and a null scene gives
        // place_today_count.null.
        return key + "." + scene;
    }
}
