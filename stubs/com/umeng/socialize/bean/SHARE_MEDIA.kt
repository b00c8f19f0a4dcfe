// Stand-in for the outside Umeng share SDK, not the real one: its artifacts are not on Maven
// Central (the only registry this build reaches). The platforms a sign-in can go through.
package com.umeng.socialize.bean

enum class SHARE_MEDIA {
    /**
     * Only WEIXIN is defined here; the real enum also lists the SDK's many other share and sign-in
     * platforms.
     */
    WEIXIN
}
