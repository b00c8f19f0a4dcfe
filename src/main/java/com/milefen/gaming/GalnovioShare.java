/*
 * Static bridge between the app and the WeChat open SDK for sharing and login. init stores the
 * context and creates the registered IWXAPI. It must run before any other call, because every
 * share, login and image lookup reads those static fields. A share or login request stores its
 * listener in a static field and sends a request to WeChat. The result is later delivered to
 * onResp, which sends auth responses into a server-side login through Toolbox and all other
 * responses to the pending share's listener. Only one listener of each kind is held at a time, so
 * a new request replaces the previous one.
 */
package com.milefen.gaming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.milefen.gaming.toolbox.Toolbox;
import com.milefen.gaming.toolbox.ToolboxRequester;
import com.milefen.gaming.toolbox.GalnovioException;

import app.event.GameEvent;
import app.reward.api.ErrorMessages;
import app.stats.util.AppInfo;
import app.sdk.core.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class GalnovioShare {
    public static final String FIELD_NAME_SHARE_PATH_NAME = "share";
    public static final String FIELD_NAME_SHARE_PNG_NAME = "to_share.png";

    /**
     * Set by init; also used to find the stored share image under the app's files directory.
     */
    private static Context context;
    private static IWXAPI wxApi;
    private static GalnovioShareListener shareListener;
    private static GalnovioWXLoginListener loginListener;
    /**
     * True from the moment a share is handed to WeChat until onResp or a failed send clears it;
     * while it is false, onResp passes non-auth responses to no listener.
     */
    private static boolean sharing;

    /**
     * Returns null for null or empty input without calling BitmapFactory; bytes that do not decode
     * also give null, which makes shareToWechat fall back to a text message.
     */
    private static Bitmap decodeBitmap(byte[] img) {
        if (img == null || img.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(img, 0, img.length);
    }

    public static GalnovioWXLoginListener getLoginListener() {
        return loginListener;
    }

    public static void init(Context context, String appId) {
        GalnovioShare.context = context;
        wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        wxApi.registerApp(appId);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // do nothing
            }
        };
        IntentFilter filter = new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // WeChat sends it, so the receiver is exported; from Android 14 an app targeting 34 must
        // say so, or registerReceiver throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
        
    /**
     * Sends either an image or a text message to the WeChat scene in type. The analytics event and
     * onStart fire before the message is built. A false return from sendReq is reported at once; a
     * true return only means the request was handed over, and the outcome comes later through
     * onResp.
     */
    private static void shareToWechat(Bitmap bitmap, final int type) {
        if (wxApi.isWXAppInstalled()) {
            Map<String, Object> map = new HashMap<>();
            String sceneName = "friend";
            // Any scene other than a chat session, which here can only be the timeline, is logged
            // as "comments".
            if (type != SendMessageToWX.Req.WXSceneSession) {
                sceneName = "comments";
            }
            map.put("wxScene", sceneName);
            GalnovioEvents.sendInnerEvent(GameEvent.GameEventType.ShareToWechat, map);
            sharing = true;
            if (shareListener != null) {
                shareListener.onStart();
            }
            // With no bitmap from the caller, the image stored at share/to_share.png in the files
            // directory is used; a missing or undecodable file leaves bitmap null.
            if (bitmap == null) {
                byte[] image = FileUtils.readBytes(context, FIELD_NAME_SHARE_PATH_NAME, FIELD_NAME_SHARE_PNG_NAME);
                bitmap = decodeBitmap(image);
            }
            WXMediaMessage msg = new WXMediaMessage();
            if (bitmap != null) {
                WXImageObject imageObject = new WXImageObject(bitmap);
                msg.mediaObject = imageObject;
            } else {
                // Text fallback: the app name (empty when unknown), a fixed Chinese invitation to
                // download and play, and the URL from ToolboxRequester, used as both the text body
                // and the description.
                String app = AppInfo.getAppName(context);
                if (app == null) {
                    app = "";
                }
                final String text = app + "奖励多多，快来下载跟我一起玩吧！点击链接下载，获得额外奖励哦！" + ToolboxRequester.getImgUrl();
                WXTextObject textObject = new WXTextObject();
                textObject.text = text;
                msg.mediaObject = textObject;
                msg.description = text;
                // preload share image
                Toolbox.getInstance(context).preLoadShareImg(null);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id, so calls made in
            // different milliseconds get distinct ids.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = type;
            boolean sendResult = wxApi.sendReq(req);
            if (!sendResult) {
                if (shareListener != null) {
                    sharing = false;
                    GalnovioException exception = new GalnovioException(ErrorMessages.SHARE_WECHAT_FAILED);
                    shareListener.onShareFailure(exception);
                }
            }

        } else {
            if (shareListener != null) {
                sharing = false;
                GalnovioException exception = new GalnovioException(ErrorMessages.WECHAT_NOT_INSTALLED);
                shareListener.onShareFailure(exception);
            }
        }
    }

    /**
     * Public entry to the same WechatLogin event sent internally, carrying login_result true or
     * false.
     */
    public static void reportLoginResult(boolean success){
        sendLoginEvent(success);
    }

    private static void sendLoginEvent(boolean success){
        Map<String, Object> map = new HashMap<>();
        map.put("login_result", success);
        GalnovioEvents.sendInnerEvent(GameEvent.GameEventType.WechatLogin, map);
    }

    public static IWXAPI getApi() {
        return wxApi;
    }

    /**
     * Null when the stored image is absent, empty or not decodable.
     */
    public static Bitmap getImgBitMap() {
        return decodeBitmap(getImgBytes());
    }

    public static byte[] getImgBytes() {
        return FileUtils.readBytes(context, FIELD_NAME_SHARE_PATH_NAME, FIELD_NAME_SHARE_PNG_NAME);
    }

    /**
     * Returns <filesDir>/share/to_share.png as an absolute path only when FileUtils reports that
     * the file exists, and null otherwise.
     */
    public static String getImgPath() {
        if (FileUtils.exists(context, FIELD_NAME_SHARE_PATH_NAME, FIELD_NAME_SHARE_PNG_NAME)) {
            StringBuilder sb = new StringBuilder();
            sb.append(context.getFilesDir()).append("/").append(FIELD_NAME_SHARE_PATH_NAME).append("/").append(FIELD_NAME_SHARE_PNG_NAME);
            return sb.toString();
        }
        return null;
    }

    public static void onReq(BaseReq baseReq) {
    }

    /**
     * Auth responses go to the login path; anything else, including null, is treated as a share
     * result.
     */
    public static void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            // On ERR_OK the auth code from WeChat is exchanged through Toolbox.wxLogin. The
            // callbacks read the listener through getLoginListener when they run, so they reach
            // whichever listener is current at that time, which a later requestLoginWechat may
            // have replaced.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                Toolbox.getInstance(context).wxLogin(resp.code, new Toolbox.WXLoginListener() {
                    @Override
                    public void onWxLoginFailure(GalnovioException e) {
                        reportLoginResult(false);
                        if (getLoginListener() != null) {
                            getLoginListener().onLoginFailure(new GalnovioException(e));
                        }
                    }

                    @Override
                    public void onWxLoginSuccess(String wechatNickName, int sex, String headUrl) {
                        // With no listener, success returns before the login event is recorded,
                        // whereas the failure callback above records the event regardless.
                        if(getLoginListener() == null){
                            return;
                        }
                        reportLoginResult(true);
                        getLoginListener().onLoginSuccess(wechatNickName, sex, headUrl);
                    }
                });
            } else {
                // For a non-OK auth response, nothing is reported when there is no listener;
                // otherwise the login event and the failure carry WeChat's errStr.
                if (loginListener == null) {
                    return;
                }
                sendLoginEvent(false);
                loginListener.onLoginFailure(new GalnovioException(baseResp.errStr));
            }
        } else {
            // Acts only while a share is in progress, and clears the flag first so later responses
            // are ignored; a null response or one with ERR_OK counts as success.
            if(sharing){
                sharing = false;
                if (baseResp != null && baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
                    if (shareListener != null) {
                        shareListener.onShareFailure(new GalnovioException(baseResp.errStr));
                    }
                } else {
                    if (shareListener != null) {
                        shareListener.onShareSuccess();
                    }
                }
            }
            
        }
    }

    /**
     * Stores the listener, then sends a SendAuth request for the snsapi_userinfo scope, whose
     * state value WeChat returns with its response. Only send failures, a missing WeChat app and
     * thrown exceptions are reported here; the real outcome arrives through onResp.
     */
    public static void requestLoginWechat(GalnovioWXLoginListener listener) {
        loginListener = listener;
        try {
            if (wxApi.isWXAppInstalled()) {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "galnovio";
                boolean sendResult = wxApi.sendReq(req);
                if (!sendResult) {
                    sendLoginEvent(false);
                    listener.onLoginFailure(new GalnovioException(ErrorMessages.WECHAT_LOGIN_FAILED));
                }
            } else {
                if (loginListener == null) {
                    return;
                }
                sharing = false;
                sendLoginEvent(false);
                loginListener.onLoginFailure(new GalnovioException(ErrorMessages.WECHAT_NOT_INSTALLED));
            }
        } catch (Exception e) {
            sendLoginEvent(false);
            listener.onLoginFailure(new GalnovioException(e));
        }
    }

    public static void shareToFriend(GalnovioShareListener listener) {
        shareToFriend(null, listener);
    }

    /**
     * A null bitmap makes shareToWechat use the stored share image or, failing that, text.
     * Exceptions from the share reach the listener as a failure instead of being thrown.
     */
    public static void shareToFriend(Bitmap bitmap, GalnovioShareListener listener) {
        shareListener = listener;
        try {
            shareToWechat(bitmap, SendMessageToWX.Req.WXSceneSession);
        } catch (Exception e) {
            listener.onShareFailure(new GalnovioException(e));
        }
    }

    public static void shareToMoments(GalnovioShareListener listener) {
        shareToMoments(null, listener);
    }

    /**
     * Same flow as shareToFriend, but posts to the WeChat timeline scene.
     */
    public static void shareToMoments(Bitmap bitmap, GalnovioShareListener listener) {
        shareListener = listener;
        try {
            shareToWechat(bitmap, SendMessageToWX.Req.WXSceneTimeline);
        } catch (Exception e) {
            listener.onShareFailure(new GalnovioException(e));
        }
    }


    /**
     * onStart fires only once WeChat is found installed, just before sending. onShareSuccess or
     * onShareFailure then follows from onResp, or onShareFailure comes at once when sending fails
     * or WeChat is missing.
     */
    public interface GalnovioShareListener {
        void onStart();

        void onShareSuccess();

        void onShareFailure(GalnovioException e);
    }

    public interface GalnovioWXLoginListener {
        /**
         * The WeChat profile from Toolbox.wxLogin: nickname, sex and head image URL.
         */
        void onLoginSuccess(String wechatNickName, int sex, String headUrl);

        /**
         * Receives WeChat's errStr, a fixed message from ErrorMessages, or a wrapped exception
         * from Toolbox or from a call that threw.
         */
        void onLoginFailure(GalnovioException exception);
    }
}
