// Stand-in for the WeChat OpenSDK (an outside sign-in, sharing and pay service): the base of every
// request the app sends to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    /** Set by the app; WeChat copies it into the response. */
    public String transaction;
    public String openId;

    /** One of the ConstantsAPI command types. */
    public abstract int getType();

    /** Whether the request is complete enough to send; sendReq refuses it otherwise. */
    public abstract boolean checkArgs();
}
