/*
 * Receives WeChat's launch intent and hands it to the shared IWXAPI. The API calls back onReq or
 * onResp, and this activity forwards those callbacks unchanged to GalnovioShare.
 */
package com.galmefen.encyclopedias.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.milefen.gaming.GalnovioShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts <package>.wxapi.WXEntryActivity with its answer to a sign-in or share request
 * sent through GalnovioShare; the answer goes to GalnovioShare and the activity closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = GalnovioShare.getApi();
        // null when GalnovioShare.init has not run in this process: then no request of it is open
        if (api != null) {
            api.handleIntent(getIntent(), this);
        }
        // finish runs on every path, including when api is null, so the activity never stays open
        // after the intent has been handed on.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        GalnovioShare.onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        GalnovioShare.onResp(resp);
    }
}
