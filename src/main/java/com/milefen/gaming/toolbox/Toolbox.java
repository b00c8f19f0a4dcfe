/*
 * Keeps one shared instance that runs the game's account calls: login, a second login by code,
 * reading and saving game data, invitations and inviter lookup, and the share image. Each call
 * queues a Runnable on a single-thread executor, so requests run one at a time in the order they
 * were queued. Each task calls ToolboxRequester, copies the result into UserStore,
 * LocalConfigManager or this object's profile fields, then reports to a listener. The login,
 * code-login, invite and share-image tasks post their callbacks through mainHandler, while the
 * game-data, storage and inviter-lookup tasks call their listeners on the worker thread. The
 * stored parent id acts as a cache: inviter JSON or a negative id answers without a request, and
 * -1 is written after a lookup returns -18.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.net.shoot.sharetracesdk.AppData;
import cn.net.shoot.sharetracesdk.ShareTrace;
import cn.net.shoot.sharetracesdk.ShareTraceInstallListener;

import com.google.gson.Gson;
import com.milefen.gaming.GalnovioShare;
import com.milefen.gaming.toolbox.ranking.RankingTools;
import com.milefen.gaming.utils.Logger;

import game.sdk.core.store.UserStore;
import sdk.reporting.LocalConfigManager;
import app.reward.api.ApiResponse;
import app.reward.api.ChannelState;
import app.sdk.core.util.FileUtils;
import app.sdk.core.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Toolbox {

    /**
     * Every getInstance call overwrites this, even when an instance already exists, so it holds
     * the latest Context passed in. The requester and mainHandler keep the Context from the first
     * call, and the share-image code reads and writes its cache file through this one.
     */
    private static Context context;

    /**
     * Profile fields filled by LoginTask and WXLoginTask through applySex, applyNickName and
     * applyHeadUrl. A login whose response has no user info sets sex 0 and an empty head URL.
     */
    public int sex;
    public String headUrl;
    public String nickName;
    /**
     * Cleared by init and resetState, set true only by a successful LoginTask, and read back when
     * LoginListener.onSuccess is built.
     */
    private boolean loggedIn;
    /**
     * True after a code login succeeds or after a login response that carries user info, false
     * after a login without it; resetState leaves it unchanged.
     */
    private boolean wxLogined;

    /**
     * Set true together with loggedIn on a successful login; resetState does not clear it.
     */
    private boolean sdkLoggedIn;

    private static Toolbox instance;

    private static Logger logger = new Logger(Toolbox.class.getSimpleName());

    private final ToolboxRequester requester;
    private final Handler mainHandler;
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * One core thread, one maximum thread and an unbounded queue mean tasks never overlap and run
     * in the order they were queued. For example, a save queued after a login sees the user id
     * that the login stored. The one-second keep-alive does not apply to the core thread.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, taskQueue);

    /**
     * The requester and the main-looper Handler are built once here; later getInstance calls reuse
     * both.
     */
    private Toolbox(Context context) {
        requester = new ToolboxRequester(context);
        mainHandler = new Handler(context.getMainLooper());

        init();
    }

    private void init() {
        loggedIn = false;
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. A null bitmap gives null instead
     * of bytes.
     */
    private byte[] compressPng(Bitmap bitmap) {
        if (null == bitmap)
            return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        return baos.toByteArray();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized Toolbox getInstance(Context context) {
        Toolbox.context = context;

        if (instance == null) {
            instance = new Toolbox(context);
        }

        return instance;
    }

    public static Context getContext() {
        return Toolbox.context;
    }

    public static ToolboxRequester getRequester(Toolbox toolbox) {
        return toolbox.requester;
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * These static setters return the value they store; for example, setLoggedIn(t, true) returns
     * true.
     */
    public static boolean setLoggedIn(Toolbox toolbox, boolean loggedIn) {
        toolbox.loggedIn = loggedIn;
        return loggedIn;
    }

    public static boolean setSdkLoggedIn(Toolbox toolbox, boolean sdkLoggedIn) {
        toolbox.sdkLoggedIn = sdkLoggedIn;
        return sdkLoggedIn;
    }

    public static boolean isLoggedIn(Toolbox toolbox) {
        return toolbox.loggedIn;
    }

    /**
     * Goes through init, which only clears loggedIn; the profile fields, wxLogined and sdkLoggedIn
     * keep their values.
     */
    public static void resetState(Toolbox toolbox) {
        toolbox.init();
    }

    public Integer getAccountBalance() {
        return UserStore.getInstance().getAccountBalance();
    }

    /**
     * The listener is called on the executor thread, not through mainHandler.
     */
    public void getGameData(GetGameDataListener listener) {
        executor.execute(new GetGameDataTask(listener));
    }

    /**
     * Reports the inviter in one of three ways. Stored inviter JSON is parsed and delivered at
     * once on the caller's thread. With no JSON and a parent id of 0 or more, a LookatParentTask
     * asks the server. A negative id delivers null without sending a request.
     */
    public void getInvitorUserInfo( LookatParentListener lookatParentListener) {
        String parentInfo = UserStore.getInstance().getParentInfo();

        UserInfo userInfo;
        if (StringUtils.isNotEmpty(parentInfo)) {
            userInfo = new Gson().fromJson(parentInfo, UserInfo.class);

            if (lookatParentListener != null) {
                lookatParentListener.onLookatUserInfoSuccess(userInfo);
            }
        }else {

            long id = UserStore.getInstance().getParentId();
            // A user with parent id 0 triggers a lookup; after a -18 response the id becomes -1,
            // and later calls end in the else branch with null.
            if (id >= 0){
                executor.execute(new LookatParentTask(lookatParentListener));
            }else {
                userInfo = null;

                if (lookatParentListener != null) {
                    lookatParentListener.onLookatUserInfoSuccess(userInfo);
                }
            }

        }


    }

    public boolean isWxLogined(){
        return wxLogined;
    }

    public String getHeadUrl(){
        return headUrl;
    }

    public String getNickName(){
        return nickName;
    }

    public int getSex(){
        return sex;
    }


    /**
     * Sends an invite only when both ids are non-zero and the inviter's id is lower than this
     * user's. With uid 500 and pid 123 the invite is sent; with uid 100 and pid 123, or uid 123
     * and pid 123, nothing is sent.
     */
    public void invited(int pid){
        int uid = UserStore.getInstance().getUserId().intValue();
        if (uid == 0){
            return;
        }

        if (pid == 0){
            return;
        }

        if (uid <= pid){
            return;
        }


        // InviteTask posts its callbacks, so this listener runs on the main thread. On success it
        // stores pid and the response as JSON, which getInvitorUserInfo later parses as the
        // inviter's UserInfo.
        submitInvite(pid, new InviteListener() {
            @Override
            public void onInviteSuccess(ChannelState data) {

                UserStore.getInstance().setParentId(pid);

                Gson gson = new Gson();
                String s = gson.toJson(data, ChannelState.class);
                UserStore.getInstance().setParentInfo(s);

            }

            @Override
            public void onInviteFailure(GalnovioException e) {
                Toolbox.getLogger().errorLog(e.toString());
                e.printStackTrace();
            }
        });
    }

    /**
     * Passes a null token to the two-argument login.
     */
    public void login(final LoginListener listener) {
        login(null, listener);
    }

    /**
     * When no positive parent id is stored, this asks the install-trace library, on the main
     * looper, for the parameters the app was installed with, and invites the userId found there.
     * getInvitorUserInfo(null) runs whether or not that lookup was posted, and it does not wait
     * for the lookup to finish.
     */
    public void tryInvited(){
        long parentId = UserStore.getInstance().getParentId();
        if (parentId <= 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toolbox.getLogger().infoLog("before get installtrace");

                    ShareTrace.getInstallTrace(new ShareTraceInstallListener() {
                        @Override
                        public void onError(int code, String msg) {
                            Toolbox.getLogger().infoLog("install error: " + code + " msg: " + msg);
                        }

                            @Override
                            public void onInstall(AppData appData) {

                            Toolbox.getLogger().infoLog("paramsdata: " + appData.getParamsData());
                            //获取自定义数据
                            String data = appData.getParamsData();

                            // Expects parameters such as "userId=123", alone or among others
                            // ("from=share&userId=123"). A userId that is empty or not a plain
                            // integer invites no one.
                            if (data != null && data.contains("=") && data.contains("userId")) {

                                // "from=share&userId=123" gives "123".
                                String inviterId = Uri.parse("?" + data).getQueryParameter("userId");


                                Toolbox.getLogger().infoLog("invited: " + inviterId);

                                // Allowing at most nine digits keeps parseInt inside int range:
                                // 999999999 fits, while a ten-digit value such as 3000000000 would
                                // overflow, so it is skipped.
                                if (inviterId != null && inviterId.matches("\\d{1,9}")) {
                                    invited(Integer.parseInt(inviterId));
                                }
                            }

                        }
                    });
                }
            });
        }

        getInvitorUserInfo(null);
    }

    /**
     * A null token is allowed; it is what login(listener) passes.
     */
    public void login(final String token, final LoginListener listener) {
        executor.execute(new LoginTask(token, listener));
    }

    /**
     * The requester refuses the call with LOGIN_REQUIRED unless a user id is already stored, and
     * the task reports that as a failure.
     */
    public void wxLogin(final String code, final WXLoginListener listener) {
        executor.execute(new WXLoginTask(code, listener));
    }

    /**
     * The listener runs on the worker thread, and a save made before any user id is stored fails
     * with LOGIN_REQUIRED.
     */
    public void storageGameData(final Map gameData, StorageGameDataListener listener) {
        executor.execute(new StorageTask(gameData, listener));
    }

    /**
     * If the cached share PNG exists, it is delivered on the main thread. Otherwise a fetch is
     * queued, and that fetch also writes the file, so later calls skip the network. A null
     * listener still triggers the fetch and the save.
     */
    public void preLoadShareImg(LoadShareImgListener listener) {

        if (FileUtils.exists(context, GalnovioShare.FIELD_NAME_SHARE_PATH_NAME, GalnovioShare.FIELD_NAME_SHARE_PNG_NAME)) {
            if (null != listener) {
                mainHandler.post(() -> deliverShareImg(listener));
            }
        } else {
            executor.execute(new LoadShareImgTask(listener));
        }
    }

    /**
     * The bitmap comes from GalnovioShare.getImgBitMap; this runs only on the cached-file path.
     */
    private static void deliverShareImg(LoadShareImgListener listener) {
        listener.onSuccess(GalnovioShare.getImgBitMap());


    }

    /**
     * Invites go through the same executor, so they run after any login that was queued earlier.
     */
    private void submitInvite(final int pid, InviteListener listener){
        executor.execute(new InviteTask(pid, listener));
    }

    private void setNickName(String nickName){
        this.nickName = nickName;
    }

    private void setSex(int sex){
        this.sex = sex;
    }

    private void setHeadUrl(String url){
        this.headUrl = url;
    }

    public static boolean setWxLogined(Toolbox toolbox, boolean wxLogined){
        toolbox.wxLogined = wxLogined;
        return wxLogined;
    }

    /**
     * These static bridges let the inner task classes set the profile of a given instance.
     */
    public static void applyNickName(Toolbox toolbox, String nickName){
        toolbox.setNickName(nickName);
    }

    public static void applySex(Toolbox toolbox, int sex){
        toolbox.setSex(sex);
    }

    public static void applyHeadUrl(Toolbox toolbox, String url){
        toolbox.setHeadUrl(url);
    }

    public static byte[] compressPngOf(Toolbox toolbox, Bitmap bitmap){
        return toolbox.compressPng(bitmap);
    }

    public static Handler getMainHandler(Toolbox toolbox){
        return toolbox.mainHandler;
    }

    /**
     * 用户登录
     */
    public class LoginTask implements Runnable {
        /**
         * Null when the call came through login(listener).
         */
        private final LoginListener listener;
        private final String token;

        public LoginTask(String token, LoginListener listener) {
            this.listener = listener;
            this.token = token;
        }

        public static LoginListener getListener(LoginTask task) {
            return task.listener;
        }

        /**
         * Reads the login flag and balance from the instance and UserStore when the posted
         * runnable runs, not from the response. After a STATUS_CODE_UNUSABLE response it therefore
         * reports isLogin false together with whatever balance UserStore already held.
         */
        private void notifySuccess() {
            listener.onSuccess(isLoggedIn(Toolbox.this), Toolbox.this.getAccountBalance(), UserStore.getInstance().getRedEnvelopeConfig());
        }

        /**
         * Posted to the main thread, like notifySuccess, so every callback of this task arrives
         * there.
         */
        private void notifyFailure(final GalnovioException error) {

            getMainHandler(Toolbox.this).post(new Runnable() {
                @Override
                public void run() {

                    getListener(LoginTask.this).onFailure(error);
                }
            });

        }

        private void notifyOnMain() {
            mainHandler.post(this::notifySuccess);
        }

        @Override
        public void run() {
            try {
                ApiResponse<ChannelState> response = getRequester(Toolbox.this).login(token);

                // STATUS_CODE_UNUSABLE (-200) clears loggedIn but is not treated as a failure.
                // Control falls through to notifyOnMain, so the listener gets onSuccess with
                // isLogin false.
                if (response.getCode() == ToolboxRequester.STATUS_CODE_UNUSABLE) {
                     resetState(Toolbox.this);

                } else if (response.getCode() != ToolboxRequester.STATUS_CODE_SUCCESS) {
                    // Any other non-zero code clears loggedIn and is reported as an error; the
                    // return skips the success notification.
                    resetState(Toolbox.this);

                    notifyFailure(new GalnovioException(response));
                    return;

                }else {


                    // Both flags are raised before UserStore is filled. If a getter below throws,
                    // for example on a null getData(), the catch reports a failure while these
                    // flags stay true.
                    Toolbox.setLoggedIn(Toolbox.this, true);
                    Toolbox.setSdkLoggedIn(Toolbox.this, true);

                    UserStore.getInstance().setLoggedIn(true);

                    // Storing the user id here lets later queued requests pass the requester's
                    // non-zero user-id check.
                    UserStore.getInstance().setUserId(response.getData().getUserId());

                    UserStore.getInstance().setAccountBalance(response.getData().getAccountBalance());

                    UserStore.getInstance().setRedEnvelopeConfig(response.getData().getRedEnvelopeConfig());
                    // The red envelope switch, its rules ("inner.claim") and claim cache (seconds),
                    // and the ranking tasks come with the login too.
                    LocalConfigManager.getInstance().setEnabled(response.getData().getRedEnvelopeConfig().getBoolean("enabled", false));
                    LocalConfigManager.getInstance().extras = response.getData().getExtras();
                    // A missing claimCacheSeconds value gives 0.
                    LocalConfigManager.getInstance().claimCacheSeconds = response.getData().getRedEnvelopeConfig().getInt("claimCacheSeconds", 0);
                    LocalConfigManager.getInstance().setTasks(response.getData().getTasks());

                    // The daily counters and limits are copied as sent; a response without a daily
                    // status makes the first of these lines throw into the catch.
                    UserStore.getInstance().setRewardTimes(response.getData().getDailyStatus().getRewardTimes());
                    UserStore.getInstance().setRewardLimit(response.getData().getDailyStatus().getRewardLimit());
                    UserStore.getInstance().setVideoTimes(response.getData().getDailyStatus().getVideoTimes());
                    UserStore.getInstance().shareConfig = response.getData().getShareConfig();
                    UserStore.getInstance().videoLimit = response.getData().getDailyStatus().getVideoLimit();
                    UserStore.getInstance().setWithdrawTimes(response.getData().getDailyStatus().getWithdrawTimes());
                    UserStore.getInstance().setWithdrawLimit(response.getData().getDailyStatus().getWithdrawLimit());

                    // The login time is the device clock in milliseconds since the epoch, while
                    // the register time comes from the server.
                    UserStore.getInstance().setLoginTime((new Date()).getTime());

                    UserStore.getInstance().setRegisterTime(response.getData().getRegisterTime());

                        // Ranking data is passed on only when present, so a missing field does not
                        // overwrite what RankingTools already holds.
                        if (response.getData().getUnclaimedData() != null) {
                            RankingTools.getInstance(getContext()).setUnclaimedData(response.getData().getUnclaimedData());
                        }


                        // With user info, the profile comes from that object and wxLogined is set.
                        // A null nickname there falls back to the top-level one: user info without
                        // a nickname plus a top-level "Player" gives "Player".
                        if (response.getData().getUserInfo() != null){

                            UserInfo userInfo  = response.getData().getUserInfo();

                            applyNickName(Toolbox.this,userInfo.getNickName() == null ? (response.getData().getNickName()):(userInfo.getNickName()));
                            applySex(Toolbox.this, userInfo.getSex());
                            applyHeadUrl(Toolbox.this, userInfo.getHeadUrl());
                            setWxLogined(Toolbox.this, true);
                        }else{

                            // Without user info, the profile is reset to the top-level nickname,
                            // sex 0 and an empty head URL.
                            setWxLogined(Toolbox.this, false);
                            applyNickName(Toolbox.this,response.getData().getNickName());
                            applySex(Toolbox.this,0);
                            applyHeadUrl(Toolbox.this,"");
                        }


                    }

                // Reached after a success and after STATUS_CODE_UNUSABLE; the earlier return keeps
                // other codes from getting here.
                notifyOnMain();

            } catch (Exception e) {
                // Network errors, JSON parse errors and null fields in the response all end here
                // as a single failure callback.
                notifyFailure(new GalnovioException(e));
                Toolbox.getLogger().errorLog("login exception. ", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * 微信登录
     */
    public class WXLoginTask implements Runnable {
        private final WXLoginListener listener;
        private final String code;

        public WXLoginTask(String code, WXLoginListener listener) {
            this.code = code;
            this.listener = listener;
        }

        /**
         * Reports the values straight from the response, which are the same values just stored on
         * the instance.
         */
        private void notifySuccess(ApiResponse<ChannelState> response) {
            listener.onWxLoginSuccess(response.getData().getNickName(), response.getData().getSex(), response.getData().getHeadUrl());
        }

        private void notifyException(Exception e) {
            listener.onWxLoginFailure(new GalnovioException(e));
        }

        private void notifyFailure(ApiResponse<ChannelState> response) {
            listener.onWxLoginFailure(new GalnovioException(response));
        }

        @Override
        public void run() {
            try {
                // With no stored user id, the requester throws LOGIN_REQUIRED before sending, and
                // the catch reports it.
                ApiResponse<ChannelState> response = getRequester(Toolbox.this).wxLogin(code);

                // Only a success updates the profile and sets wxLogined; any other code leaves the
                // current profile as it was.
                if (response.getCode() == ToolboxRequester.STATUS_CODE_SUCCESS) {
                    applyNickName(Toolbox.this, response.getData().getNickName());
                    applySex(Toolbox.this, response.getData().getSex());
                    applyHeadUrl(Toolbox.this, response.getData().getHeadUrl());

                    setWxLogined(Toolbox.this, true);

                    mainHandler.post(() -> notifySuccess(response));
                }else{

                    mainHandler.post(() -> notifyFailure(response));
                }



            } catch (Exception e) {
                if (null != listener)
                    mainHandler.post(() -> notifyException(e));
            }
        }
    }

    /**
     * Fetches the user record and returns its game-data map. Unlike the login tasks, these
     * callbacks run on the executor thread, so listeners that touch UI must switch to the main
     * thread themselves.
     */
    public class GetGameDataTask implements Runnable {
        private final GetGameDataListener listener;

        public GetGameDataTask(GetGameDataListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                ApiResponse<ChannelState> response = getRequester(Toolbox.this).getUser();

                if (response.getCode() == ToolboxRequester.STATUS_CODE_SUCCESS) {
                    if (null != listener) {
                        Map gameData = response.getData().getGameData();
                        // A missing map becomes an empty HashMap, so onObtainGameData is not given
                        // null here.
                        if (gameData == null)
                            gameData = new HashMap<>();

                        listener.onObtainGameData(gameData);
                    }
                } else {
                    if (null != listener) {
                        listener.onObtainGameDataFailure(new GalnovioException(response));
                    }
                }
            } catch (Exception e) {
                if (null != listener) {
                    listener.onObtainGameDataFailure(new GalnovioException(e));
                }
            }
        }
    }


    /**
     * Asks the server for the inviter and caches the answer in UserStore; the callbacks run on the
     * executor thread.
     */
    public class LookatParentTask implements Runnable {
        private final LookatParentListener listener;

        public LookatParentTask( LookatParentListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                ApiResponse<ChannelState> response = getRequester(Toolbox.this).getParent();

                if (response.getCode() == ToolboxRequester.STATUS_CODE_SUCCESS) {

                    // Converts ChannelState to UserInfo by a round trip through JSON, matching
                    // fields by name. The same JSON string is stored so that getInvitorUserInfo
                    // can parse it later without another request.
                    Gson gson = new Gson();
                    String s = gson.toJson(response.getData(), ChannelState.class);
                    UserInfo userInfo = gson.fromJson(s, UserInfo.class);

                    UserStore.getInstance().setParentId(userInfo.getUserId());

                    UserStore.getInstance().setParentInfo(s);

                    if (null != listener) {

                        listener.onLookatUserInfoSuccess(userInfo);

                    }
                } else if (response.getCode() == -18){
                    // For code -18, a parent id of 0 or less becomes -1, which stops
                    // getInvitorUserInfo from asking again, and the listener gets null as a
                    // success. A positive id is left alone.
                    if (UserStore.getInstance().getParentId() <= 0){
                        UserStore.getInstance().setParentId(-1);
                    }
                    if (null != listener) {

                        listener.onLookatUserInfoSuccess(null);

                    }
                } else {
                    // Other codes leave UserStore unchanged, so the next getInvitorUserInfo call
                    // asks the server again.
                    if (null != listener) {
                        listener.onLookatFailure(new GalnovioException(response));
                    }
                }

            } catch (Exception e) {
                if (null != listener) {
                    listener.onLookatFailure(new GalnovioException(e));
                }

            }
        }
    }

    /**
     * Sends one invite request and posts every outcome to the main thread.
     */
    public class InviteTask implements Runnable{
        private final InviteListener listener;
        private final int pid;

        public InviteTask(int pid, InviteListener listener) {
            this.pid = pid;
            this.listener = listener;
        }

        private void notifySuccess(ApiResponse<ChannelState> response) {
            listener.onInviteSuccess(response.getData());
        }

        private void notifyException(Exception e) {
            listener.onInviteFailure(new GalnovioException(e));
        }

        /**
         * Code -17 ends up here; it is reported through onInviteFailure in the same way as any
         * other non-zero code.
         */
        private void notifyAlreadyInvited(ApiResponse<ChannelState> response) {
            listener.onInviteFailure(new GalnovioException(response));
        }

        private void notifyFailure(ApiResponse<ChannelState> response) {
            listener.onInviteFailure(new GalnovioException(response));
        }

        @Override
        public void run() {
            try{

                ApiResponse<ChannelState> response = getRequester(Toolbox.this).invite(pid);

                if (response.getCode() == ToolboxRequester.STATUS_CODE_SUCCESS){

                    mainHandler.post(()->notifySuccess( response));
                }else if (response.getCode() == -17){

                    mainHandler.post(()->notifyAlreadyInvited(response));

                }else{
                    mainHandler.post(()->notifyFailure(response));
                }

            }catch (Exception e){

                mainHandler.post(()->notifyException(e));
            }
        }
    }

    /**
     * Fetches the share image and writes it as PNG to the cache file that preLoadShareImg checks,
     * then posts the bitmap to the main thread.
     */
    public class LoadShareImgTask implements Runnable {
        private final LoadShareImgListener listener;

        public LoadShareImgTask(LoadShareImgListener listener) {
            this.listener = listener;
        }

        private void notifySuccess(Bitmap bitmap) {
            listener.onSuccess(bitmap);
        }

        private void notifyFailure(Exception e) {
            listener.onFailure(new GalnovioException(e));
        }

        @Override
        public void run() {
            try {
                Bitmap bitmap = getRequester(Toolbox.this).fetchShareImg();
                // Save it into local file, to avoid image refetching
                byte[] content = compressPngOf(Toolbox.this, bitmap);
                // If the save throws, the catch runs and the listener gets onFailure, even though
                // the bitmap was fetched.
                FileUtils.save(Toolbox.getContext(), GalnovioShare.FIELD_NAME_SHARE_PATH_NAME, GalnovioShare.FIELD_NAME_SHARE_PNG_NAME, content);

                if (null != listener) {
                    mainHandler.post(() -> notifySuccess(bitmap));
                }
            } catch (Exception e) {
                e.printStackTrace();

                if (null != listener) {
                    mainHandler.post(() -> notifyFailure(e));
                }
            }
        }
    }
    /**
     * 保存游戏数据
     */
    public class StorageTask implements Runnable {
        private final Map data;
        private final StorageGameDataListener listener;

        public StorageTask(Map data, StorageGameDataListener listener) {
            this.data = data;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {

                // Uses the outer requester field directly, which sends the map in a signed JSON
                // POST.
                ApiResponse<ChannelState> response = requester.saveGameData(data);

                // The request is sent even when the listener is null; only the callback is
                // skipped.
                if (null != listener) {
                    if (response.getCode() == ToolboxRequester.STATUS_CODE_SUCCESS) {
                        listener.onStorageGameDataSuccess();
                    } else {
                        listener.onStorageGameDataFailure(new GalnovioException(response));
                    }
                }
            } catch (Exception e) {
                if (null != listener) {
                    listener.onStorageGameDataFailure(new GalnovioException(e));
                }
            }
        }
    }


    /**
     * 实现回调。
     */
    public interface LoginListener {
        /**
         * isLogin is false after a STATUS_CODE_UNUSABLE response, and accountBalance is
         * UserStore's value at the moment the callback runs.
         */
        void onSuccess(boolean isLogin, int accountBalance, RedEnvelopeConfig redEnvelopeConfig);

        void onFailure(GalnovioException error);
    }

    public interface WXLoginListener {
        void onWxLoginSuccess(String nickName, int sex, String headUrl);

        void onWxLoginFailure(GalnovioException error);
    }

    public interface GetGameDataListener{
        /**
         * GetGameDataTask replaces a missing map with an empty one before calling this.
         */
        void onObtainGameData(Map gameData);
        void onObtainGameDataFailure(GalnovioException error);
    }

    public interface StorageGameDataListener {
        void onStorageGameDataSuccess();

        void onStorageGameDataFailure(GalnovioException error);
    }

    public interface LoadShareImgListener {
        void onSuccess(Bitmap shareImg);

        void onFailure(GalnovioException error);
    }

    public interface LookatParentListener{

        /**
         * userInfo is null when there is no inviter: either a negative stored parent id or a -18
         * lookup result.
         */
        void onLookatUserInfoSuccess(UserInfo userInfo);

        void onLookatFailure(GalnovioException error);
    }

    public interface InviteListener{
        /**
         * Receives the server's ChannelState, which invited() stores as the inviter's JSON.
         */
        void onInviteSuccess(ChannelState channelState);

        void onInviteFailure(GalnovioException error);
    }
}
