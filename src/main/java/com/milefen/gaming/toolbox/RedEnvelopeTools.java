/*
 * Drives a per-scene red envelope reward flow through RewardApi: claiming an envelope, opening or
 * multiplying it, withdrawing, and listing coin and withdrawal records. create keeps one instance
 * per scene key in LocalConfigManager. Each request method wraps its arguments in a Runnable task
 * and queues it on a single-thread executor, so network calls run off the caller's thread, one at
 * a time, in submission order. All request methods except getCoinRecord and receiveReward first
 * check isEnabled, and when it is false they fail the listener at once on the caller's thread.
 * Claim results are kept in LocalConfigManager's featureToggles and channelStates maps and in this
 * instance's levelMap and multipleTotal, and open and multiple later read that state and reset it.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.utils.Logger;

import app.stats.StatsStore;
import app.reward.api.ApiResponse;
import app.reward.api.BaseRequest;
import app.reward.api.ChannelState;
import app.reward.api.ErrorMessages;
import app.reward.api.RewardApi;
import sdk.reporting.LocalConfigManager;
import app.event.GameEvent;
import app.sdk.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Callers get instances only through create, which returns the one cached instance for a scene
 * key; both constructors are private.
 */
public class RedEnvelopeTools {
    private static Logger logger = new Logger(RedEnvelopeTools.class.getSimpleName());
    private final RewardApi apiClient;
    private final Handler mainHandler;
    /**
     * The queue is unbounded, so execute never rejects a task, and with one core and one maximum
     * thread every queued task waits for the one before it.
     */
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    /**
     * Core threads do not time out unless allowCoreThreadTimeOut is set, so the one-second
     * keep-alive has no effect on this single core thread.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, workQueue);
    /**
     * Set by ClaimTask from the "inner.claim" expression, not from the server's openable flag, and
     * passed to listeners and to shouldShowOpenRedEnvelopeUI.
     */
    private boolean hasOpenableEnvelope;
    private Context context;
    /**
     * Key used for every per-scene lookup in featureToggles, channelStates, levelMap and the
     * StatsStore counters, and sent to the server on claim and open.
     */
    public String sceneKey;
    /**
     * Looked up in RedEnvelopeConfig by showUi, with a default of true when the config has no
     * value for it.
     */
    private static String forceFirstKey = "forceFirst";
    /**
     * Config switch checked first in showUi; when it is false, the open UI is never requested, and
     * only the collapse animation can play.
     */
    private static String allowRedSceneKey = "allowRedScene";
    /**
     * Starts at 0, so a multipleRedEnvelope(listener) call before any claim sends id 0; after a
     * claim it holds the total amount or null (see ClaimTask).
     */
    private Long multipleTotal = 0l;
    /**
     * Receives the balance from the last successful open.
     */
    private Integer balance;
    /**
     * Maps scene key to the request of the last successful claim for that scene; OpenTask reads it
     * to report the level and to rebuild a retry claim.
     */
    private Map<String, BaseRequest> levelMap = new HashMap<>();

    /**
     * The Handler is bound to the main looper, so callbacks the tasks post through it run on the
     * UI thread, whichever thread posted them.
     */
    private RedEnvelopeTools(Context context) {
        this.context = context;
        // One RewardApi per instance, shared by every task except ReceiveRewardTask, which builds
        // its own.
        this.apiClient = new RewardApi(context);
        this.mainHandler = new Handler(context.getMainLooper());
    }

    private RedEnvelopeTools(Context context, String sceneKey) {
        this(context);
        this.sceneKey = sceneKey;
    }

    /**
     * The static setters and getters below give the inner task classes access to instance state,
     * taking the instance as an argument.
     */
    public static Integer setBalance(RedEnvelopeTools tools, Integer value) {
        tools.balance = value;
        return value;
    }

    public static Long setMultipleTotal(RedEnvelopeTools tools, Long value) {
        tools.multipleTotal = value;
        return value;
    }

    public static String getAllowRedSceneKey() {
        return allowRedSceneKey;
    }

    /**
     * Returns null for a null or empty key. Otherwise it returns the cached instance, for example
     * the same object for two create(ctx, "home") calls, and on a repeat call the context passed
     * in is not used.
     */
    public static RedEnvelopeTools create(Context context, String sceneKey) {
        if (StringUtils.isNotEmpty(sceneKey)) {
            RedEnvelopeTools tools;
            if (LocalConfigManager.getInstance().redEnvelopeTools.containsKey(sceneKey)) {
                tools = LocalConfigManager.getInstance().redEnvelopeTools.get(sceneKey);
            } else {
                tools = new RedEnvelopeTools(context, sceneKey);
                LocalConfigManager.getInstance().redEnvelopeTools.put(sceneKey, tools);
            }
            return tools;
        }
        return null;
    }

    public static boolean getHasOpenableEnvelope(RedEnvelopeTools tools) {
        return tools.hasOpenableEnvelope;
    }

    /**
     * Reads a per-scene boolean from featureToggles through getFlag.
     */
    public static boolean readFlag(RedEnvelopeTools tools, String key, boolean defaultValue) {
        return tools.getFlag(key, defaultValue);
    }

    public static boolean setHasOpenableEnvelope(RedEnvelopeTools tools, boolean value) {
        tools.hasOpenableEnvelope = value;
        return value;
    }

    /**
     * Returns the default both when the key is absent and when it is mapped to null; after a claim
     * the scene key maps to the server's openable flag.
     */
    private boolean getFlag(String key, boolean defaultValue) {
        Boolean flag = LocalConfigManager.getInstance().featureToggles.get(key);
        return flag != null ? flag : defaultValue;
    }

