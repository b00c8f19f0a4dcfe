// Stand-in for the outside Umeng share SDK, not the real one: its artifacts are not on Maven
// Central (the only registry this build reaches). Callback of UMShareAPI.getPlatformInfo; written
// in Java so Kotlin implementers may take the profile as Map or MutableMap.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
