// Stand-in for the WeChat OpenSDK (an outside sharing service): a plain-text share.
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public WXTextObject() {
    }

    public WXTextObject(String text) {
        this.text = text;
    }

    @Override
    public boolean checkArgs() {
        return text != null && !text.isEmpty() && text.length() <= 10240;
    }
}
