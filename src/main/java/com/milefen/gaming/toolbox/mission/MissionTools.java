/*
 * Sends mission progress to the task server and delivers results to listener callbacks on the main
 * thread. completeMission looks the key up in the locally stored mission map, converts the entry
 * to a TaskProgress and queues a DailyTask, while getCompletedMissions queues a CompletedMissions
 * fetch. Both run one at a time on a single worker thread. A granted report stores its reward id
 * on the shared instance, and multiple works only after that, since it sends the stored id to
 * RedEnvelopeTools. The granted path also updates the local interval counter and mission count,
 * and logs in again when the day has changed.
 */
package com.milefen.gaming.toolbox.mission;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.Toolbox;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import app.event.GameEvent;
import sdk.reporting.LocalConfigManager;
import app.reward.api.ErrorMessages;
import app.task.report.TaskClient;
import app.task.report.TaskProgress;
import app.task.report.TaskResponse;
import app.sdk.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MissionTools {

    /**
     * Unbounded queue, so execute never rejects a task for lack of room; tasks wait here in
     * submission order.
     */
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();

    /**
     * One core and one maximum thread, so queued reports and fetches run strictly one after
     * another, never in parallel. The one-second keep-alive only affects threads above the core
     * size, so the single worker is not timed out.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1,
            1,
            1,
            TimeUnit.SECONDS,
            taskQueue);
    private static final Logger LOGGER = new Logger(MissionTools.class.getSimpleName());
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static MissionTools instance;
    private final Context context;
    private final TaskClient missionApi;
    /**
     * Bound to the context's main looper, so each callback posted through it runs on the main
     * thread.
     */
    private final Handler mainHandler;

    /**
     * Reward id from the latest granted mission report. -1 means none has been granted since this
     * instance was built, and multiple refuses to run in that state.
     */
    private int rewardId = -1;

    private MissionTools(@NonNull Context context) {
        this.context = context;
        missionApi = new TaskClient(context);
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Static accessor the inner task classes use to post results back to the main thread.
     */
    static Handler getMainHandler(MissionTools missionTools) {
        return missionTools.mainHandler;
    }

    private static void notifyFailure(@NonNull DailyListener listener) {
        listener.onFailure(new GalnovioException(ErrorMessages.INVALID_TASK_KEY));
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The context from the
     * first call is the one kept, and later contexts are ignored.
     */
    public static synchronized MissionTools getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new MissionTools(context);
        }
        return instance;
    }

    public void completeMission(String key, @NonNull DailyListener listener) {
        // Raw map from the locally stored mission task configuration, keyed by mission key.
        Map missionTaskMap = LocalConfigManager.getInstance().getMissionTask().getTaskMap();

        if (missionTaskMap.containsKey(key)) {
            // Round-trips the entry through JSON so that whatever type the map holds is rebuilt as
            // a TaskProgress carrying its mission id and multiple.
            String mission = new Gson().toJson(missionTaskMap.get(key));
            TaskProgress missionTaskProgress = new Gson().fromJson(mission, TaskProgress.class);

            executor.execute(new DailyTask(key, missionTaskProgress.getMissionId(), missionTaskProgress.getMultiple(), listener));
        }
        else {
            // Posted rather than called directly, so the listener hears of an unknown key on the
            // main thread after this method returns, just as it does for queued reports.
            mainHandler.post(() -> notifyFailure(listener));
        }

    }

    public void getCompletedMissions(@NonNull GetCompletedMissionsListener listener) {
        // Queued behind any pending mission reports on the same single worker.
        executor.execute(new CompletedMissions(listener));
    }

    public List<MissionConfig> getMissionList() {
        return LocalConfigManager.getInstance().getMissionTask().getMissionList();
    }

    public void multiple(@NonNull MissionMultipleListener listener) {
        // Without a granted reward there is nothing to multiply. This failure is delivered
        // synchronously on the caller's thread, unlike the posted callbacks elsewhere in this
        // class.
        if (rewardId == -1) {
            listener.onFailure(new GalnovioException(ErrorMessages.MULTIPLE_NOT_COMPLETED));
        }
        else {
            // The stored reward id is widened to Long for the red envelope request.
            RedEnvelopeTools.create(context, "inner_use").multipleRedEnvelope(Long.valueOf(rewardId), new RedEnvelopeTools.MultipleRedEnvelopeListener() {
                @Override
                public void onFailure(@NonNull GalnovioException exception) {
                    listener.onFailure(new GalnovioException(exception));
                }

                @Override
                public void onSuccess(Integer total, Integer remain, Map infoList) {
                    // The remaining value becomes the new interval counter, the same counter that
                    // a granted mission report overwrites with its balance.
                    LocalConfigManager.getInstance().setIntervalCounter(remain);
                    listener.onMultipleSuccess(total, remain);
                }
            });
        }
    }


    /**
     * Fetches the server's completed-mission list on the worker thread and reports the list, or
     * the failure, on the main thread.
     */
    public class CompletedMissions implements Runnable {

        private final GetCompletedMissionsListener listener;

        public CompletedMissions(@NonNull GetCompletedMissionsListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // Blocking call, made on the worker thread and not on the main thread.
                TaskResponse taskResponse = missionApi.complete();

                // Code 0 marks success. Any other code is passed on as a failure built from the
                // whole response.
                if (taskResponse.getCode() == 0) {
                    List<Map> completedMissionList = taskResponse.getDataList();
                    List<MissionCompletedModel> missionCompletedModelList = new ArrayList<>();

                    Gson gson = new Gson();

                    for (Map m : completedMissionList) {
                        // Each raw map is rebuilt as a MissionCompletedModel through a JSON
                        // round-trip, so only its count and taskKey fields are kept.
                        MissionCompletedModel missionCompletedModel = gson.fromJson(gson.toJson(m), MissionCompletedModel.class);
                        missionCompletedModelList.add(missionCompletedModel);
                    }

                    getMainHandler(MissionTools.this).post(() -> reportSuccess(missionCompletedModelList));
                }
                else {
                    getMainHandler(MissionTools.this).post(() -> reportError(taskResponse));
                }
            } catch (Exception exception) {
                getMainHandler(MissionTools.this).post(() -> reportException(exception));
            }
        }

        private void reportSuccess(@NonNull List<MissionCompletedModel> missionCompletedModelList) {
            listener.onSuccess(missionCompletedModelList);
        }

        private void reportError(@NonNull TaskResponse taskResponse) {
            listener.onFailure(new GalnovioException(taskResponse));
        }

        private void reportException(@NonNull Exception exception) {
            listener.onFailure(new GalnovioException(exception));
        }
    }

    /**
     * Reports one mission completion on the worker thread, updates local counters and events when
     * the reward is granted, and posts the outcome to the listener on the main thread.
     */
    public class DailyTask implements Runnable {
        private final int missionId;
        private final DailyListener listener;
        private final int multiple;
        private final String missionKey;

        public DailyTask(@NonNull String key, int id, int multiple, @NonNull DailyListener listener) {
            this.listener = listener;
            this.missionId = id;
            this.multiple = multiple;
            this.missionKey = key;
        }

        @Override
        public void run() {
            try {
                // Read before the report, so it holds the state before this completion. A value of
                // 0 here triggers the first-bonus event below.
                int intervalCounter = LocalConfigManager.getInstance().getIntervalCounter();

                TaskResponse taskResponse = missionApi.report(missionId, multiple);
                // With a null listener the report is still sent, but nothing below runs, so no
                // reward id, counter or event is updated.
                if (listener != null) {
                    if (taskResponse.getCode() == 0) {
                        // an empty error message means the reward was granted
                        if (StringUtils.isEmpty(taskResponse.getData().getErrorMessage())) {
                            final int amount = taskResponse.getData().getAmount();
                            final int balance = taskResponse.getData().getBalance();

                            int currentRewardId = taskResponse.getData().getRewardId();
                            // Saved on the shared instance so that a later multiple call can
                            // multiply this reward; each granted report replaces the previous id.
                            setRewardId(currentRewardId);

                            // The server balance becomes the new interval counter. For example,
                            // with a counter of 0 before this report and a balance of 50 returned,
                            // the counter becomes 50 and the first-bonus event fires; the next
                            // report reads 50 and does not fire it.
                            LocalConfigManager.getInstance().setIntervalCounter(balance);

                            if (intervalCounter == 0) {
                                GalnovioEvents.onFirstBonusOpen();
                            }

                            Map<String, Object> params = new HashMap<>();

                            if (missionKey != null) {
                                params.put("key", missionKey);
                            }

                            // The MissionComplete event carries the mission key under "key" when
                            // one is set, and otherwise sends an empty parameter map.
                            GalnovioEvents.sendInnerEvent(GameEvent.GameEventType.MissionComplete, params);

                            // When the stored login date differs from today's date, the user logs
                            // in again before the listener is told. The mission count is reduced
                            // whichever way the login ends.
                            if (!LocalConfigManager.getInstance().getTodayDate().equals(LocalConfigManager.getInstance().getUserLoginDate())) {
                                Toolbox toolbox = Toolbox.getInstance(context);
                                toolbox.login(LocalConfigManager.getInstance().getSdkVersionTag(), new Toolbox.LoginListener() {
                                    @Override
                                    public void onFailure(GalnovioException error) {
                                        String info = "onFailure: relogin " + error;
                                        LocalConfigManager.getInstance().reduceMissionCount(DailyTask.this.missionKey);
                                        // A failed login does not fail the mission: the listener
                                        // still gets success, with the balance from the report.
                                        getMainHandler(MissionTools.this).post(() -> notifySuccess(amount, balance));
                                    }

                                    @Override
                                    public void onSuccess(boolean isLogin, int accountBalance, RedEnvelopeConfig redEnvelopeConfig) {
                                        LocalConfigManager.getInstance().reduceMissionCount(DailyTask.this.missionKey);
                                        // After a successful login the listener gets the account
                                        // balance from the login instead of the report's balance.
                                        getMainHandler(MissionTools.this).post(() -> notifySuccessAfterRelogin(amount, accountBalance));
                                    }

                                    private void notifySuccessAfterRelogin(int amount, int balance) {
                                        DailyTask.this.listener.onDailySuccess(amount, balance);
                                    }

                                    private void notifySuccess(int amount, int balance) {
                                        DailyTask.this.listener.onDailySuccess(amount, balance);
                                    }
                                });
                                // Ends run here; the success callback is posted later from the
                                // login listener.
                                return;
                            }
                            else {
                                // Same day: reduces the local mission count and reports the
                                // report's amount and balance right away.
                                LocalConfigManager.getInstance().reduceMissionCount(missionKey);
                                getMainHandler(MissionTools.this).post(() -> notifySuccess(amount, balance));
                            }
                        }
                        else {
                            // Code 0 with a non-empty error message is a refusal, and the listener
                            // gets that message as the failure.
                            getMainHandler(MissionTools.this).post(() -> reportFailure(taskResponse));
                        }
                    }
                    else {
                        // A non-zero code fails with an exception built from the whole response.
                        getMainHandler(MissionTools.this).post(() -> reportResultFailure(taskResponse));
                    }
                }
            } catch (Exception exception) {
                // Exceptions are reported only to a non-null listener, and the stack trace is
                // printed in both cases.
                if (listener != null) {
                    getMainHandler(MissionTools.this).post(() -> reportException(exception));
                }
                exception.printStackTrace();
            }
        }

        private void notifySuccess(int amount, int balance) {
            listener.onDailySuccess(amount, balance);
        }

        private void reportResultFailure(@NonNull TaskResponse taskResponse) {
            listener.onFailure(new GalnovioException(taskResponse));
        }

        private void reportException(@NonNull Exception exception) {

            listener.onFailure(new GalnovioException(exception));
        }

        private void reportFailure(@NonNull TaskResponse taskResponse) {
            listener.onFailure(new GalnovioException(taskResponse.getData().getErrorMessage()));
        }
    }


    /**
     * Callbacks for completeMission; this class invokes both of them through the main handler.
     */
    public interface DailyListener {
        void onDailySuccess(int amount, int balance);

        void onFailure(@NonNull GalnovioException exception);
    }

    /**
     * Callbacks for multiple. onFailure arrives on the caller's thread when no reward id is
     * stored.
     */
    public interface MissionMultipleListener {
        void onMultipleSuccess(int total, int remain);

        void onFailure(@NonNull GalnovioException exception);
    }

    /**
     * Callbacks for getCompletedMissions, invoked on the main thread.
     */
    public interface GetCompletedMissionsListener {
        void onSuccess(@NonNull List<MissionCompletedModel> completedTasks);

        void onFailure(@NonNull GalnovioException exception);
    }

    /**
     * Called from the worker thread inside DailyTask after a granted report, so the latest grant
     * wins.
     */
    private void setRewardId(int id) {
        this.rewardId = id;
    }
}
