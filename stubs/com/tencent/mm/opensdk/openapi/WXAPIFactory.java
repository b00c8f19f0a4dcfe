// Stand-in for the WeChat OpenSDK (an outside sign-in, sharing and pay service): makes the IWXAPI
// handle. There is no WeChat here; the handle is a WXStandIn.Api (see WXStandIn).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    /** checkSignature has no effect here: there is no WeChat app whose signature to check. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXStandIn.Api(context, appId);
    }
}
