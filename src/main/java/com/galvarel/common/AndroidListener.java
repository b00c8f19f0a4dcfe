/*
 * A single method carries every result: adType tells which kind, code the outcome, and msg any
 * accompanying text.
 */
package com.galvarel.common;

/**
 * The game's side of the bridge: Unity implements it and hands it to
 * GalnovioGamingSDKBridge.setAndroidListener, then gets each ad, pay and product result here.
 */
public interface AndroidListener {
    void onCallbackAdToUnity(int adType, int code, String msg);
}
