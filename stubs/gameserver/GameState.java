// The in-memory state of the game SDK's stand-in server (see GameServer.java): users, game data,
// invites, WeChat profiles, red envelopes, coin records, withdrawals, ranking scores, shop orders,
// reported events and the heartbeat's version update. One instance per started server; tests reach it
// with GameServer.state(server) and call the public methods below (all synchronized with the server).
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the server's records in plain maps and lists keyed by user id. login maps each deviceId or
 * token to an id: it reuses the account already bound to that identity, or creates a new one
 * numbered upward from 1000, so the first two new identities get 1000 and 1001. A single counter,
 * nextId, numbers envelopes, rewards and coin records alike, so a reward given after two coin
 * records gets id 3. The public test methods lock the instance and hand back copies of the event
 * and id lists. setUnreachable takes no lock and relies on the volatile flag instead. The
 * package-private helpers such as login and coinRecord take no lock of their own.
 */
public final class GameState {
    final JsonObject seed;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> userByIdentity = new HashMap<>();   // deviceId or token -> userId
    int nextUserId = 1000;
    long nextId = 1;                                                // envelopes, rewards, coin records, withdrawals
    long nextOrder = 70001;                                         // shop orders
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Map<Integer, Score>> boards = new HashMap<>(); // "rankKey|rankType" -> userId -> best score
    final List<Event> events = new ArrayList<>();
    final Map<String, Long> firstSeen = new HashMap<>();            // heartbeat device -> first heartbeat (ms)
    Map<String, Object> versionUpdate;
    volatile boolean unreachable;

    GameState(JsonObject seed) {
        this.seed = seed;
    }

    /** One account, created by the first login of a deviceId (or token). */
    public static final class User {
        final int id;
        final long registerTime = System.currentTimeMillis();
        int balance;
        long totalAmount;        // everything credited by red envelopes
        long totalNum;           // red envelopes claimed
        JsonObject gameData = new JsonObject();
        Integer parentId;
        String nickName;
        String headUrl = "";
        int sex;
        boolean wx;
        final Map<String, Envelope> pending = new HashMap<>();   // scene -> claimed, not yet opened
        Envelope lastOpened;
        Reward unclaimed;
        final List<Withdrawal> withdrawals = new ArrayList<>();
        final List<CoinRecord> coinRecords = new ArrayList<>();

        User(int id) {
            this.id = id;
            this.nickName = "玩家" + id;
        }

        public int getUserId() { return id; }
        public int getBalance() { return balance; }
        public Integer getParentId() { return parentId; }
        public String getNickName() { return nickName; }
        public boolean isWxLogined() { return wx; }
        public int getWithdrawalCount() { return withdrawals.size(); }
        @SuppressWarnings("unchecked")
        public Map<String, Object> getGameData() { return new Gson().fromJson(gameData, Map.class); }
    }

    static final class Envelope {
        long id;
        String scene;
        int amount, level;
        Integer group;
        String remark;
        boolean multiplied;
    }

    static final class Reward {
        long id;
        int amount;
        String desc;
        long endTimestamp;
    }

    static final class Withdrawal {
        String orderId, description;
        int amount, status;
        long time;
    }

    static final class CoinRecord {
        long id;
        int amount;
        String kind, description;
        long time;
    }

    static final class Score {
        int score;
        long time;
    }

    static final class Order {
        String id, kind;        // kind "wx" (POST /b/wx) or "h5" (POST /b)
        JsonObject product;
        Integer userId;
        boolean paid;
    }

    /** One reported event entry (POST /v1/report). */
    public static final class Event {
        /** The entry's "et". */
        public final String name;
        /** The entry's "ev" (empty when the entry has none); numbers are Doubles. */
        public final Map<String, Object> params;
        /** The report's query parameters bucket, category and debug. */
        public final String bucket, category, debug;
        /** The report's app key ("ak") and the whole entry. */
        public final String ak;
        public final Map<String, Object> entry;

        Event(String name, Map<String, Object> params, String bucket, String category, String debug,
              String ak, Map<String, Object> entry) {
            this.name = name;
            this.params = params;
            this.bucket = bucket;
            this.category = category;
            this.debug = debug;
            this.ak = ak;
            this.entry = entry;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    User login(String identity) {
        Integer id = userByIdentity.get(identity);
        if (id != null) return users.get(id);
        User u = new User(nextUserId++);
        users.put(u.id, u);
        userByIdentity.put(identity, u.id);
        return u;
    }

    void coinRecord(User u, int amount, String kind, String description) {
        CoinRecord c = new CoinRecord();
        c.id = nextId++;
        c.amount = amount;
        c.kind = kind;
        c.description = description;
        c.time = System.currentTimeMillis();
        u.coinRecords.add(c);
    }

    JsonElement seedPart(String name) {
        return seed.get(name);
    }

    // ---- for tests ----

    /** Marks the shop order [recordId] (a /b/wx recordId or a /b mhtOrderNo) paid; false if unknown. */
    public synchronized boolean markPaid(String recordId) {
        Order o = orders.get(recordId);
        if (o == null) return false;
        o.paid = true;
        return true;
    }

    /** While true every request is dropped unanswered, as when the server can't be reached (false, the default). */
    public void setUnreachable(boolean unreachable) {
        this.unreachable = unreachable;
    }

    /** The heartbeat's version_update from now on (null: none, the default). */
    public synchronized void setVersionUpdate(Map<String, Object> versionUpdate) {
        this.versionUpdate = versionUpdate == null ? null : new LinkedHashMap<>(versionUpdate);
    }

    /** version_update {url, must, target_version, title, message}; point url at /download/<name>.apk. */
    public void setVersionUpdate(String url, boolean must, String targetVersion, String title, String message) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("url", url);
        v.put("must", must);
        v.put("target_version", targetVersion);
        v.put("title", title);
        v.put("message", message);
        setVersionUpdate(v);
    }

    /** Every event entry reported so far, in order. */
    public synchronized List<Event> events() {
        return new ArrayList<>(events);
    }

    /** The reported entries named [name]. */
    public synchronized List<Event> events(String name) {
        List<Event> list = new ArrayList<>();
        for (Event e : events) if (name.equals(e.name)) list.add(e);
        return list;
    }

    public synchronized void clearEvents() {
        events.clear();
    }

    /** The user [userId], or null. */
    public synchronized User user(int userId) {
        return users.get(userId);
    }

    /** The user id that logins with this deviceId (or token) get, or null if none logged in yet. */
    public synchronized Integer userIdOf(String deviceIdOrToken) {
        return userByIdentity.get(deviceIdOrToken);
    }

    public synchronized List<Integer> userIds() {
        return Collections.unmodifiableList(new ArrayList<>(users.keySet()));
    }

    /**
     * Gives [userId] an unclaimed reward (login's unclaimedData; GET /coin/received?ucid=<rewardId>
     * credits it). Returns the rewardId.
     */
    public synchronized long setUnclaimedReward(int userId, int amount, String desc, long endTimestamp) {
        User u = users.get(userId);
        if (u == null) throw new IllegalArgumentException("no user " + userId);
        Reward r = new Reward();
        r.id = nextId++;
        r.amount = amount;
        r.desc = desc;
        r.endTimestamp = endTimestamp;
        u.unclaimed = r;
        return r.id;
    }
}
