/*
 * Plays the Unity game's part: creating it registers it as the bridge's listener, each callback is
 * appended to callbacks, and codes gives one ad type's codes in arrival order.
 */
package com.galvarel.common

/**
 * The game's side of the bridge, as its Unity scripts do it: it registers for the SDK's callbacks,
 * keeps each one it gets, and calls the bridge's public methods (through [sdk]).
 */
class UnityGameExample : AndroidListener {
    /** The callbacks so far, oldest first, as (adType, code, msg). */
    val callbacks = mutableListOf<Triple<Int, Int, String>>()

    val sdk: GalnovioGamingSDKBridge = GalnovioGamingSDKBridge.getInstance().also { it.setAndroidListener(this) }

    /**
     * msg is non-null here, unlike in PayUpdateTest's listener.
     */
    override fun onCallbackAdToUnity(adType: Int, code: Int, msg: String) {
        callbacks += Triple(adType, code, msg)
    }

    /** The codes received so far for [adType] (1002 interstitial, 1003 reward video, 1004 image interstitial). */
    fun codes(adType: Int) = callbacks.filter { it.first == adType }.map { it.second }
}
