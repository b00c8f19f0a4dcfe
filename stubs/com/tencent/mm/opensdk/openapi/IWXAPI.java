// Stand-in for the WeChat OpenSDK (an outside sign-in, sharing and pay service): the app's handle on
// WeChat. Get one from WXAPIFactory.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    /** Registers the app id with WeChat; true when done. */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * Hands a request to WeChat; false if it is incomplete (BaseReq.checkArgs) or cannot be
     * delivered. The answer comes later to the app's wxapi.WXEntryActivity (sign-in, share) or
     * wxapi.WXPayEntryActivity (pay).
     */
    boolean sendReq(BaseReq req);

    /**
     * Reads the WeChat answer in an intent that reached one of those activities and passes it to
     * handler.onResp; false when the intent holds none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
