/*
 * Keeps the turntable login state as a singleton. login queues a LoginTask on a single-thread
 * executor, which calls LoginApi and updates the shared loggedIn, initialized and config fields
 * from the response code. Results reach the caller's LoginListener through a Handler on the main
 * looper. The fields are written on the executor thread and read on the main thread, by isEnabled
 * and by the success callback.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.utils.Logger;

import app.reward.api.ApiResponse;
import app.reward.api.LoginApi;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 转盘功能接口
 */
public class TurntableTools {
    private static Logger logger = new Logger(TurntableTools.class.getSimpleName());
    private static TurntableTools instance;
    private final LoginApi client;
    private final Handler mainHandler;
    private final BlockingQueue<Runnable>
            taskQueue = new LinkedBlockingQueue<>();
    //线程池
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
            1, TimeUnit.SECONDS, taskQueue);
    private boolean loggedIn;
    private boolean initialized;
    private CommonConfig config = new CommonConfig(new HashMap<String, String>());

    private TurntableTools(Context context) {
        this.mainHandler = new Handler(context.getMainLooper());
        this.client = new LoginApi(context);
        reset();
    }

    /**
     * Lazy singleton. Only the Context from the first call is used to build the Handler and the
     * client; contexts passed on later calls are ignored.
     */
    public static synchronized TurntableTools getInstance(Context context) {
        if (instance == null) {
            instance = new TurntableTools(context);
        }
        return instance;
    }

    /**
     * 转盘登录回调接口
     */
    public interface LoginListener {
        void onSuccess(boolean loggedIn, String nextPriceId, String nextPriceShowType, CommonConfig config);

        void onFailure(Exception e);
    }
    /**
     * 转盘功能登录
     *
     * @param listener 转盘登录回调接口
     */
    public void login(TurntableTools.LoginListener listener) {
        executor.execute(new TurntableTools.LoginTask(listener));
    }

    public class LoginTask implements Runnable {
        private final LoginListener listener;

        public LoginTask(LoginListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                ApiResponse response = client.login();
                // An unusable status clears the state but still takes the success path, so the
                // listener gets loggedIn false and an empty config, with no failure.
                if (response.getCode() == ToolboxRequester.STATUS_CODE_UNUSABLE) {
                    reset();
                } else if (response.getCode() == 0) {
                    loggedIn = true;
                    initialized = true;
                    config = response.getData().getConfig();
                } else {
                    // Any other code clears the state and reports a failure built from the
                    // response. The return stops onLoginResponse from also sending a success.
                    reset();
                    dispatchFailure(new GalnovioException(response));
                    return;
                }
                onLoginResponse(response);
            } catch (Exception e) {
                // Exceptions from the request or from reading the response are sent to onFailure
                // on the main thread; the state fields are left as they were.
                dispatchFailure(e);
                logger.errorLog("login exception. ", e);
            }
        }

        private void onLoginResponse(final ApiResponse response) {
            final String nextPriceId;
            final String nextPriceShowType;
            // With no data, both next-price values become "" rather than null. For example, the
            // unusable-status path with a null data sends ("", "").
            if (response.getData() != null) {
                nextPriceId = response.getData().getNextPriceId();
            } else {
                nextPriceId = "";
            }
            if (response.getData() != null) {
                nextPriceShowType = response.getData().getNextPriceShowType();
            } else {
                nextPriceShowType = "";
            }
            // dispatchSuccess reads loggedIn and config when the posted runnable runs on the main
            // thread, not when it is posted.
            mainHandler.post(() -> dispatchSuccess(nextPriceId, nextPriceShowType));
        }

        private void dispatchFailure(final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(e);
                }
            });
        }

        private void dispatchSuccess(String nextPriceId, String nextPriceShowType) {
            listener.onSuccess(loggedIn, nextPriceId, nextPriceShowType, config);
        }

    }
    /**
     * Also called from the constructor. It uses a fresh empty config instead of null, so listeners
     * on the reset path get a usable object.
     */
    private void reset() {
        loggedIn = false;
        initialized = false;
        config = new CommonConfig(new HashMap<String, String>());
    }

    /**
     * 是否开启转盘
     */
    public boolean isEnabled() {
        // Both flags are set and cleared together, so in the shown code this is true only after a
        // login whose code was 0.
        return loggedIn && initialized;
    }

}
