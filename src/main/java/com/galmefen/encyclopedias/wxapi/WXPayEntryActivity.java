/*
 * PayTools owns the IWXAPI that decodes the intent, and this activity only routes the decoded
 * outcome back to it. That is why both calls go through PayTools.getInstance.
 */
package com.galmefen.encyclopedias.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.milefen.gaming.toolbox.payment.PayTools;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts <package>.wxapi.WXPayEntryActivity with the outcome of a WeChat Pay request; the
 * outcome goes to PayTools.onResp, which checks the order with the server.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayTools.getInstance(this).getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        PayTools.getInstance(this).onResp(resp);
        // The activity closes only after onResp, once the outcome has been handed on.
        finish();
    }
}