    /**
     * Config consulted by ClaimTask.showUi for the allowRedScene and forceFirst switches.
     */
    public static RedEnvelopeConfig getConfig() {
        return LocalConfigManager.getInstance().getRedEnvelopeConfig();
    }

    public static Context getContext(RedEnvelopeTools tools) {
        return tools.context;
    }

    public static String getForceFirstKey() {
        return forceFirstKey;
    }

    /**
     * Global switch checked before most tasks are queued; when it is off, the listener fails with
     * RED_ENVELOPE_DISABLED without any network call.
     */
    public static boolean isEnabled() {
        return LocalConfigManager.getInstance().isEnabled();
    }

    public static Handler getMainHandler(RedEnvelopeTools tools) {
        return tools.mainHandler;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static RewardApi getApiClient(RedEnvelopeTools tools) {
        return tools.apiClient;
    }

    public static Map getLevelMap(RedEnvelopeTools tools) {
        return tools.levelMap;
    }

    /**
     * Delegates with a null account id.
     */
    public void applyForWithdrawal(int amount, String note, ApplyForWithdrawalListener applyForWithdrawalListener) {
        this.applyForWithdrawal(null, amount, note, applyForWithdrawalListener);
    }

    /**
     * The account id is stored in the task but is not part of the request that is sent.
     */
    public void applyForWithdrawal(String accountId, int amount, String note, ApplyForWithdrawalListener applyForWithdrawalListener) {
        if (RedEnvelopeTools.isEnabled()) {
            this.executor.execute(new ApplyForWithdrawalTask(accountId, amount, note, applyForWithdrawalListener));
        } else {
            applyForWithdrawalListener.onFailure(new GalnovioException(ErrorMessages.RED_ENVELOPE_DISABLED));
        }
    }

    /**
     * Every claim overload ends here; only this one lets the caller pass a group id, which the
     * others leave null.
     */
    public void claimMultipleRedEnvelope(Integer groupId, Integer level, boolean forceOpen, String remark, ClaimMultipleRedEnvelopeListener claimMultipleRedEnvelopeListener, ClaimRedEnvelopeUIListener claimRedEnvelopeUIListener) {
        if (RedEnvelopeTools.isEnabled()) {
            this.executor.execute(new ClaimTask(groupId, level, remark, forceOpen, claimMultipleRedEnvelopeListener, claimRedEnvelopeUIListener));
        } else {
            claimMultipleRedEnvelopeListener.onFailure(new GalnovioException(ErrorMessages.RED_ENVELOPE_DISABLED));
        }
    }

    /**
     * Uses forceOpen false and no UI listener, so showUi makes no UI calls for this claim.
     */
    public void claimMultipleRedEnvelope(Integer level, String remark, ClaimMultipleRedEnvelopeListener claimMultipleRedEnvelopeListener) {
        this.claimMultipleRedEnvelope(level, false, remark, claimMultipleRedEnvelopeListener, null);
    }

    public void claimMultipleRedEnvelope(Integer level, boolean forceOpen, String remark, ClaimMultipleRedEnvelopeListener claimMultipleRedEnvelopeListener, ClaimRedEnvelopeUIListener claimRedEnvelopeUIListener) {
        this.claimMultipleRedEnvelope(null, level, forceOpen, remark, claimMultipleRedEnvelopeListener, claimRedEnvelopeUIListener);
    }

    /**
     * Adapts the multiple-aware listener to the simpler one by dropping the multiple argument; UI
     * callbacks are not available through this overload.
     */
    public void claimRedEnvelope(Integer level, String remark, ClaimRedEnvelopeListener claimRedEnvelopeListener) {
        this.claimMultipleRedEnvelope(level, false, remark, new ClaimMultipleRedEnvelopeListener(){

            @Override
            public void onFailure(GalnovioException galnovioException) {
                claimRedEnvelopeListener.onFailure(galnovioException);
            }

            @Override
            public void onSuccess(boolean openable, int count, int multiple, boolean hasOpenableEnvelope, int claimLevel) {
                claimRedEnvelopeListener.onSuccess(openable, count, hasOpenableEnvelope, claimLevel);
            }
        }, null);
    }

    /**
     * page and pageSize are passed through to the server as given, including null.
     */
    public void getAllWithdrawalRecords(Integer page, Integer pageSize, GetAllWithdrawalRecordsListener getAllWithdrawalRecordsListener) {
        if (RedEnvelopeTools.isEnabled()) {
            this.executor.execute(new GetWithdrawalRecordsTask(page, pageSize, getAllWithdrawalRecordsListener));
        } else {
            getAllWithdrawalRecordsListener.onFailure(new GalnovioException(ErrorMessages.RED_ENVELOPE_DISABLED));
        }
    }

    /**
     * userId must be non-null, because CoinRecordTask's constructor unboxes it into an int and
     * would throw here on the caller's thread before any task is queued.
     */
    public void getCoinRecord(Integer userId, int page, int pageSize, CoinRecordListener coinRecordListener) {
        this.executor.execute(new CoinRecordTask(userId, page, pageSize, coinRecordListener));
    }

    public void getWithdrawalInfo(WithdrawalInfoListener withdrawalInfoListener) {
        if (RedEnvelopeTools.isEnabled()) {
            this.executor.execute(new WithdrawalInfoTask(withdrawalInfoListener));
        } else {
            withdrawalInfoListener.onFailure(new GalnovioException(ErrorMessages.RED_ENVELOPE_DISABLED));
        }
    }

    /**
     * True from a claim whose response was openable until a successful open, a -5 open response,
     * or a successful multiply writes false for the scene.
     */
    public boolean hasUnopenedRedEnvelope() {
        return this.getFlag(this.sceneKey, false);
    }

    /**
     * Multiplies with the id left by the last claim: its total amount when the claim's multiple
     * was above 1, otherwise null, which fails with NO_DOUBLING_ENVELOPE.
     */
    public void multipleRedEnvelope(MultipleRedEnvelopeListener multipleRedEnvelopeListener) {
        this.multipleRedEnvelope(this.multipleTotal, multipleRedEnvelopeListener);
    }

    public void multipleRedEnvelope(Long multipleId, MultipleRedEnvelopeListener multipleRedEnvelopeListener) {
        if (RedEnvelopeTools.isEnabled()) {
            this.executor.execute(new MultipleTask(multipleId, multipleRedEnvelopeListener));
        } else {
            multipleRedEnvelopeListener.onFailure(new GalnovioException(ErrorMessages.RED_ENVELOPE_DISABLED));
        }
    }

    public void openRedEnvelope(OpenRedEnvelopeListener openRedEnvelopeListener) {
        if (RedEnvelopeTools.isEnabled()) {
            this.executor.execute(new OpenTask(openRedEnvelopeListener));
        } else {
            openRedEnvelopeListener.onFailure(new GalnovioException(ErrorMessages.RED_ENVELOPE_DISABLED));
        }
    }

    /**
     * Unlike the others, this task calls its listener directly on the executor thread rather than
     * through the main handler.
     */
    public void receiveReward(long rewardId, ReceiveRewardListener receiveRewardListener) {
        this.executor.execute(new ReceiveRewardTask(rewardId, receiveRewardListener));
    }

    /**
     * Runs one withdrawal request and reports the order id or the failure on the main thread.
     */
    public class ApplyForWithdrawalTask
    implements Runnable {
        private ApplyForWithdrawalListener listener;
        private int amount;
        private String note;
        private String accountId;

        public ApplyForWithdrawalTask(String accountId, int amount, String note, ApplyForWithdrawalListener applyForWithdrawalListener) {
            this.amount = amount;
            this.listener = applyForWithdrawalListener;
            this.note = note;
            this.accountId = accountId;
        }

        private void failWith(ApiResponse apiResponse) {
            this.listener.onFailure(new GalnovioException(apiResponse));
        }

        private void failWithException(Exception exception) {
            this.listener.onFailure(new GalnovioException(exception));
        }

        /**
         * Sends the WithDrawalRecord inner event with the requested amount before passing the
         * server's order id to the listener.
         */
        private void notifySuccess(ApiResponse apiResponse) {
            String orderId = apiResponse.getData().getOrderId();
            HashMap<String, Object> eventParams = new HashMap<String, Object>();
            eventParams.put("amount", this.amount);
            GalnovioEvents.sendInnerEvent(GameEvent.GameEventType.WithDrawalRecord, eventParams);
            this.listener.onSuccess(orderId);
        }

        @Override
        public void run() {
            try {
                // RewardApi.withdraw(amount, asset, exchangeId): the requested amount goes in amount
                // and asset, the note in exchangeId; the request has no field for the account id.
                ApiResponse apiResponse = RedEnvelopeTools.getApiClient(RedEnvelopeTools.this).withdraw(String.valueOf(this.amount), this.amount, this.note);
                // Code 0 is the only success code; any other code fails with the response, and a
                // thrown exception fails with that exception.
                if (apiResponse.getCode() == 0) {
                    RedEnvelopeTools.getMainHandler(RedEnvelopeTools.this).post(() -> this.notifySuccess(apiResponse));
                    return;
                }
                RedEnvelopeTools.getMainHandler(RedEnvelopeTools.this).post(() -> this.failWith(apiResponse));
                return;
            }
            catch (Exception exception) {
                RedEnvelopeTools.getMainHandler(RedEnvelopeTools.this).post(() -> this.failWithException(exception));
                return;
            }
        }
    }

    public static interface ApplyForWithdrawalListener {
        public void onSuccess(String orderId);

        public void onFailure(GalnovioException exception);
    }

    /**
     * Claims an envelope for this scene, or reuses a recent cached claim, then updates the shared
     * scene state, reports the result and drives the UI listener.
     */
    public class ClaimTask
    implements Runnable {
        private final Integer level;
        private final String remark;
        private final ClaimMultipleRedEnvelopeListener listener;
        private final ClaimRedEnvelopeUIListener uiListener;
        private final boolean forceOpen;
        private final Integer groupId;

        public ClaimTask(Integer groupId, Integer level, String remark, boolean forceOpen, ClaimMultipleRedEnvelopeListener claimMultipleRedEnvelopeListener, ClaimRedEnvelopeUIListener claimRedEnvelopeUIListener) {
            this.level = level;
            // Normalises the remark: null becomes "", and a 75-character remark is cut to its
            // first 60 characters; 60 or fewer are kept as they are.
            if (remark == null) {
                remark = "";
            } else if (remark.length() > 60) {
                remark = remark.substring(0, 60);
            }
            this.remark = remark;
            this.listener = claimMultipleRedEnvelopeListener;
            this.uiListener = claimRedEnvelopeUIListener;
            this.forceOpen = forceOpen;
            this.groupId = groupId;
        }

        private void failWith(ApiResponse apiResponse) {
            this.listener.onFailure(new GalnovioException(apiResponse));
        }

        private void failWithException(Exception exception) {
            this.listener.onFailure(new GalnovioException(exception));
        }

        /**
         * The openable flag is read back from featureToggles, which run has just set to the
         * server's openable value for this scene.
         */
        private void notifySuccess(int count, int multiple, int claimLevel) {
            this.listener.onSuccess(RedEnvelopeTools.readFlag(RedEnvelopeTools.this, RedEnvelopeTools.this.sceneKey, false), count, multiple, RedEnvelopeTools.getHasOpenableEnvelope(RedEnvelopeTools.this), claimLevel);
        }

        /**
         * Runs on the executor thread, not through the handler, so UI listener calls happen on
         * that thread. With allowRedScene on and no earlier unopened envelope, the open UI follows
         * the state's openable flag. With an unopened one already present, it needs both
         * forceFirst and forceOpen. If the open UI is not shown but the state is openable, the
         * collapse animation plays instead.
         */
        private void showUi(boolean hadUnopened, ChannelState channelState, ClaimRedEnvelopeUIListener claimRedEnvelopeUIListener) {
            boolean showOpenUi;
            if (claimRedEnvelopeUIListener != null) {
                showOpenUi = false;
                if (RedEnvelopeTools.getConfig().getBoolean(RedEnvelopeTools.getAllowRedSceneKey(), true)) {
                    if (hadUnopened) {
                        if (RedEnvelopeTools.getConfig().getBoolean(RedEnvelopeTools.getForceFirstKey(), true) && this.forceOpen) {
                            showOpenUi = true;
                        }
                    } else {
                        showOpenUi = channelState.getOpenable();
                    }
                }
                if (showOpenUi) {
                    this.uiListener.shouldShowOpenRedEnvelopeUI(RedEnvelopeTools.getHasOpenableEnvelope(RedEnvelopeTools.this));
                } else if (channelState.getOpenable().booleanValue()) {
                    this.uiListener.shouldPlayRedEnvelopeCollapseAnimation();
                }
            }
        }

        /**
         * Null openable becomes false and null count becomes 0; the multiple and level are the
         * defaults already worked out in run.
         */
        private void succeedWithCached(ChannelState channelState, int multiple, int claimLevel) {
            this.listener.onSuccess(channelState.getOpenable() == null ? false : channelState.getOpenable().booleanValue(), channelState.getCount() != null ? channelState.getCount() : 0, multiple, RedEnvelopeTools.getHasOpenableEnvelope(RedEnvelopeTools.this), claimLevel);
        }

        @Override
        public void run() {
            try {
                StatsStore statsStore = StatsStore.getInstance(RedEnvelopeTools.getContext(RedEnvelopeTools.this));
                // The session trigger is updated before any cache check or network call, so it
                // happens on cache hits as well.
                statsStore.updateSessionTrigger(false);
                // Captured before this claim overwrites the scene's featureToggles entry, so
                // showUi compares against the state left by the previous claim.
                boolean hadUnopened = RedEnvelopeTools.this.hasUnopenedRedEnvelope();
                // A cached state is reused while younger than claimCacheSeconds seconds, converted to
                // ms. With 30, a state stored 20000 ms ago is reused and one stored 31000 ms ago
                // is not.
                ChannelState cachedState = LocalConfigManager.getInstance().channelStates.get(RedEnvelopeTools.this.sceneKey);
                // A recent openable claim is reused instead of asking the server again
                if (cachedState != null && new Date().getTime() - cachedState.getTimestamp() < LocalConfigManager.getInstance().claimCacheSeconds * 1000L) {
                    // On a cache hit a null level becomes 0 and a null multiple becomes 1, and the
                    // UI is still driven even when there is no result listener.
                    if (this.listener != null) {
                        Integer value = cachedState.getLevel();
                        int cachedLevel = value != null ? value : 0;
                        value = cachedState.getMultiple();
                        int cachedMultiple = value != null ? value : 1;
                        RedEnvelopeTools.this.mainHandler.post(() -> this.succeedWithCached(cachedState, cachedMultiple, cachedLevel));
                    }
                    this.showUi(hadUnopened, cachedState, this.uiListener);
                } else {
                    // A null level is sent as null, and any other level as its decimal string, for
                    // example 3 as "3".
                    ApiResponse apiResponse = RedEnvelopeTools.getApiClient(RedEnvelopeTools.this).claimReward(RedEnvelopeTools.this.sceneKey, this.groupId, this.level == null ? null : String.valueOf(this.level), this.remark);
                    if (apiResponse.getCode() == 0) {
                        // claimRequest is read right after claimReward on the single executor
                        // thread, so it is the request of this claim; OpenTask uses it later.
                        RedEnvelopeTools.getLevelMap(RedEnvelopeTools.this).put(RedEnvelopeTools.this.sceneKey, RedEnvelopeTools.getApiClient(RedEnvelopeTools.this).claimRequest);
                        // This value is what hasUnopenedRedEnvelope returns until an open or
                        // multiply resets it.
                        LocalConfigManager.getInstance().featureToggles.put(RedEnvelopeTools.this.sceneKey, apiResponse.getData().getOpenable());
                        Integer multiple = apiResponse.getData().getMultiple();
                        Long totalAmount = apiResponse.getData().getTotalAmount();
                        Long totalNum = apiResponse.getData().getTotalNum();
                        // A missing total number is stored as 0.
                        StatsStore.getInstance(RedEnvelopeTools.getContext(RedEnvelopeTools.this)).setTotalShownCount(totalNum == null ? 0L : totalNum);
                        String expression = LocalConfigManager.getInstance().extras.get("inner.claim");
                        // The "inner.claim" expression is evaluated for this scene with FALSE as
                        // the default result, and the cast requires it to yield a Boolean.
                        boolean openable = (Boolean) StatsStore.getInstance(RedEnvelopeTools.getContext(RedEnvelopeTools.this)).evaluateExpression(RedEnvelopeTools.this.sceneKey, expression, Boolean.FALSE);
                        RedEnvelopeTools.setHasOpenableEnvelope(RedEnvelopeTools.this, openable);
                        Integer claimLevel = apiResponse.getData().getLevel();
                        Long amount = totalAmount != null ? totalAmount : 0;
                        int multipleCount = multiple == null ? 1 : multiple;
                        int levelValue = claimLevel == null ? 0 : claimLevel;
                        int count = apiResponse.getData().getCount() == null ? 0 : apiResponse.getData().getCount();
                        // Only a multiplier above 1 leaves an id for
                        // multipleRedEnvelope(listener); for example multiple 2 with totalAmount
                        // 500 stores 500, while multiple 1 or a missing multiple stores null.
                        if (multipleCount > 1) {
                            RedEnvelopeTools.setMultipleTotal(RedEnvelopeTools.this, amount);
                        } else {
                            RedEnvelopeTools.setMultipleTotal(RedEnvelopeTools.this, null);
                        }
                        // Only openable states are cached, stamped with the current time so the
                        // age check in run can expire them; a non-openable response leaves
                        // channelStates unchanged.
                        if (apiResponse.getData().getOpenable().booleanValue()) {
                            ChannelState claimedState = apiResponse.getData();
                            claimedState.setTimestamp(new Date().getTime());
                            LocalConfigManager.getInstance().channelStates.put(RedEnvelopeTools.this.sceneKey, claimedState);
                        }
                        // The listener result is posted to the main thread, while showUi below
                        // runs immediately on this thread.
                        RedEnvelopeTools.this.mainHandler.post(() -> this.notifySuccess(count, multipleCount, levelValue));
                        this.showUi(hadUnopened, apiResponse.getData(), this.uiListener);
                        HashMap<String, Object> eventParams = new HashMap<String, Object>();
                        eventParams.put("balance", apiResponse.getData().getBalance());
                        eventParams.put("total_no", totalNum);
                        // today_remaining is filled with the level from the response, after its
                        // null-to-0 default.
                        eventParams.put("today_remaining", levelValue);
                        eventParams.put("uid", LocalConfigManager.getInstance().getReUserId());
                        // The level parameter is reported only when the caller supplied one, and
                        // it is sent as a string.
                        if (this.level != null) {
                            eventParams.put("level", "" + this.level);
                        }
                        RedEnvelopeEvents.reportClaim(eventParams);
                    } else {
                        RedEnvelopeTools.this.mainHandler.post(() -> this.failWith(apiResponse));
                    }
                }
                return;
            }
            catch (Exception exception) {
                RedEnvelopeTools.this.mainHandler.post(() -> this.failWithException(exception));
                return;
            }
        }
    }

    public static interface ClaimMultipleRedEnvelopeListener {
        public void onSuccess(boolean openable, int count, int multiple, boolean hasOpenableEnvelope, int level);

        public void onFailure(GalnovioException exception);
    }

    public static interface ClaimRedEnvelopeListener {
        public void onSuccess(boolean openable, int count, boolean hasOpenableEnvelope, int level);

        public void onFailure(GalnovioException exception);
    }

    /**
     * Called from ClaimTask.showUi on the executor thread; at most one of the two methods is
     * called per claim.
     */
    public static interface ClaimRedEnvelopeUIListener {
        public void shouldShowOpenRedEnvelopeUI(boolean hasOpenableEnvelope);

        public void shouldPlayRedEnvelopeCollapseAnimation();
    }

    /**
     * Fetches one page of coin records and converts each raw entry into a CoinRecord.
     */
    public class CoinRecordTask
    implements Runnable {
        private int userId;
        private int page;
        private int pageSize;
        private CoinRecordListener listener;

        public CoinRecordTask(Integer userId, Integer page, Integer pageSize, CoinRecordListener coinRecordListener) {
            this.userId = userId;
            this.page = page;
            this.pageSize = pageSize;
            this.listener = coinRecordListener;
        }

        private void failWith(ApiResponse apiResponse) {
            this.listener.onFailure(new GalnovioException(apiResponse));
        }

        private void failWithException(Exception exception) {
            this.listener.onFailure(new GalnovioException(exception));
        }

        private void succeedWith(List<CoinRecord> records) {
            this.listener.onSuccess(records);
        }

        @Override
        public void run() {
            try {
                // The request carries the user id itself; RewardApi.getCoinRecords' first argument is a day.
                ApiResponse apiResponse = RedEnvelopeTools.getApiClient(RedEnvelopeTools.this).getCoinRecords(null, this.page, this.pageSize);
                if (apiResponse.getCode() == 0) {
                    // Each entry arrives as an untyped map and is turned back into JSON, then
                    // parsed into a CoinRecord with Gson. An empty list gives an empty result, and
                    // a null list throws into the catch below.
                    List list = apiResponse.getList();
                    Gson gson = new Gson();
                    List<CoinRecord> records = new ArrayList<CoinRecord>();
                    for (Map map : (List<Map>) list) {
                        records.add(gson.fromJson(gson.toJson(map), CoinRecord.class));
                    }
                    RedEnvelopeTools.getMainHandler(RedEnvelopeTools.this).post(() -> this.succeedWith(records));
                    return;
                }
                RedEnvelopeTools.getMainHandler(RedEnvelopeTools.this).post(() -> this.failWith(apiResponse));
                return;
            }
            catch (Exception exception) {
                RedEnvelopeTools.getMainHandler(RedEnvelopeTools.this).post(() -> this.failWithException(exception));
                return;
            }
        }
    }

    public static interface CoinRecordListener {
        public void onSuccess(List<CoinRecord> records);

        public void onFailure(GalnovioException exception);
    }

    public static interface GetAllWithdrawalRecordsListener {
        public void onSuccess(List<RedEnvelopeWithdrawalRecord> records);

        public void onFailure(GalnovioException exception);
    }

    /**
     * Same flow as CoinRecordTask, but for withdrawal records, with page and pageSize passed
     * through unchanged.
     */
    public class GetWithdrawalRecordsTask
    implements Runnable {
        private final GetAllWithdrawalRecordsListener listener;
        private final Integer page;
        private final Integer pageSize;

        public GetWithdrawalRecordsTask(Integer page, Integer pageSize, GetAllWithdrawalRecordsListener getAllWithdrawalRecordsListener) {
            this.listener = getAllWithdrawalRecordsListener;
            this.page = page;
            this.pageSize = pageSize;
        }

        private void failWith(ApiResponse apiResponse) {
            this.listener.onFailure(new GalnovioException(apiResponse));
        }

        private void failWithException(Exception exception) {
            this.listener.onFailure(new GalnovioException(exception));
        }

        private void succeedWith(List<RedEnvelopeWithdrawalRecord> records) {
            this.listener.onSuccess(records);
        }

        @Override
        public void run() {
            try {
                ApiResponse apiResponse = RedEnvelopeTools.getApiClient(RedEnvelopeTools.this).getWithdrawalRecords(this.page, this.pageSize);
                if (apiResponse.getCode() == 0) {
                    List<RedEnvelopeWithdrawalRecord> records = new ArrayList<RedEnvelopeWithdrawalRecord>();
                    Gson gson = new Gson();
                    // Each raw map is converted through JSON into a RedEnvelopeWithdrawalRecord; a
                    // failed conversion fails the whole request through the catch.
                    for (Map map : (List<Map>) apiResponse.getList()) {
                        records.add(gson.fromJson(gson.toJson(map), RedEnvelopeWithdrawalRecord.class));
                    }
                    RedEnvelopeTools.getMainHandler(RedEnvelopeTools.this).post(() -> this.succeedWith(records));
                    return;
                }
                RedEnvelopeTools.getMainHandler(RedEnvelopeTools.this).post(() -> this.failWith(apiResponse));
                return;
            }
            catch (Exception exception) {
                RedEnvelopeTools.getMainHandler(RedEnvelopeTools.this).post(() -> this.failWithException(exception));
                return;
            }
        }
    }

    public static interface MultipleRedEnvelopeListener {
        public void onSuccess(Integer count, Integer balance, Map<String, Integer> extras);

        public void onFailure(GalnovioException exception);
    }

    public static interface OpenRedEnvelopeListener {
        public void onSuccess(Integer count, Integer balance, Map<String, Integer> extras);

        public void onFailure(GalnovioException exception);
    }

    public static interface ReceiveRewardListener {
        public void onSuccess(int count, int balance);

        public void onFailure(GalnovioException exception);
    }

    /**
     * Multiplies the reward for a given id, then treats the scene's envelope as consumed, in the
     * same way a successful open does.
     */
    public class MultipleTask
    implements Runnable {
        private final Long multipleId;
        private final MultipleRedEnvelopeListener listener;

        private MultipleTask(Long multipleId, MultipleRedEnvelopeListener multipleRedEnvelopeListener) {
            this.multipleId = multipleId;
            this.listener = multipleRedEnvelopeListener;
        }

        private void failWith(ApiResponse apiResponse) {
            this.listener.onFailure(new GalnovioException(apiResponse));
        }

        private void failWithException(Exception exception) {
            this.listener.onFailure(new GalnovioException(exception));
        }

        private void failNoId() {
            this.listener.onFailure(new GalnovioException(ErrorMessages.NO_DOUBLING_ENVELOPE));
        }

        private void succeedWith(ApiResponse apiResponse) {
            this.listener.onSuccess(apiResponse.getData().getCount(), apiResponse.getData().getBalance(), apiResponse.getData().getExtraMap());
        }

        @Override
        public void run() {
            try {
                // A null id fails with NO_DOUBLING_ENVELOPE without contacting the server.
                if (this.multipleId != null) {
                    ApiResponse apiResponse = RedEnvelopeTools.getApiClient(RedEnvelopeTools.this).multiplyReward(this.multipleId);
                    if (apiResponse.getCode() == 0) {
                        Boolean unopened = LocalConfigManager.getInstance().featureToggles.get(RedEnvelopeTools.this.sceneKey);
                        // The open counters advance only if the scene was still marked unopened,
                        // so multiplying an envelope that was already opened does not count it
                        // twice.
                        if (unopened != null && unopened.booleanValue()) {
                            StatsStore.getInstance(RedEnvelopeTools.getContext(RedEnvelopeTools.this)).incrementPlaceTotalCount(RedEnvelopeTools.this.sceneKey);
                            StatsStore.getInstance(RedEnvelopeTools.getContext(RedEnvelopeTools.this)).incrementTodayCount();
                            StatsStore.getInstance(RedEnvelopeTools.getContext(RedEnvelopeTools.this)).incrementPlaceTodayCount(RedEnvelopeTools.this.sceneKey);
                            StatsStore.getInstance(RedEnvelopeTools.getContext(RedEnvelopeTools.this)).updateSerialOpen(false);
                            StatsStore.getInstance(RedEnvelopeTools.getContext(RedEnvelopeTools.this)).updateSerialGiveup(true);
                        }
                        // Resetting both maps makes hasUnopenedRedEnvelope false, and because the
                        // cached state is gone, the next claim for this scene goes to the server.
                        LocalConfigManager.getInstance().featureToggles.put(RedEnvelopeTools.this.sceneKey, Boolean.FALSE);
                        LocalConfigManager.getInstance().channelStates.put(RedEnvelopeTools.this.sceneKey, null);
                        HashMap<String, Object> eventParams = new HashMap<String, Object>();
                        eventParams.put("uid", LocalConfigManager.getInstance().getReUserId());
                        eventParams.put("amount", apiResponse.getData().getCount());
                        eventParams.put("balance", apiResponse.getData().getBalance());
                        RedEnvelopeEvents.reportMultiple(eventParams);
                        // The interval counter is fed the new balance, as open and withdrawal info
                        // also do.
                        LocalConfigManager.getInstance().setIntervalCounter(apiResponse.getData().getBalance());
                        RedEnvelopeTools.this.mainHandler.post(() -> this.succeedWith(apiResponse));
                    } else {
                        RedEnvelopeTools.this.mainHandler.post(() -> this.failWith(apiResponse));
                    }
                } else {
                    RedEnvelopeTools.this.mainHandler.post(() -> this.failNoId());
                }
                return;
            }
            catch (Exception exception) {
                RedEnvelopeTools.this.mainHandler.post(() -> this.failWithException(exception));
                return;
            }
        }
    }

    /**
     * Opens this scene's envelope. On success it resets the scene state and updates counters. On
     * code -5 it may queue a replacement claim before reporting failure.
     */
    public class OpenTask
    implements Runnable {
        private final OpenRedEnvelopeListener listener;

        public OpenTask(OpenRedEnvelopeListener openRedEnvelopeListener) {
            this.listener = openRedEnvelopeListener;
        }

        /**
         * Static accessor so the anonymous retry listener can reach this task's listener.
         */
        public static OpenRedEnvelopeListener getListener(OpenTask openTask) {
            return openTask.listener;
        }

        private void failWithException(Exception exception) {
            this.listener.onFailure(new GalnovioException(exception));
        }

        private void failWithError(ApiResponse apiResponse) {
            this.listener.onFailure(new GalnovioException(apiResponse));
        }

        private void failWithCode(ApiResponse apiResponse) {
            this.listener.onFailure(new GalnovioException(apiResponse));
        }

        private void succeedWith(ApiResponse apiResponse) {
            this.listener.onSuccess(apiResponse.getData().getCount(), apiResponse.getData().getBalance(), apiResponse.getData().getExtraMap());
        }

        @Override
        public void run() {
            try {
                // The session-open flag is updated before the request, so it is updated even when
                // the open fails.
                StatsStore.getInstance(RedEnvelopeTools.getContext(RedEnvelopeTools.this)).updateSessionOpen(false);
                ApiResponse apiResponse = RedEnvelopeTools.getApiClient(RedEnvelopeTools.this).openRedEnvelope(RedEnvelopeTools.this.sceneKey);
                // Read before any reset below, so it still holds the claim state cached for this
                // scene, or null if none was cached or it was cleared.
                ChannelState channelState = LocalConfigManager.getInstance().channelStates.get(RedEnvelopeTools.this.sceneKey);
                if (apiResponse.getCode() == 0) {
                    RedEnvelopeTools.setBalance(RedEnvelopeTools.this, apiResponse.getData().getBalance());
                    LocalConfigManager.getInstance().setIntervalCounter(apiResponse.getData().getBalance());
                    // When the cached claim was the first envelope overall (total number 1), all
                    // scenes' toggles and cached states are cleared and the first-bonus event
                    // fires.
                    if (channelState != null && channelState.getTotalNum() != null && channelState.getTotalNum() == 1L) {
                        LocalConfigManager.getInstance().featureToggles.clear();
                        LocalConfigManager.getInstance().channelStates.clear();
                        GalnovioEvents.onFirstBonusOpen();
                    }
                    // The reported level comes from the request stored by the last successful
                    // claim for this scene, which carries it as appId (RewardApi.claimReward).
                    BaseRequest claimRequest = (BaseRequest)RedEnvelopeTools.getLevelMap(RedEnvelopeTools.this).get(RedEnvelopeTools.this.sceneKey);
                    // The level is null when no claim for this scene has succeeded on this
                    // instance.
                    HashMap<String, Object> eventParams = new HashMap<String, Object>();
                    eventParams.put("uid", LocalConfigManager.getInstance().getReUserId());
                    eventParams.put("level", claimRequest == null ? null : claimRequest.getAppId());
                    eventParams.put("amount", apiResponse.getData().getCount());
                    eventParams.put("balance", apiResponse.getData().getBalance());
                    RedEnvelopeEvents.reportOpen(eventParams);
                    // The scene is marked as opened after the event is sent, and then the
                    // per-scene and daily open counters advance.
                    LocalConfigManager.getInstance().featureToggles.put(RedEnvelopeTools.this.sceneKey, false);
                    LocalConfigManager.getInstance().channelStates.put(RedEnvelopeTools.this.sceneKey, null);
                    StatsStore.getInstance(RedEnvelopeTools.getContext(RedEnvelopeTools.this)).incrementPlaceTotalCount(RedEnvelopeTools.this.sceneKey);
                    StatsStore.getInstance(RedEnvelopeTools.getContext(RedEnvelopeTools.this)).incrementTodayCount();
                    StatsStore.getInstance(RedEnvelopeTools.getContext(RedEnvelopeTools.this)).incrementPlaceTodayCount(RedEnvelopeTools.this.sceneKey);
                    StatsStore.getInstance(RedEnvelopeTools.getContext(RedEnvelopeTools.this)).updateSerialOpen(false);
                    StatsStore.getInstance(RedEnvelopeTools.getContext(RedEnvelopeTools.this)).updateSerialGiveup(true);
                    RedEnvelopeTools.this.mainHandler.post(() -> this.succeedWith(apiResponse));
                } else if (apiResponse.getCode() == -5) {
                    // A -5 response also marks the scene as opened and drops its cached state
                    // before any retry is considered.
                    LocalConfigManager.getInstance().featureToggles.put(RedEnvelopeTools.this.sceneKey, false);
                    LocalConfigManager.getInstance().channelStates.put(RedEnvelopeTools.this.sceneKey, null);
                    BaseRequest claimRequest = (BaseRequest)RedEnvelopeTools.getLevelMap(RedEnvelopeTools.this).get(RedEnvelopeTools.this.sceneKey);
                    // Claim again with the same level, then report the open as failed
                    if (claimRequest != null && channelState != null && channelState.getMultiple() == 1) {
                        // The retry reuses the stored level, parsed back from its string, and the
                        // old order number with "_retry" as the remark. It is queued on the same
                        // executor, so it runs after this task returns. Whatever the claim result,
                        // the open listener gets one onFailure carrying the original -5 response.
                        RedEnvelopeTools.this.claimMultipleRedEnvelope(claimRequest.getAppId() == null ? null : Integer.valueOf(claimRequest.getAppId()), claimRequest.getOrderNo() + "_retry", new ClaimMultipleRedEnvelopeListener(){
                            private void failWith(ApiResponse response) {
                                OpenTask.getListener(OpenTask.this).onFailure(new GalnovioException(response));
                            }

                            private void failWithRetry(ApiResponse response) {
                                OpenTask.getListener(OpenTask.this).onFailure(new GalnovioException(response));
                            }

                            @Override
                            public void onSuccess(boolean openable, int count, int multiple, boolean hasOpenableEnvelope, int level) {
                                // A successful replacement claim still ends the open as a failure;
                                // the new envelope is reported through the claim state, not this
                                // listener.
                                RedEnvelopeTools.getMainHandler(RedEnvelopeTools.this).post(() -> this.failWithRetry(apiResponse));
                            }

                            @Override
                            public void onFailure(GalnovioException galnovioException) {
                                RedEnvelopeTools.getMainHandler(RedEnvelopeTools.this).post(() -> this.failWith(apiResponse));
                            }
                        });
                        // Returning here prevents the direct failure below, so the listener is
                        // failed only once, from the retry callback.
                        return;
                    }
                    // With no stored claim or cached state, or a multiple other than 1, the -5
                    // response fails directly.
                    RedEnvelopeTools.this.mainHandler.post(() -> this.failWithError(apiResponse));
                } else {
                    // Any other non-zero code fails without touching the scene state.
                    RedEnvelopeTools.this.mainHandler.post(() -> this.failWithCode(apiResponse));
                }
                return;
            }
            catch (Exception exception) {
                RedEnvelopeTools.this.mainHandler.post(() -> this.failWithException(exception));
                return;
            }
        }
    }

    /**
     * Fetches the coins for one reward id through a new RewardApi, not the shared one, and calls
     * the listener on the executor thread.
     */
    public class ReceiveRewardTask
    implements Runnable {
        private final long rewardId;
        private final ReceiveRewardListener listener;

        public ReceiveRewardTask(long rewardId, ReceiveRewardListener receiveRewardListener) {
            this.rewardId = rewardId;
            this.listener = receiveRewardListener;
        }

        @Override
        public void run() {
            try {
                RewardApi rewardApi = new RewardApi(RedEnvelopeTools.getContext(RedEnvelopeTools.this));
                ApiResponse apiResponse = rewardApi.getReceivedCoins(this.rewardId);
                if (apiResponse.getCode() == 0) {
                    // A success code with no data counts as failure, reported as INVALID_TASK_KEY.
                    if (apiResponse.getData() != null) {
                        this.listener.onSuccess(apiResponse.getData().getCount(), apiResponse.getData().getBalance());
                    } else {
                        this.listener.onFailure(new GalnovioException(ErrorMessages.INVALID_TASK_KEY));
                    }
                } else {
                    this.listener.onFailure(new GalnovioException(apiResponse));
                }
            }
            catch (Exception exception) {
                this.listener.onFailure(new GalnovioException(exception));
            }
        }
    }

    /**
     * Fetches balance, total count and the withdrawal list, and records the balance in the
     * interval counter.
     */
    public class WithdrawalInfoTask
    implements Runnable {
        private final WithdrawalInfoListener listener;

        public WithdrawalInfoTask(WithdrawalInfoListener withdrawalInfoListener) {
            this.listener = withdrawalInfoListener;
        }

        private void failWith(ApiResponse apiResponse) {
            this.listener.onFailure(new GalnovioException(apiResponse));
        }

        private void failWithException(Exception exception) {
            this.listener.onFailure(new GalnovioException(exception));
        }

        private void succeedWith(Integer balance, Integer totalCount, List list) {
            this.listener.onSuccess(balance, totalCount, list);
        }

        @Override
        public void run() {
            try {
                ApiResponse apiResponse = RedEnvelopeTools.getApiClient(RedEnvelopeTools.this).getWithdrawalInfo();
                if (apiResponse.getCode() == 0) {
                    // Logs the full response on every success.
                    RedEnvelopeTools.getLogger().infoLog(apiResponse.toString());
                    Integer balance = apiResponse.getData().getBalance();
                    Integer totalCount = apiResponse.getData().getTotalCount();
                    List list = apiResponse.getData().getWithdrawalList();
                    LocalConfigManager.getInstance().setIntervalCounter(apiResponse.getData().getBalance());
                    // The list is passed on untyped, with no conversion into WithdrawalInfo
                    // objects.
                    RedEnvelopeTools.getMainHandler(RedEnvelopeTools.this).post(() -> this.succeedWith(balance, totalCount, list));
                    return;
                }
                RedEnvelopeTools.getMainHandler(RedEnvelopeTools.this).post(() -> this.failWith(apiResponse));
                return;
            }
            catch (Exception exception) {
                RedEnvelopeTools.getMainHandler(RedEnvelopeTools.this).post(() -> this.failWithException(exception));
                return;
            }
        }
    }

    public static interface WithdrawalInfoListener {
        public void onSuccess(Integer balance, Integer totalCount, List<WithdrawalInfo> withdrawalInfos);

        public void onFailure(GalnovioException exception);
    }
}
