// Stand-in for the WeChat OpenSDK (an outside sharing service): a message to share, wrapping one
// media object (text, image ...).
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    /** What a message can carry. */
    public interface IMediaObject {
        boolean checkArgs();
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
