// Stand-in for the WeChat OpenSDK (WeChat sign-in, sharing and pay, an outside service not on this
// build's registry): the command types that tell requests and responses apart.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_PAY_BY_WX = 5;
}
