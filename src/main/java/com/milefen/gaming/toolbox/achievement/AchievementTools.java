/*
 * Singleton task service. achievementAccept finds a task id by key in the locally stored task
 * list, then runs an AchievementTask on a single-thread executor that calls AchieveClient. On
 * success the task stores the returned envelope id in currentId, saves the next gift amount as the
 * interval counter, and reports an AchievementAccept event. multiple then uses currentId to double
 * that envelope through RedEnvelopeTools. Results go to listeners through a Handler on the main
 * looper, except the guard failure in multiple, which is reported at once on the caller's thread.
 */
package com.milefen.gaming.toolbox.achievement;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import app.event.GameEvent;
import app.reward.api.ErrorMessages;
import app.task.achieve.AchieveClient;
import app.task.achieve.AchieveResponse;
import sdk.reporting.LocalConfigManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务系统
 */
public class AchievementTools {
    private static final Logger logger = new Logger(AchievementTools.class.getSimpleName());
    private static AchievementTools instance;

    private final AchieveClient client;
    private final Handler mainHandler;
    private final Context context;
    /**
     * -1 means no envelope is known yet. The field is written on the executor thread by
     * AchievementTask and read by multiple on the caller's thread.
     */
    private int currentId = -1;

    private final BlockingQueue<Runnable>
            taskQueue = new LinkedBlockingQueue<>();
    //线程池
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
            1, TimeUnit.SECONDS, taskQueue);

    /**
     * Lazy singleton. Only the first Context passed in is kept and used for the client, the
     * Handler and RedEnvelopeTools.
     */
    public static synchronized AchievementTools getInstance(Context context) {
        if (instance == null) {
            instance = new AchievementTools(context);
        }
        return instance;
    }

    private AchievementTools(Context context) {
        this.context = context;
        this.client = new AchieveClient(context);
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public void multiple(final AchievementMultipleListener listener) {
        // With no envelope from an earlier accepted task, the call fails right away with
        // NO_DOUBLING_ENVELOPE, synchronously and not posted to the main thread.
        if (currentId == -1) {
            listener.onFailure(new GalnovioException(ErrorMessages.NO_DOUBLING_ENVELOPE));
            return;
        }
        RedEnvelopeTools.create(context, "inner").multipleRedEnvelope(Long.valueOf(currentId), new RedEnvelopeTools.MultipleRedEnvelopeListener() {
            @Override
            public void onSuccess(Integer multiple, Integer intervalAmount, Map coinResource) {
                // Stores the new interval amount as the counter, the same value AchievementTask
                // writes from nextGiftAmount.
                LocalConfigManager.getInstance().setIntervalCounter(intervalAmount);
                listener.onMultipleSuccess(multiple, intervalAmount);
            }

            @Override
            public void onFailure(GalnovioException e) {
                // Wrapping keeps the cause's error code, because the Exception constructor copies
                // it from a GalnovioException cause.
                listener.onFailure(new GalnovioException(e));
            }
        });
    }

    public interface AchievementMultipleListener {
        void onMultipleSuccess(int multipleAmount, int nextGiftAmount);

        void onFailure(GalnovioException e);
    }

    /**
     * 接受任务回调
     */
    public interface AchievementListener {
        void onAcceptAchievement(int amount, int intervalCount);

        void onAchievementFailure(GalnovioException e);
    }

    public List<AchievementModel> getAchievementList() {
        return LocalConfigManager.getInstance().getAchievements();
    }

    public void achievementAccept(String key, AchievementListener listener) {
        List<AchievementModel> list = getAchievementList();
        Integer achievementId = null;
        // Linear search; the first model whose key matches wins, so duplicate keys resolve to the
        // earliest entry.
        for (AchievementModel model : list) {
            if (model.getAchievementKey().equals(key)) {
                achievementId = model.getAchievementId();
                break;
            }
        }
        if (achievementId != null) {
            executor.execute(new AchievementTask(key, achievementId, listener));
        } else {
            // An unknown key never reaches the executor; the INVALID_TASK_KEY failure is posted to
            // the main thread.
            mainHandler.post(() -> notifyFailure(listener));
        }
    }

    private static void notifyFailure(AchievementListener listener) {
        listener.onAchievementFailure(new GalnovioException(ErrorMessages.INVALID_TASK_KEY));
    }

    public class AchievementTask implements Runnable {
        private final int achievementId;
        private final String key;
        private final AchievementListener listener;

        public AchievementTask(String key, int achievementId, AchievementListener listener) {
            this.achievementId = achievementId;
            this.key = key;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // Read before the request so the value from before this accept can be compared
                // below.
                int intervalCounter = LocalConfigManager.getInstance().getIntervalCounter();
                final AchieveResponse response = client.achieve(achievementId);
                // With a null listener the request is still sent, but the response is ignored:
                // currentId, the counter and the event are all left untouched.
                if (null != listener) {
                    if (response.getCode() == 0) {
                        // A code of 0 can still carry an error in its data; that case goes to
                        // dispatchServerError instead of success.
                        if (null == response.getData().getError()) {
                            final int achievementAmount = response.getData().getAmount();
                            final int nextGiftAmount = response.getData().getNextGiftAmount();
                            // Updated only when the response has an envelope id, so an earlier id
                            // stays available to multiple.
                            if (null != response.getData().getEnvelopeId()) {
                                currentId = response.getData().getEnvelopeId();
                            }
                            LocalConfigManager.getInstance().setIntervalCounter(nextGiftAmount);
                            // A counter of 0 before this request marks the first bonus. For
                            // example, a stored 0 followed by a nextGiftAmount of 5 fires
                            // onFirstBonusOpen once and leaves the counter at 5.
                            if (intervalCounter == 0) {
                                GalnovioEvents.onFirstBonusOpen();
                            }
                            // 上报任务领取事件
                            Map<String, Object> params = new HashMap<>();
                            // The event is sent with an empty params map when the key is null.
                            if (null != key) {
                                params.put("key", key);
                            }
                            GalnovioEvents.sendInnerEvent(GameEvent.GameEventType.AchievementAccept, params);
                            mainHandler.post(() -> dispatchAccept(achievementAmount, nextGiftAmount));
                        } else {
                            mainHandler.post(() -> dispatchServerError(response));
                        }
                    } else {
                        mainHandler.post(() -> dispatchFailure(response));
                    }
                }
            } catch (Exception e) {
                // Exceptions are posted to the main thread only when a listener exists; the stack
                // trace is printed either way.
                if (null != listener) {
                    mainHandler.post(() -> dispatchException(e));
                }
                e.printStackTrace();
            }
        }

        /**
         * Wraps the non-zero response using GalnovioException's format for the message.
         */
        private void dispatchFailure(final AchieveResponse response) {
            listener.onAchievementFailure(new GalnovioException(response));
        }

        private void dispatchException(Exception e) {
            listener.onAchievementFailure(new GalnovioException(e));
        }

        private void dispatchServerError(AchieveResponse response) {
            listener.onAchievementFailure(new GalnovioException(response.getData().getError()));
        }

        private void dispatchAccept(int achievementAmount, int nextGiftAmount) {
            listener.onAcceptAchievement(achievementAmount, nextGiftAmount);
        }
    }
}
