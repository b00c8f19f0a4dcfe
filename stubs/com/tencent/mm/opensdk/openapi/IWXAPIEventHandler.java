// Stand-in for the WeChat OpenSDK (an outside sign-in, sharing and pay service): what the app's
// WeChat callback activities implement to receive requests from and answers by WeChat.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
