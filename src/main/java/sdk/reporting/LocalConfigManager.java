/*
 * Keeps SDK configuration, session values and small persisted counters in one shared instance,
 * backed by the "gamesdk.conf" SharedPreferences file. init must run before getInstance, which
 * otherwise throws. updateConfig takes heartbeat responses, applies the interval, debug flag, ad
 * network configs and event URL, stores the raw response under "resp_data", and notifies a
 * listener. The A/B test, cloud config and version update readers fall back to parsing that stored
 * JSON. Score and ranking helpers keep JSON maps in preferences, and the daily ones are tagged
 * with a "today" date and wiped when that date changes. Many getters cache a preference in a field
 * and reload it while the field is empty or zero.
 */
package sdk.reporting;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.toolbox.RedEnvelopeBuff;
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.achievement.AchievementModel;
import com.milefen.gaming.toolbox.mission.MissionConfig;
import com.milefen.gaming.toolbox.signin.SigninConfig;
import com.milefen.gaming.utils.Logger;

import app.stats.ServerConfig;
import app.sdk.core.ad.AdNetworkConfig;
import app.event.HeartbeatResponse;
import app.event.HeartbeatResponseData;
import app.reward.api.ChannelState;
import app.reward.api.MissionTask;
import app.reward.api.Task;
import app.sdk.core.util.ResponseUtils;
import app.sdk.core.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalConfigManager {
    private static Logger logger = new Logger(LocalConfigManager.class.getSimpleName());
    /**
     * Set once by init. Every static accessor and getInstance depend on it.
     */
    private static LocalConfigManager instance;
    private boolean enabled;
    private boolean debugMode = false;
    /**
     * Seconds, as shown by toString. Stays 60 until applyResponse copies the value from a
     * heartbeat response.
     */
    private int heartbeatInterval = 60;
    /**
     * Last successful heartbeat data. It stays null until updateConfig receives code 0 with
     * non-null data.
     */
    private HeartbeatResponseData heartbeatResponse = null;

    private SharedPreferences prefs = null;
    public Map<String, Boolean> featureToggles = new HashMap<>();
    public Map<String, ChannelState> channelStates = new HashMap<>();

    public long claimCacheSeconds = 0;

    private ConfigUpdateListener configListener = null;

    /**
     * Goes through getInstance, so it throws if init has not run. Each call replaces any earlier
     * listener.
     */
    public static void setConfigListener(ConfigUpdateListener configListener) {
        getInstance().configListener = configListener;
    }

    public interface ConfigUpdateListener {
        void onLocalConfigUpdated();
    }

    /**
     * The context is not kept here. init opens the preferences right after construction.
     */
    private LocalConfigManager(Context context) {
    }

    public static void init(Context context) {
        // A second init call returns at once, so the instance keeps its first context and
        // preferences.
        if (null != instance) {
            return;
        }
        instance = new LocalConfigManager(context);
        instance.prefs = context.getSharedPreferences("gamesdk.conf", Context.MODE_PRIVATE);
        if (null != instance.heartbeatResponse) {
            instance.applyResponse(instance.heartbeatResponse);
        }
        // update the stored service version once it changed
        if (90 != instance.getServiceVersion()) {
            logger.infoLog(String.format("SDK version changed from %d to %d",
                    instance.getServiceVersion(), 90));
            instance.setServiceVersion(90);
        }
        logPersistedConfig();
    }

    /**
     * The event URL is persisted only when the endpoints map has a non-null "event" entry. The
     * interval and debug flag are always overwritten. The ad network map is rebuilt from scratch,
     * and the first config for each network id wins. For example, ids 3, 5, 3 yield two entries:
     * the first id-3 config is kept and the second is logged and dropped.
     */
    private void applyResponse(HeartbeatResponseData responseData) {
        if (null != responseData.getEndpoints()
                && responseData.getEndpoints() instanceof Map
                && null != responseData.getEndpoints().get("event")) {
            String eventUrl = responseData.getEndpoints().get("event");
            prefs.edit().putString("event", eventUrl).apply();
        }
        this.heartbeatInterval = responseData.getHeartbeatInterval();
        this.debugMode = responseData.isDebugMode();
        adNetworkConfigs = new HashMap<>();
        if (null != responseData.getAdNetworks()) {
            for (AdNetworkConfig networkConfig : responseData.getAdNetworks()) {
                if (adNetworkConfigs.keySet().contains(networkConfig.getNetworkId())) {
                    logger.warnLog("duplicate ad network config: " + networkConfig);
                } else {
                    adNetworkConfigs.put(networkConfig.getNetworkId(), networkConfig);
                }
            }
        }
    }

    // applies and persists a successful heartbeat response, then notifies the listener
    public void updateConfig(HeartbeatResponse response) {
        // Runs before the lock and before the success check, so it sees every response passed in.
        ResponseUtils.process(response);
        synchronized (this) {
            // Only code 0 with non-null data changes anything. Any other response leaves the
            // previous config, stored JSON and listener untouched.
            if (response != null && response.getCode() == 0) {
                HeartbeatResponseData responseData = response.getData();
                heartbeatResponse = responseData;
                if (responseData != null) {
                    // A zero or negative activation time leaves the previously stored one in
                    // place.
                    if (responseData.getActTime() > 0L) {
                        getInstance().setActTime(heartbeatResponse.getActTime());
                    }
                    applyResponse(heartbeatResponse);
                    // Persisting the raw JSON lets getAbTest, getCloudConfig and getVersionUpdate
                    // answer after a restart, while heartbeatResponse is still null.
                    prefs.edit().putString("resp_data", heartbeatResponse.getRawData()).apply();
                    logger.debugLog("Conf updated: " + prefs.getAll());
                    logPersistedConfig();
                    // The listener is called on the calling thread while this instance's lock is
                    // held.
                    ConfigUpdateListener listener = this.configListener;
                    if (listener != null) {
                        listener.onLocalConfigUpdated();
                    }
                }
            }
        }
    }


    /**
     * Looks in three places in order: the in-memory response, then the "ab_test" object in the
     * stored JSON if it is a JSON object, then a new empty map. Gson turns nested JSON objects
     * into maps, so the cast holds for object values.
     */
    public static Map<String, Object> getAbTest() {
        if ((getInstance().heartbeatResponse != null) && (getInstance().heartbeatResponse.getAbTest() != null)) {
            return getInstance().heartbeatResponse.getAbTest();
        } else {
            SharedPreferences prefs = getInstance().prefs;
            String json = prefs.getString("resp_data", null);
            if (json != null) {
                Gson gson = new Gson();
                Map<String, Object> mappedData = gson.fromJson(json, Map.class);
                if (mappedData.containsKey("ab_test") && (mappedData.get("ab_test") instanceof Map)) {
                    return (Map<String, Object>) mappedData.get("ab_test");
                }
            }
        }
        return new HashMap<>();
    }

    /**
     * Same three-step lookup as getAbTest, using the "cloud_config" key.
     */
    public static Map<String, Object> getCloudConfig() {
        if ((getInstance().heartbeatResponse != null) && (getInstance().heartbeatResponse.getCloudConfig() != null)) {
            return getInstance().heartbeatResponse.getCloudConfig();
        } else {
            SharedPreferences prefs = getInstance().prefs;
            String json = prefs.getString("resp_data", null);
            if (json != null) {
                Gson gson = new Gson();
                Map<String, Object> mappedData = gson.fromJson(json, Map.class);
                if (mappedData.containsKey("cloud_config") && (mappedData.get("cloud_config") instanceof Map)) {
                    return (Map<String, Object>) mappedData.get("cloud_config");
                }
            }
        }
        return new HashMap<>();
    }

    /**
     * Reads only the stored JSON, not the in-memory response. Returns null, not an empty map, when
     * nothing is stored or "version_update" is not an object.
     */
    public Map<String, Object> getVersionUpdate() {
        SharedPreferences prefs = getInstance().prefs;
        Map<String, Object> versionUpdate = null;
        String json = prefs.getString("resp_data", null);
        if (json != null) {
            Gson gson = new Gson();
            Map<String, Object> mappedData = gson.fromJson(json, Map.class);
            if (mappedData.containsKey("version_update") && (mappedData.get("version_update") instanceof Map)) {
                versionUpdate = (Map<String, Object>) mappedData.get("version_update");
            }
        }
        return versionUpdate;
    }

    /**
     * Both branches throw. The message depends only on whether GameSDK reports itself initialized.
     */
    public static LocalConfigManager getInstance() {
        if (instance == null) {
            if (GameSDK.isInitialized()) {
                throw new IllegalStateException("LocalConfigManager has not been initialized, please call init() first.");
            } else {
                throw new IllegalStateException(String.format("%s has not been successfully initialized", "Galnovio SDK"));
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    /**
     * Reads the static instance, so it must run after init has assigned the preferences. It prints
     * every stored key only when the logger is loggable.
     */
    private static void logPersistedConfig() {
        if (logger.isLoggable()) {
            logger.infoLog("================Local persistent config================");
            for (Map.Entry<String, ?> entry : instance.prefs.getAll().entrySet()) {
                logger.infoLog(String.format("%s: %s", entry.getKey(), entry.getValue()));
            }
            logger.infoLog("========================================================");
        }
    }

    //读取每个游戏的历史排名
    public int getHistoryRank(String key) {
        final String SCORE_ID = "history_ranking";
        String json = prefs.getString(SCORE_ID, "{}");
        Gson gson = new Gson();
        Map<String, String> scoreMap = gson.fromJson(json, Map.class);
        if (scoreMap.containsKey(key)) {
            return Integer.parseInt(scoreMap.get(key));
        } else {
            return -1;
        }
    }

    /**
     * A read-modify-write under the lock that overwrites the key whether the new ranking is better
     * or worse. For example, ranking 3 for "g1" leaves {"g1":"3"} alongside the other keys.
     */
    public void saveHistoryRanking(int ranking, String key) {
        synchronized (this) {
            final String SCORE_ID = "history_ranking";
            String json = prefs.getString(SCORE_ID, "{}");
            Gson gson = new Gson();
            Map<String, String> scoreMap = gson.fromJson(json, Map.class);
            scoreMap.put(key, "" + ranking);
            json = gson.toJson(scoreMap);
            prefs.edit().putString(SCORE_ID, json).apply();
        }
    }

    //游戏当天排行
    public int getTodayRanking(String key) {
        final String SCORE_ID = "today_ranking";
        String json = prefs.getString(SCORE_ID, "{}");
        Gson gson = new Gson();
        Map<String, String> scoreMap = gson.fromJson(json, Map.class);
        String curDate = scoreMap.get("today");
        if (curDate == null || !getTodayDate().equals(curDate)) {
            scoreMap.clear();
            scoreMap.put("today", getTodayDate());
            json = gson.toJson(scoreMap);
            prefs.edit().putString(SCORE_ID, json).apply();
        }
        if (scoreMap.containsKey(key)) {
            return Integer.parseInt(scoreMap.get(key));
        } else {
            return -1;
        }
    }

    /**
     * Applies the same day reset as getTodayRanking before putting the ranking, so the key is
     * saved in today's map only.
     */
    public void saveTodayRanking(int ranking, String key) {
        synchronized (this) {
            final String SCORE_ID = "today_ranking";
            String json = prefs.getString(SCORE_ID, "{}");
            Gson gson = new Gson();
            Map<String, String> scoreMap = gson.fromJson(json, Map.class);
            String today = scoreMap.get("today");
            if (today == null || !getTodayDate().equals(today)) {
                scoreMap.clear();
                scoreMap.put("today", getTodayDate());
            }
            scoreMap.put(key, "" + ranking);
            json = gson.toJson(scoreMap);
            prefs.edit().putString(SCORE_ID, json).apply();
        }
    }

    /**
     * An empty preference is initialized to "{}" and gives 0. A missing key also gives 0, unlike
     * the ranking getters, which use -1.
     */
    public int getHistoryScore(String key) {
        final String SCORE_ID = "history_score";
        String json = prefs.getString(SCORE_ID, "");
        if (json.length() > 0) {
            Gson gson = new Gson();
            Map<String, String> scoreMap = gson.fromJson(json, Map.class);
            if (scoreMap.containsKey(key)) {
                return Integer.parseInt(scoreMap.get(key));
            } else {
                return 0;
            }
        } else {
            Map scoreMap = new HashMap<String, String>();
            Gson gson = new Gson();
            json = gson.toJson(scoreMap);
            prefs.edit().putString(SCORE_ID, json).apply();
        }
        return 0;
    }

    /**
     * Keeps only the highest score per key: with 120 stored, 100 is ignored and 150 replaces it.
     * getHistoryScore runs first, so the preference holds a JSON map before it is parsed here.
     */
    public void updateHistoryScore(int score, String key) {
        synchronized (this) {
            if (score <= getHistoryScore(key)) {
                return;
            }
            final String SCORE_ID = "history_score";
            String json = prefs.getString(SCORE_ID, "");
            Gson gson = new Gson();
            Map<String, String> scoreMap = gson.fromJson(json, Map.class);
            scoreMap.put(key, "" + score);
            json = gson.toJson(scoreMap);
            prefs.edit().putString(SCORE_ID, json).apply();
        }
    }

    /**
     * When the stored date is not today, the map is cleared, restamped with today and saved. An
     * empty preference is created with today's date. Both paths return 0.
     */
    public int getTodayScore(String key) {
        final String SCORE_ID = "today_score";
        String json = prefs.getString(SCORE_ID, "");
        String curDate = getTodayDate();
        if (json.length() > 0) {
            Gson gson = new Gson();
            Map<String, String> scoreMap = gson.fromJson(json, Map.class);
            String date = scoreMap.get("today");
            if (date.equals(curDate)) {
                if (scoreMap.containsKey(key)) {
                    return Integer.parseInt(scoreMap.get(key));
                } else {
                    return 0;
                }
            } else {
                scoreMap.clear();
                scoreMap.put("today", curDate);
                json = gson.toJson(scoreMap);
                prefs.edit().putString(SCORE_ID, json).apply();
            }
        } else {
            Map scoreMap = new HashMap<String, String>();
            scoreMap.put("today", curDate);
            Gson gson = new Gson();
            json = gson.toJson(scoreMap);
            prefs.edit().putString(SCORE_ID, json).apply();
        }
        return 0;
    }

    /**
     * The same max rule applies, per day. Calling getTodayScore first clears a stale day, so the
     * comparison and the put both work on today's map.
     */
    public void updateTodayScore(int score, String key) {
        synchronized (this) {
            if (score <= getTodayScore(key)) {
                return;
            }
            final String SCORE_ID = "today_score";
            String json = prefs.getString(SCORE_ID, "");
            Gson gson = new Gson();
            Map<String, String> scoreMap = gson.fromJson(json, Map.class);
            scoreMap.put(key, "" + score);
            json = gson.toJson(scoreMap);
            prefs.edit().putString(SCORE_ID, json).apply();
        }
    }

    // 用于log日期key
    public String getTodayDate() {
        Date todayDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(todayDate);
    }

    public void setActivation(boolean b) {
        prefs.edit().putBoolean("is_activation", b).apply();
    }

    public boolean isActivation() {
        return prefs.getBoolean("is_activation", false);
    }

    public void setStatus(Integer value) {
        this.status = value;
    }


    private Map<Integer, AdNetworkConfig> adNetworkConfigs;

    @Override
    public String toString() {
        return "\nLocalConfigManager{" +
                " \n\tisDebugMode: " + isDebugMode() +
                "\n\theartbeatInterval(sec.): " + getHeartbeatInterval() +
                "\n\theartbeatResponseData: " + heartbeatResponse +
                '\n' +
                '}';
    }

    /**
     * 激励广告播放次数
     */
    private int rewardAdTimes;

    /**
     * Reads the stored count, adds one and writes it back. The field only mirrors the last value
     * written.
     */
    public void increaseRewardAdTimes() {
        rewardAdTimes = getRewardAdTimes();
        prefs.edit().putInt("reward_ad_times", ++rewardAdTimes).apply();
    }

    public int getRewardAdTimes() {
        return prefs.getInt("reward_ad_times", 0);
    }

    /**
     * 激励视频播放次数
     */
    private int rewardedAdTimes;

    /**
     * Same increment pattern, under "rewarded_ad_times".
     */
    public void increaseRewardedAdTimes() {
        rewardedAdTimes = getRewardedAdTimes();
        prefs.edit().putInt("rewarded_ad_times", ++rewardedAdTimes).apply();
    }

    public int getRewardedAdTimes() {
        return prefs.getInt("rewarded_ad_times", 0);
    }

    /**
     * 插屏广告播放次数
     */
    private int interAdTimes;

    /**
     * Same increment pattern, under "inter_ad_times".
     */
    public void increaseInterAdTimes() {
        interAdTimes = getInterAdTimes();
        prefs.edit().putInt("inter_ad_times", ++interAdTimes).apply();
    }

    public int getInterAdTimes() {
        return prefs.getInt("inter_ad_times", 0);
    }

    /**
     * Write-once: the channel is stored only while none is saved, and later values are ignored.
     * The field is not set here; getInstallChannel loads it from preferences while it is empty.
     */
    public void setInstallChannel(String installChannel) {
        if (StringUtils.isEmpty(this.getInstallChannel())) {
            prefs.edit().putString("install_channel", installChannel).apply();
        }
    }

    /**
     * Caches the stored channel. Returns an empty string when none was ever saved.
     */
    public String getInstallChannel() {
        if (StringUtils.isEmpty(installChannel)) {
            installChannel = prefs.getString("install_channel", "");
        }
        return installChannel;
    }

    public void setShouldCloseSplash(boolean b) {
        prefs.edit().putBoolean("should_close_splash", b).apply();
    }

    public boolean shouldCloseSplash() {
        return prefs.getBoolean("should_close_splash", false);
    }

    /**
     * Keeps the list in memory and stores it as a JSON array under "user_guide_step".
     */
    public void setUserGuideSteps(List list) {
        this.userGuideSteps = list;
        Gson gson = new Gson();
        String json = gson.toJson(list, List.class);
        prefs.edit().putString("user_guide_step", json).apply();
    }

    /**
     * Reparses on every call. With nothing stored, the "[]" default yields an empty list.
     */
    public List getUserGuideSteps() {
        String json = prefs.getString("user_guide_step", "[]");
        Gson gson = new Gson();
        userGuideSteps = gson.fromJson(json, List.class);
        return userGuideSteps;
    }

    private Integer status;
    private Long actTime;
    private String sessionKey;
    private Integer reUserId;
    private List userGuideSteps;
    private String installChannel;
    private long launchTimes;
    private long parentUserId;
    private long startTime;
    private String sdkVersionTag;
    private String installVersion;
    private long sessionStartMillis;
    private String payMessage;
    private String userLoginDate;
    private String parentUserInfo;
    private SigninConfig signinConfig;
    private List<Task> tasks;
    private List<RedEnvelopeBuff> redEnvelopeBuffs;
    private RedEnvelopeConfig redEnvelopeConfig;
    private List<AchievementModel> achievements;
    public Map<String, RedEnvelopeTools> redEnvelopeTools = new HashMap<>();
    private Integer levelCap;
    public int levelId;
    public Map<String, String> extras;
    private int intervalCounter;
    private long installTime;

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setRedEnvelopeConfig(RedEnvelopeConfig redEnvelopeConfig) {
        this.redEnvelopeConfig = redEnvelopeConfig;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public void setIntervalCounter(int intervalCounter) {
        this.intervalCounter = intervalCounter;
    }

    public int getIntervalCounter() {
        return this.intervalCounter;
    }

    /**
     * Stores the task only when the saved date is missing or not today and the task is non-null.
     * The first task of a day wins, and later calls that day are ignored. The task is kept as a
     * JSON string nested inside the dated map.
     */
    public void setMissionTask(MissionTask missionTask) {
        String json = prefs.getString("mission_task", "{}");
        Gson gson = new Gson();
        Map<String, String> taskMap = gson.fromJson(json, Map.class);
        String curDate = taskMap.get("today");
        if ((curDate == null || !getTodayDate().equals(curDate)) && missionTask != null) {
            taskMap.clear();
            taskMap.put("today", getTodayDate());
            taskMap.put("mission_task", gson.toJson(missionTask, MissionTask.class));
            String task = gson.toJson(taskMap, Map.class);
            prefs.edit().putString("mission_task", task).apply();
        }
    }

    /**
     * Decrements only the first mission whose key matches. The task is then re-saved with today's
     * date even when no key matched.
     */
    public void reduceMissionCount(String key) {
        MissionTask missionTask = getMissionTask();
        if (missionTask == null) {
            return;
        }
        List<MissionConfig> missionConfigs = missionTask.getMissionList();
        for (int i = 0; i < missionConfigs.size(); i++) {
            MissionConfig config = missionConfigs.get(i);
            if (config.getMissionKey().equals(key)) {
                config.reduceCount();
                break;
            }
        }
        String json = prefs.getString("mission_task", "{}");
        Gson gson = new Gson();
        Map<String, String> taskMap = gson.fromJson(json, Map.class);
        if (missionTask != null) {
            taskMap.clear();
            taskMap.put("today", getTodayDate());
            taskMap.put("mission_task", gson.toJson(missionTask, MissionTask.class));
            String task = gson.toJson(taskMap, Map.class);
            prefs.edit().putString("mission_task", task).apply();
        }
    }


    /**
     * Returns the stored task without checking its date, or null when none was stored.
     */
    public MissionTask getMissionTask() {
        Gson gson = new Gson();
        String json = prefs.getString("mission_task", "{}");
        Map<String, String> taskMap = gson.fromJson(json, Map.class);
        if (taskMap.containsKey("mission_task")) {
            String task = taskMap.get("mission_task");
            return gson.fromJson(task, MissionTask.class);
        } else {
            return null;
        }
    }


    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    /**
     * Returns a new empty list while no tasks are set. That list is not kept, so adding to it
     * changes nothing.
     */
    public List<Task> getTasks() {
        if (this.tasks == null) {
            return new ArrayList<>();
        } else {
            return this.tasks;
        }
    }

    public void setMhtOrderNo(String mhtOrderNo) {
        synchronized (this) {
            prefs.edit().putString("mhtOrderNo", mhtOrderNo).apply();
        }
    }

    public void setRedEnvelopeBuffs(List<RedEnvelopeBuff> buffs) {
        this.redEnvelopeBuffs = buffs;
    }

    public List<RedEnvelopeBuff> getRedEnvelopeBuffs() {
        return redEnvelopeBuffs;
    }

    public RedEnvelopeConfig getRedEnvelopeConfig() {
        return redEnvelopeConfig;
    }

    public String getMhtOrderNo() {
        return prefs.getString("mhtOrderNo", "");
    }

    /**
     * Writes both the field and the preference under the lock.
     */
    public void setReUserId(Integer reUserId) {
        synchronized (this) {
            this.reUserId = reUserId;
            prefs.edit().putInt("re_user_id", reUserId).apply();
        }
    }

    /**
     * Reloads from preferences while the field is null or 0. Returns 0 when nothing was stored.
     */
    public Integer getReUserId() {
        if (reUserId == null || reUserId == 0) {
            reUserId = prefs.getInt("re_user_id", 0);
        }

        return reUserId;
    }


    /**
     * Caches the stored install version and returns an empty string when none exists.
     */
    public String getInstallVersion() {
        if (StringUtils.isEmpty(installVersion)) {
            installVersion = prefs.getString("install_version", "");
        }
        return installVersion;
    }

    /**
     * Write-once, like the install channel: only the first non-empty stored version is kept.
     */
    public void setInstallVersion(String installVersion) {
        if (StringUtils.isEmpty(getInstallVersion())) {
            prefs.edit().putString("install_version", installVersion).apply();
        }
    }

    public String getSdkVersionTag() {
        return sdkVersionTag;
    }


    /**
     * Always reads the stored count and refreshes the field to match.
     */
    public long getLaunchTimes() {
        launchTimes = prefs.getLong("launch_times", 0);
        return launchTimes;
    }

    /**
     * Starting from nothing stored, the first call reads 0 and writes 1.
     */
    public void increaseLaunchTimes() {
        long times = getLaunchTimes() + 1;
        prefs.edit().putLong("launch_times", times).apply();
        launchTimes = times;
    }

    /**
     * Caches the stored install time. It stays 0 until one is saved.
     */
    public long getInstallTime() {
        if (installTime == 0) {
            installTime = prefs.getLong("install_time", 0);
        }
        return installTime;
    }

    /**
     * Write-once: after a non-zero time is stored, later calls are ignored.
     */
    public void setInstallTime(long installTime) {
        if (getInstallTime() == 0) {
            prefs.edit().putLong("install_time", installTime).apply();
        }
    }


    public long getParentUserId() {
        if (parentUserId == 0) {
            parentUserId = prefs.getLong("parent_user_id", 0);
        }
        return parentUserId;
    }

    /**
     * Unlike install time, this always overwrites both the preference and the field.
     */
    public void setParentUserId(long parentUserId) {
        prefs.edit().putLong("parent_user_id", parentUserId).apply();
        this.parentUserId = parentUserId;
    }

    public void setSigninConfig(SigninConfig data) {
        this.signinConfig = data;
    }

    /**
     * Returns a fresh default config while none is set. That default is not kept.
     */
    public SigninConfig getSigninConfig() {
        if (signinConfig == null) {
            return new SigninConfig();
        } else {
            return this.signinConfig;
        }
    }

    /**
     * Accepts only ArrayList instances. Any other List is ignored, and the previous achievements
     * stay in place.
     */
    public void setAchievements(List<AchievementModel> achievement) {
        if (achievement instanceof ArrayList) {
            this.achievements = achievement;
        }
    }

    public List<AchievementModel> getAchievements() {
        if (achievements == null) {
            return new ArrayList<>();
        } else {
            return this.achievements;
        }
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Keeps the first non-zero start time. It lives only in memory, so a new process starts again
     * at 0.
     */
    public void setStartTime(long startTime) {
        if (getStartTime() == 0) {
            this.startTime = startTime;
        }
    }

    /**
     * Converts epoch milliseconds to yyyy-MM-dd in the default time zone, then stores and caches
     * it.
     */
    public void recordLoginDate(Long ts) {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(ts));
        prefs.edit().putString("user_login_date", date).apply();
        this.userLoginDate = date;
    }

    public String getUserLoginDate() {
        if (StringUtils.isEmpty(userLoginDate)) {
            userLoginDate = prefs.getString("user_login_date", "");
        }
        return userLoginDate;
    }


    public void setParentUserInfo(String parentUserInfo) {
        prefs.edit().putString("parent_user_info", parentUserInfo).apply();
        this.parentUserInfo = parentUserInfo;
    }

    public String getParentUserInfo() {
        if (StringUtils.isEmpty(parentUserInfo)) {
            parentUserInfo = prefs.getString("parent_user_info", "");
        }
        return parentUserInfo;
    }


    /**
     * A null message removes the key, so getPayMessage then falls back to null.
     */
    public void setPayMessage(String payMessage) {
        this.payMessage = payMessage;
        if (payMessage == null) {
            prefs.edit().remove("pay_message").apply();
        } else {
            prefs.edit().putString("pay_message", payMessage).apply();
        }
    }

    public String getPayMessage() {
        if (payMessage != null && payMessage.isEmpty()) {
            return payMessage;
        }
        return prefs.getString("pay_message", null);
    }

    public void setActTime(Long actTime) {
        synchronized (this) {
            this.actTime = actTime;
            prefs.edit().putLong("act_time", actTime).apply();
        }
    }

    /**
     * Reloads from preferences while the field is null or 0. Returns 0 when nothing is stored.
     */
    public Long getActTime() {
        if (actTime == null || actTime == 0) {
            actTime = prefs.getLong("act_time", 0);
        }

        return actTime;
    }

    public void setServiceVersion(int versionSvc) {
        synchronized (this) {
            prefs.edit().putInt("svc", versionSvc).apply();
        }
    }

    /**
     * Returns 0 until init or setServiceVersion has written a value.
     */
    public int getServiceVersion() {
        return prefs.getInt("svc", 0);
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Appends "/v1/report" to the URL that ServerConfig resolves. JsonEventSender sends every
     * non-heartbeat event here.
     */
    public String getReportUrl() {
        return ServerConfig.resolveUrl(ServerConfig.eventUrl) + "/v1/report";
    }

    public void setLastCheckUpdateTime(long timeMillis) {
        prefs.edit().putLong("last_check_update_ts", timeMillis).apply();
    }

    public long getLastCheckUpdateTime() {
        return prefs.getLong("last_check_update_ts", 0);
    }

    public void setDownloadApkId(long downloadId) {
        prefs.edit().putLong("download_apk_id", downloadId).apply();
    }

    public long getDownloadApkId() {
        return prefs.getLong("download_apk_id", 0);
    }

    /**
     * Falls back to getStartTime until recordSessionStart stamps the current time. The value is
     * cached once non-zero.
     */
    public long getSessionStartTime() {
        if (sessionStartMillis == 0) {
            sessionStartMillis = getStartTime();
        }
        return sessionStartMillis;
    }

    public void recordSessionStart() {
        sessionStartMillis = System.currentTimeMillis();
    }

    /**
     * Null or empty values are ignored, so a previously stored OAID survives.
     */
    public void setDeviceOaid(String oaid) {
        if (!TextUtils.isEmpty(oaid)) {
            prefs.edit().putString("device_oaid", oaid).apply();
        }
    }

    public String getDeviceOaid() {
        return prefs.getString("device_oaid", null);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Stores the map as JSON under "state_control".
     */
    public void setStateControl(Map stateControl) {
        Gson gson = new Gson();
        String json = gson.toJson(stateControl);
        prefs.edit().putString("state_control", json).apply();
    }


    /**
     * With nothing stored, the "{}" default parses to an empty map.
     */
    public Map getStateControl() {
        String json = prefs.getString("state_control", "{}");
        Gson gson = new Gson();
        return gson.fromJson(json, Map.class);
    }

    /**
     * Always reads preferences, with a default of 1, and updates the public field.
     */
    public int getLevelId() {
        levelId = prefs.getInt("level_id", 1);

        return levelId;
    }

    /**
     * With nothing stored, it reads 1 and writes 2.
     */
    public void increaseLevelId() {
        levelId = getLevelId();
        prefs.edit().putInt("level_id", ++levelId).apply();
    }

    public Integer getLevelCap() {
        return this.levelCap;
    }

}
