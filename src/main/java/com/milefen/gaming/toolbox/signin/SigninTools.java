/*
 * Runs sign-in requests one at a time on a single background worker and posts each outcome to the
 * caller's listener on the main thread. A successful sign-in stores the returned red envelope id
 * and interval target, closes signing, raises the day count and fires a completion event.
 * multiple() later uses that stored id to ask for a multiplied reward. Queries such as the day
 * count or the reward list read the shared sign-in config directly.
 */
package com.milefen.gaming.toolbox.signin;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import app.event.GameEvent;
import app.reward.api.ErrorMessages;
import sdk.reporting.LocalConfigManager;
import app.reward.signin.SigninClient;
import app.reward.signin.SigninResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SigninTools {

    public interface SigninListener {
        void onFailure(GalnovioException exception);

        void onSigninSuccess(int balance, int target);
    }

    /**
     * An immediate failure comes back on the caller's thread when no red envelope id is stored
     * yet.
     */
    public interface SigninMultipleListener {
        void onFailure(GalnovioException exception);

        void onMultipleSuccess(int balance, int target);
    }

    /**
     * One sign-in attempt; the optional signKey is sent with the request and repeated in the
     * completion event.
     */
    public class SigninTask implements Runnable {
        private final SigninListener listener;
        private final String signKey;

        public SigninTask(String signKey, SigninListener listener) {
            this.listener = listener;
            this.signKey = signKey;
        }

        private void notifySuccess(final int balance, final int target) {
            listener.onSigninSuccess(balance, target);
        }

        private void notifyServerFailure(final SigninResponse result) {
            listener.onFailure(new GalnovioException(result.getData().getError()));
        }

        private void notifyException(final Exception exception) {
            listener.onFailure(new GalnovioException(exception));
        }

        private void notifyFailure(final SigninResponse result) {
            listener.onFailure(new GalnovioException(result));
        }

        @Override
        public void run() {
            try {
                // Read before the request because a successful sign-in may overwrite it; a zero
                // value here raises the first-bonus event.
                int counter = LocalConfigManager.getInstance().getIntervalCounter();
                final SigninResponse result = client.signin(signKey);
                // With a null listener the result is dropped, and none of the config updates below
                // run.
                if (listener != null) {
                    // Code 0 with no error in the data counts as success; a nonzero code and an
                    // error in the data go to separate failure paths.
                    if (result.getCode() == 0) {
                        if (result.getData().getError() == null) {
                            int balance = result.getData().getBalance();
                            int target = result.getData().getTarget();
                            if (result.getData().getRedEnvelopeId() != null) {
                                // Kept in the shared field that multiple() reads; the old value
                                // stays when the response carries none.
                                redEnvelopeId = result.getData().getRedEnvelopeId().intValue();
                            }
                            // Only a positive target replaces the stored interval counter.
                            if (target > 0) {
                                LocalConfigManager.getInstance().setIntervalCounter(target);
                            }
                            if (counter == 0) {
                                GalnovioEvents.onFirstBonusOpen();
                            }
                            // Signing stays closed after this, because setAllowSign cannot reopen
                            // it.
                            LocalConfigManager.getInstance().getSigninConfig().setAllowSign(false);
                            // The count is raised before the event reads it, so the event's key
                            // holds the new day count, for example 3 after the third sign-in.
                            LocalConfigManager.getInstance().getSigninConfig().updateCount();
                            Map<String, Object> params = new HashMap<>();
                            params.put("key", LocalConfigManager.getInstance().getSigninConfig().getCount());
                            if (null != signKey) {
                                params.put("sign_key", signKey);
                            }
                            GalnovioEvents.sendInnerEvent(GameEvent.GameEventType.SigninComplete, params);
                            // Callbacks are posted to the main looper, so the worker thread never
                            // calls listeners directly.
                            mainHandler.post(() -> notifySuccess(balance, target));
                        } else {
                            mainHandler.post(() -> notifyServerFailure(result));
                        }
                    } else {
                        mainHandler.post(() -> notifyFailure(result));
                    }
                }
            } catch (final Exception e) {
                // Any exception, including one from a response with null data, is reported as a
                // failure and printed.
                if (listener != null) {
                    mainHandler.post(() -> notifyException(e));
                }
                e.printStackTrace();
            }
        }
    }

    private static final Logger logger = new Logger(SigninTools.class.getSimpleName());
    private final Context context;
    /**
     * Stays -1 until a sign-in response carries a red envelope id; it is written on the worker
     * thread and read by multiple().
     */
    private int redEnvelopeId = -1;
    private final SigninClient client;
    private final Handler mainHandler;
    /**
     * An unbounded queue with one core thread and one maximum thread, so tasks wait and run
     * strictly in submission order.
     */
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
        queue);
    private static SigninTools instance;

    private SigninTools(Context context) {
        this.context = context;
        this.client = new SigninClient(context);
        this.mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * The first context passed is the one kept for the client, the handler and red envelope calls;
     * later contexts are ignored.
     */
    public static synchronized SigninTools getInstance(Context context) {
        if (instance == null) {
            instance = new SigninTools(context);
        }
        return instance;
    }


    public boolean allowMultiple() {
        return LocalConfigManager.getInstance().getSigninConfig().getMultiple() > 1;
    }

    public boolean allowSign() {
        return LocalConfigManager.getInstance().getSigninConfig().allowSign();
    }

    public void completeSignin(SigninListener listener) {
        completeSignin(null, listener);
    }

    public void completeSignin(String key, SigninListener listener) {
        executor.execute(new SigninTask(key, listener));
    }

    public int getSigninDays() {
        return LocalConfigManager.getInstance().getSigninConfig().getCount();
    }

    public List<Integer> getSigninList() {
        return LocalConfigManager.getInstance().getSigninConfig().getConfigList();
    }

    /**
     * Needs a red envelope id from an earlier successful sign-in on this instance, and fails at
     * once otherwise.
     */
    public void multiple(SigninMultipleListener listener) {
        if (redEnvelopeId == -1) {
            listener.onFailure(new GalnovioException(ErrorMessages.MULTIPLE_NOT_COMPLETED));
        } else {
            RedEnvelopeTools.create(context, "inner")
                    .multipleRedEnvelope(Long.valueOf(redEnvelopeId), new RedEnvelopeTools.MultipleRedEnvelopeListener() {
                        @Override
                        public void onFailure(GalnovioException exception) {
                            listener.onFailure(exception);
                        }

                        @Override
                        public void onSuccess(Integer balance, Integer interval, Map<String, Integer> config) {
                            // The interval from the multiply response replaces the stored counter
                            // before the listener sees it.
                            LocalConfigManager.getInstance().setIntervalCounter(interval);
                            listener.onMultipleSuccess(balance, interval);
                        }
                    });
        }
    }
}
