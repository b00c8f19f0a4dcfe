/*
 * Serves as one app-wide entry point for a game's ranking tasks. Each public call first looks its
 * key up in the task list from LocalConfigManager; a rank type of 0 means the key is invalid.
 * Network work is queued on a single-thread executor, so submissions and fetches run one at a time
 * in call order. The worker tasks call RankingApi and save the returned score and rank locally, in
 * the history slot when the task's ranking mode is 1 and in today's slot otherwise. Results of
 * queued work and of reward claims reach listeners through a main-looper Handler, and one pending
 * unclaimed reward is held until receiveReward redeems it.
 */
package com.milefen.gaming.toolbox.ranking;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.toolbox.CommonResponseDataRank;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import app.event.GameEvent;
import sdk.reporting.LocalConfigManager;
import app.reward.api.ApiResponse;
import app.reward.api.Task;
import app.reward.api.ErrorMessages;
import app.sdk.core.api.ranking.RankingApi;
import app.sdk.core.api.ranking.UnclaimedReward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RankingTools {

    private final static Logger logger = new Logger(RankingTools.class.getSimpleName());
    /**
     * Lazily created singleton; after the first getInstance call every caller gets this same
     * object.
     */
    private static RankingTools instance;
    private final RankingApi rankingClient;
    private final Handler mainHandler;
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * One core and one maximum thread over an unbounded queue, so the pool never grows past one
     * thread and queued tasks run strictly one after another in submission order; a score
     * submission queued before a fetch therefore finishes, local saves included, before the fetch
     * starts.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1,
            1,
            1,
            TimeUnit.SECONDS,
            taskQueue
    );
    /**
     * Static and set only when the singleton is first built; receiveReward passes it to
     * RedEnvelopeTools.
     */
    private static Context appContext;
    /**
     * The single pending reward; null means there is nothing to claim, and it is set back to null
     * after a successful receiveReward.
     */
    private UnclaimedReward rewardData;

    private RankingTools(Context context) {
        rankingClient = new RankingApi(context);
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * A context passed on later calls is ignored once the instance exists; the first context also
     * supplies the main looper on which all posted callbacks run.
     */
    public static RankingTools getInstance(Context context) {
        if (instance == null) {
            instance = new RankingTools(context);
            RankingTools.appContext = context;
        }
        return instance;
    }

    /**
     * Decides whether a score is sent to the server. For a task in ranking mode 1 the new score
     * must strictly beat the stored history score: with 120 stored, 120 gives false and 121 gives
     * true. Any other mode always gives true. An unknown key, or any exception while reading
     * tasks, yields false, and MarkScoreTask then skips the network call.
     */
    private boolean isBetterScore(String rankingKey, int newScore) {
        boolean isExist = false;
        boolean isBetterScore = false;
        try {
            // 只能获取当前tasks中存在的key
            List<Task> taskList = LocalConfigManager.getInstance().getTasks();
            for(Task t :
                    taskList){
                if (rankingKey.equals(t.getKey())){
                    if(t.getRankingMode() == 1){
                        //历史
                        if(newScore > getHistoryScore(rankingKey)){
                            isBetterScore = true;
                        }
                    } else {
                        isBetterScore = true;
                    }

                    isExist = true;
                    break;
                }
            }

            if (!isExist){
                logger.w("rankingKey: " + rankingKey + " don't exist");
            }
        }catch (Exception e){
            logger.w("error: " + e);
        }
        return isBetterScore;
    }

    private int getHistoryScore(String rankingKey) {
            return LocalConfigManager.getInstance().getHistoryScore(rankingKey);
    }

    private int getTodayScore(String rankingKey) {
        return LocalConfigManager.getInstance().getTodayScore(rankingKey);
    }

    /**
     * Stores the score without comparing it: in the history slot for ranking mode 1 and in today's
     * slot otherwise. An unknown key writes nothing. MarkScoreTask calls this only after the
     * server accepted the score.
     */
    private void saveScore(int newScore, String rankingKey) {
        List<Task> taskList = LocalConfigManager.getInstance().getTasks();
        for(Task t :
                taskList){
            if (rankingKey.equals(t.getKey())){
                if(t.getRankingMode() == 1){
                    LocalConfigManager.getInstance().updateHistoryScore(newScore, rankingKey);
                } else {
                    LocalConfigManager.getInstance().updateTodayScore(newScore, rankingKey);
                }
                break;
            }
        }
    }

    /**
     * Uses the same mode split as saveScore, but for the rank; both task classes call it only with
     * a rank above zero.
     */
    private void saveRanking(int ranking, String rankingKey) {
        List<Task> taskList = LocalConfigManager.getInstance().getTasks();
        for(Task t :
                taskList){
            if (rankingKey.equals(t.getKey())){
                if(t.getRankingMode() == 1){
                    LocalConfigManager.getInstance().saveHistoryRanking(ranking, rankingKey);
                } else {
                    LocalConfigManager.getInstance().saveTodayRanking(ranking, rankingKey);
                }
                break;
            }
        }
    }

    //提交分数
    public void submitScore(int score, String rankingKey, MarkScoreListener callback) {
        // A rank type of 0 comes from a key missing from the task list, from a task whose rank
        // type is 0, or from a failed lookup. That case is reported to the callback at once on the
        // calling thread; valid keys are handled later on the executor and answered on the main
        // thread.
        int rankType = 0;
        try {
            List<Task> taskList = LocalConfigManager.getInstance().getTasks();
            for(Task t :
                    taskList){
                if (rankingKey.equals(t.getKey())){
                    rankType = t.getRankType();
                    break;
                }
            }
        }  catch (Exception e){
            e.printStackTrace();
        }
        if(rankType == 0){
            logger.w("submitScore: " + rankingKey + ": " +"请传正确的key");
            callback.onFailure(new GalnovioException(ErrorMessages.INVALID_TASK_KEY));
        } else {
            executor.execute(new MarkScoreTask(score, rankingKey, rankType, callback));
        }
    }

    //获取排行榜
    public void getRankingList(String rankingKey, RankListListener callback) {
        // Same as the three-argument form with a null lotteryRes, which is passed on to the list
        // request.
        getRankingList(rankingKey,null, callback);
    }

    //获取排行榜
    public void getRankingList(String rankingKey, String lotteryRes, RankListListener callback) {
        // Unlike submitScore, this task lookup has no try/catch, so an exception from reading the
        // tasks reaches the caller.
        int rankType = 0;
        List<Task> taskList = LocalConfigManager.getInstance().getTasks();
        for(Task t :
                taskList){
            if (rankingKey.equals(t.getKey())){
                rankType = t.getRankType();
                break;
            }
        }

        if(rankType == 0){
            callback.onFailure(new GalnovioException(ErrorMessages.INVALID_TASK_KEY));
        } else {
            executor.execute(new RankListTask(rankingKey, rankType, lotteryRes, callback));
        }
    }


    //获取排名
    @Deprecated
    public int getRankingWithKey(String rankingKey) {
        // Reads only local storage, never the server. It returns the rank last saved for the
        // task's mode, or -1 when the key is not among the tasks. MarkScoreTask uses it to report
        // a rank when a score was not submitted.
        int rank = -1;
        boolean isExist = false;
        List<Task> taskList = LocalConfigManager.getInstance().getTasks();
        for(Task t :
                taskList){
            if (rankingKey.equals(t.getKey())){
                isExist = true;
                if(t.getRankingMode() == 1){
                    //历史
                    rank = LocalConfigManager.getInstance().getHistoryRank(rankingKey);
                } else {
                    rank = LocalConfigManager.getInstance().getTodayRanking(rankingKey);
                }
                break;
            }
        }

        if (!isExist){
            logger.w("getRankingWithKey: " + rankingKey + " don't exist");
        }
        return rank;
    }

    //获取分数、排名
    public void getRankingAndScoreWithKey(String rankingKey, GetRankingListener callback) {
        getRankingAndScoreWithKey(rankingKey, null, callback);
    }

    //获取分数、排名
    public void getRankingAndScoreWithKey(String rankingKey, String lotteryRes, GetRankingListener callback) {
        // Uses the same key check as submitScore; a valid key queues a GetRankingTask, which
        // reports the server's rank and score.
        int rankType = 0;
        try {
            List<Task> taskList = LocalConfigManager.getInstance().getTasks();
            for(Task t :
                    taskList){
                if (rankingKey.equals(t.getKey())){
                    rankType = t.getRankType();
                    break;
                }
            }
        }  catch (Exception e){
            e.printStackTrace();
        }
        if(rankType == 0){
            logger.w("getRankingAndScoreWithKey: " + rankingKey + ": " +"请传正确的key");
            callback.onFailure(new GalnovioException(ErrorMessages.INVALID_TASK_KEY));
        } else {
            executor.execute(new GetRankingTask(rankingKey, rankType, lotteryRes, callback));
        }
    }

    //获取分数
    @Deprecated
    public int getMaxScoreWithKey(String rankingKey) {
        // Returns the locally stored score for the key's mode; 0 is also the result for an unknown
        // key or a failure while reading tasks.
        boolean isExist = false;
        int res = 0;
        try {
            List<Task> taskList = LocalConfigManager.getInstance().getTasks();
            for(Task t :
                    taskList){
                if (rankingKey.equals(t.getKey())){
                    isExist = true;
                    if(t.getRankingMode() == 1){
                        //历史
                        res = getHistoryScore(rankingKey);
                    } else {
                        res = getTodayScore(rankingKey);
                    }
                    break;
                }
            }

            if (!isExist){
                logger.w("getMaxScoreWithKey: " + rankingKey + " don't exist");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Compares from the task's side, so tasks with a null key are skipped. Returns an empty list
     * instead of null when no task matches or the matching task has no reward list.
     */
    public List<RankingRewardInfo> getRewardInfoList(String rankingKey) {
        List<RankingRewardInfo> list = null;
        List<Task> taskList = LocalConfigManager.getInstance().getTasks();
        for(Task t :
                taskList){
            if (t.getKey() != null && t.getKey().equals(rankingKey)){
                list = t.getRewardInfoList();
                break;
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Stamps the current time as the fetch time on the given reward object; passing null clears
     * any pending reward.
     */
    public void setUnclaimedData(UnclaimedReward rewardData) {
        this.rewardData = rewardData;
        if(this.rewardData != null){
            this.rewardData.setFetchTime(System.currentTimeMillis());
        }
    }


    /**
     * True only when a reward is held, its amount is positive and its end time is still ahead:
     * amount 5 ending at now plus 60000 ms qualifies, while amount 0 never does.
     */
    public boolean canReceiveReward() {
        return rewardData != null && rewardData.getAmount() > 0 && getRewardEndTimestamp() > System.currentTimeMillis();
    }

    public String getDesc() {
        if (rewardData == null) {
            return "";
        }
        return rewardData.getDesc();
    }

    public int getRewardAmount() {
        if (rewardData == null) {
            return 0;
        }
        return rewardData.getAmount();
    }

    /**
     * With no reward held it returns a time ten seconds in the past, so any check that the end
     * lies after now, as in canReceiveReward, fails.
     */
    public long getRewardEndTimestamp() {
        if (rewardData == null) {
            return System.currentTimeMillis() - 10_000L;
        } else {
            return rewardData.getEndTimestamp();
        }
    }

    /**
     * Redeems the held reward by its id through RedEnvelopeTools and relays both outcomes to cb on
     * the main thread. With no reward held, it posts a failure at once and sends no request.
     */
    public void receiveReward(RedEnvelopeTools.ReceiveRewardListener cb) {
        if (rewardData != null) {
            RedEnvelopeTools.create(appContext, "inner_use").receiveReward(rewardData.getRewardId(), new RedEnvelopeTools.ReceiveRewardListener() {
                @Override
                public void onSuccess(int coin, int total) {
                    HashMap<String, Object> map = new HashMap<>();
                    // The description is read and the inner event is sent before rewardData is
                    // cleared, because reading the description from the cleared field would throw.
                    map.put("desc", rewardData.getDesc());
                    GalnovioEvents.sendInnerEvent(GameEvent.GameEventType.ReceiveRankingReward, map);
                    rewardData = null;
                    mainHandler.post(() -> cb.onSuccess(coin, total));
                }

                @Override
                public void onFailure(GalnovioException e) {
                    mainHandler.post(() -> cb.onFailure(e));
                }
            });
        } else {
            mainHandler.post(() -> cb.onFailure(new GalnovioException(ErrorMessages.RECEIVE_REWARD_FAILED)));
        }
    }

    public interface MarkScoreListener {
        void onSuccess();

        void onFailure(GalnovioException e);

        void onUpdateTheList(int myRank, String taskKey);
    }

    /**
     * onSuccess gets the caller's 1-based position in the returned list, or -1 when the caller is
     * not in it.
     */
    public interface RankListListener {
        void onSuccess(int myRank, List<RankingUserInfo> userInfoList);

        void onFailure(GalnovioException e);
    }

    /**
     * onSuccess gets the server's rank and score; both are 0 when a successful response carried no
     * data.
     */
    public interface GetRankingListener {
        void onSuccess(int myRank, int myScore);

        void onFailure(GalnovioException e);
    }


    /**
     * Runs on the executor. A score that does not beat the stored one (see isBetterScore) is not
     * sent; the listener gets success and then the locally saved rank. Otherwise the score goes to
     * the server, and on code 0 it is saved locally before success is posted. The response's rank
     * is used and saved only when above 0; otherwise -1 is reported. A nonzero code or any
     * exception becomes onFailure. With a null listener, the method returns before any local save,
     * but a better score is still submitted.
     */
    public class MarkScoreTask implements Runnable {

        private final int score;

        private final String key;

        private final MarkScoreListener listener;
        private final int rankType;

        public MarkScoreTask(int score, String key, int rankType, MarkScoreListener listener) {
            this.score = score;
            this.key = key;
            this.rankType = rankType;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                if (!isBetterScore(key, score)) {
                    if (listener == null) {
                        return;
                    }
                    mainHandler.post(listener::onSuccess);
                    // onSuccess is posted before the rank update, and the Handler runs posts first
                    // in, first out, so listeners always see success before the rank update.
                    int rank = getRankingWithKey(key);
                    mainHandler.post(() -> notifyListUpdated(rank));
                } else {
                    final ApiResponse rsp = rankingClient.submitScore(score, key, rankType);
                    if (listener == null) {
                        return;
                    }
                    // Only code 0 counts as accepted. The score is saved before any callback, so a
                    // later isBetterScore or getMaxScoreWithKey call already compares against it.
                    if (rsp.getCode() == 0) {
                        saveScore(score, key);
                        mainHandler.post(listener::onSuccess);
                        int myRank = -1;
                        if(rsp.getData().getRanking() > 0){
                            myRank = rsp.getData().getRanking();
                        }
                        if (myRank > 0) {
                            saveRanking(myRank, key);
                        }
                        int finalRank = myRank;
                        mainHandler.post(() -> notifyListUpdatedAfterSubmit(finalRank));
                    } else {
                        mainHandler.post(() -> notifyFailure(rsp));
                    }
                }
            } catch (Exception e) {
                // Posted to the main thread, as every other result is.
                if (listener != null) {
                    mainHandler.post(() -> listener.onFailure(new GalnovioException(e)));
                }
                e.printStackTrace();
            }
        }

        private void notifyFailure(ApiResponse rsp) {
            listener.onFailure(new GalnovioException(rsp));
        }

        private void notifyListUpdated(int myRank) {
            listener.onUpdateTheList(myRank, key);
        }

        private void notifyListUpdatedAfterSubmit(int myRank) {
            listener.onUpdateTheList(myRank, key);
        }
    }

    /**
     * Fetches the caller's own rank and score from the server; with a null listener, nothing is
     * requested at all.
     */
    public class GetRankingTask implements Runnable {

        private final GetRankingListener listener;
        private final String key;
        private final int rankType;
        private final String extraKey;

        public GetRankingTask(String key, int rankType, String lotteryRes, GetRankingListener listener) {
            this.key = key;
            this.listener = listener;
            this.rankType = rankType;
            this.extraKey = lotteryRes;
        }

        @Override
        public void run() {
            if (listener == null) {
                return;
            }
            try {
                final ApiResponse rsp = rankingClient.fetchRanking(key, rankType, extraKey);
                if (rsp.getCode() == 0) {
                    // These defaults stay 0 when a successful response has no data, so the
                    // listener gets (0, 0).
                    int rank = 0;
                    int score = 0;
                    if(rsp.getData() != null){
                        rank = rsp.getData().getRanking();
                        score = rsp.getData().getScore();
                    }
                    int finalRank = rank;
                    int finalScore = score;
                    mainHandler.post(() -> notifySuccess(finalRank, finalScore));
                } else {
                    mainHandler.post(() -> notifyFailure(rsp));
                }
            } catch (Exception e) {
                mainHandler.post(() -> notifyError(e));
            }
        }

        private void notifySuccess(int rank, int score) {
            listener.onSuccess(rank, score);
        }

        private void notifyFailure(ApiResponse rsp) {
            listener.onFailure(new GalnovioException(rsp));
        }

        private void notifyError(Exception e) {
            listener.onFailure(new GalnovioException(e));
        }

    }

    /**
     * Fetches the leaderboard and builds display rows from it. The caller's rank is their 1-based
     * position in the returned list, not the row's ranking field: a match at index 2 gives 3. The
     * caller's own row is renamed to a fixed self label before it is copied, and a found rank is
     * saved locally. If the caller is absent, the listener gets -1.
     */
    public class RankListTask implements Runnable {
        private final String key;
        private final int rankType;
        private RankListListener listener;
        private final String extraKey;

        public RankListTask(String key, int rankType, String lotteryRes, RankListListener listener) {
            this.key = key;
            this.rankType = rankType;
            this.listener = listener;
            this.extraKey = lotteryRes;
        }

        @Override
        public void run() {
            try {
                ApiResponse rsp = rankingClient.fetchRankingList(key, rankType, extraKey);
                if (rsp.getCode() == 0) {
                    List<CommonResponseDataRank> dataList = rsp.getData().getRankList();
                    ArrayList<RankingUserInfo> userInfos = new ArrayList<>();
                    int myUserId = LocalConfigManager.getInstance().getReUserId();
                    int myRank = -1;
                    if (dataList != null) {
                        for (CommonResponseDataRank item : dataList) {
                            if (item.getUserId() == myUserId) {
                                myRank = dataList.indexOf(item) + 1;
                                item.setNickname("我");
                            }
                            userInfos.add(new RankingUserInfo(item));
                        }
                    }
                    if (myRank > 0) {
                        saveRanking(myRank, key);
                    }
                    int finalRank = myRank;
                    mainHandler.post(() -> notifySuccess(finalRank, userInfos));
                } else {
                    mainHandler.post(() -> notifyFailure(rsp));
                }
            } catch (Exception e) {
                mainHandler.post(() -> notifyError(e));
            }
        }

        private void notifySuccess(int myRank, List<RankingUserInfo> userInfos) {
            listener.onSuccess(myRank, userInfos);
        }

        private void notifyFailure(ApiResponse rsp) {
            listener.onFailure(new GalnovioException(rsp));
        }

        private void notifyError(Exception e) {
            listener.onFailure(new GalnovioException(e));
        }
    }
}
