// Stand-in for the outside Umeng share SDK, not the real one: its artifacts are not on Maven
// Central (the only registry this build reaches). Holds the WeChat app settings the app passes in.
package com.umeng.socialize

/**
 * Only the WeChat settings exist here; the real class also configures other platforms.
 */
object PlatformConfig {
    @Volatile
    internal var weixinAppId: String? = null
        private set

    @Volatile
    internal var weixinAppSecret: String? = null
        private set

    @Volatile
    internal var weixinFileProvider: String? = null
        private set

    @JvmStatic
    fun setWeixin(appId: String?, appSecret: String?) {
        weixinAppId = appId
        weixinAppSecret = appSecret
    }

    @JvmStatic
    fun setWXFileProvider(authority: String?) {
        weixinFileProvider = authority
    }
}
