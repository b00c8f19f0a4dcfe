// Stand-in for the WeChat OpenSDK (an outside sign-in, sharing and pay service). There is no WeChat
// app here; this plays its part. sendReq answers at once, the way WeChat does when the user is done:
// it builds the response and starts the app's own callback activity,
// <package>.wxapi.WXEntryActivity (sign-in, share) or <package>.wxapi.WXPayEntryActivity (pay),
// with the response in the intent extras; handleIntent reads it back.
// Answers: share -> ERR_OK; sign-in -> ERR_OK with a code from the system property
// wechat.standin.code, else a fresh random one; pay -> ERR_USER_CANCEL (nothing was paid) unless a
// test called setNextPayResult first. The test hooks below are for tests only; nothing shipping
// calls them.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

public final class WXStandIn {
    /** System property that fixes the sign-in code. */
    public static final String CODE_PROPERTY = "wechat.standin.code";

    private static BaseReq lastRequest;
    private static Integer nextPayResult;

    private WXStandIn() {
    }

    /** Test hook: the errCode the next pay request is answered with (used once, then unpaid again). */
    public static synchronized void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    /** The last request any handle sent, or null. */
    public static synchronized BaseReq getLastRequest() {
        return lastRequest;
    }

    /** Test hook: forgets the last request and any pay answer set. */
    public static synchronized void reset() {
        lastRequest = null;
        nextPayResult = null;
    }

    private static synchronized int takePayResult() {
        int result = nextPayResult != null ? nextPayResult : BaseResp.ErrCode.ERR_USER_CANCEL;
        nextPayResult = null;
        return result;
    }

    private static synchronized void record(BaseReq req) {
        lastRequest = req;
    }

    private static String authCode() {
        String code = System.getProperty(CODE_PROPERTY);
        if (code == null || code.isEmpty()) {
            code = UUID.randomUUID().toString().replace("-", "");
        }
        return code;
    }

    /** The IWXAPI handle WXAPIFactory gives out. */
    static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        /**
         * Keeps the id and always reports success; the real SDK can return false, for example when
         * WeChat is not installed.
         */
        @Override
        public boolean registerApp(String appId) {
            if (appId != null) {
                this.appId = appId;
            }
            return true;
        }

        /**
         * Always true here, though nothing is installed; the real SDK reports whether the WeChat
         * app is actually on the device.
         */
        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !req.checkArgs() || context == null) {
                return false;
            }
            BaseResp resp;
            String activity = "WXEntryActivity";
            if (req instanceof PayReq) {
                PayReq pay = (PayReq) req;
                PayResp payResp = new PayResp();
                payResp.prepayId = pay.prepayId;
                payResp.extData = pay.extData;
                payResp.errCode = takePayResult();
                resp = payResp;
                activity = "WXPayEntryActivity";
            } else if (req instanceof SendAuth.Req) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.errCode = BaseResp.ErrCode.ERR_OK;
                authResp.code = authCode();
                authResp.state = ((SendAuth.Req) req).state;
                resp = authResp;
            } else if (req instanceof SendMessageToWX.Req) {
                resp = new SendMessageToWX.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
            } else {
                return false;
            }
            resp.transaction = req.transaction;
            resp.openId = req.openId;
            record(req);

            Bundle extras = new Bundle();
            resp.toBundle(extras);
            String pkg = context.getPackageName();
            Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi." + activity).putExtras(extras);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        /**
         * Only responses are read here, so handler.onReq is never called; the real SDK also passes
         * requests that WeChat sends the app to onReq.
         */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent != null ? intent.getExtras() : null;
            if (extras == null || handler == null || !extras.containsKey(BaseResp.KEY_TYPE)) {
                return false;
            }
            BaseResp resp;
            switch (extras.getInt(BaseResp.KEY_TYPE)) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    resp = new SendAuth.Resp();
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    resp = new SendMessageToWX.Resp();
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
