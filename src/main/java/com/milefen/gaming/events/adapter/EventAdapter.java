/*
 * Callers hold an EventAdapter built by createAdapter from a class name and call its hooks. A
 * subclass overrides only the hooks its back end needs, and the rest silently do nothing.
 */
package com.milefen.gaming.events.adapter;

import android.content.Context;

import com.milefen.gaming.utils.Logger;

import java.util.Map;

/**
 * Base class for analytics back ends; every hook is a no-op until a subclass loaded by class name
 * overrides it.
 */
public class EventAdapter {
    /**
     * Public, and null unless the adapter came from createAdapter.
     */
    public String className;

    static {
        // Runs once when the class loads; the Logger instance is not kept.
        new Logger("GalnovioSDK");
    }

    // 初始化接口
    public void init(Context context, String appid, String appkey) {
    }

    // 通用事件ID通知
    public void onEvent(String id, Map<String, Object> param) {
    }

    /**
     * Note the lowercase r: a subclass must spell it onresume exactly, or it adds a separate
     * method instead of overriding this one.
     */
    public void onresume() {
    }

    //提交用户等级
    public void onUpdateUserLevel(int level){}

    //提交通关等级
    public void onLevelPassed(String level){}

    //提交通关失败
    public void onLevelFailed(String level){}

    //提交开始游戏
    public void onLevelStart(String level){}

    public void onInterstitialAdImpression(String placementID) {}
    public void onInterstitialAdClicked(String placementID) {}

    public void onInterstitialImageAdImpression(String placementID) {}
    public void onInterstitialImageAdClicked(String placementID) {}

    public void onRewardedAdImpression(String placementID) {}
    public void onRewardedAdReward(String placementID) {}
    public void onRewardedAdClicked(String placementID) {}

    //开屏
    public void onSplashAdImpression() {}
    public void onSplashAdClicked() {}


    /**
     * Returns null on any failure: class not found, not a subclass, or no public no-arg
     * constructor, so callers must check for null.
     */
    public static EventAdapter createAdapter(String className) {
        EventAdapter adapter = null;
        try {
            // newInstance needs a public no-argument constructor, and a class that is not an
            // EventAdapter fails at the cast and also yields null. Errors such as a failing static
            // initializer are not Exceptions and still propagate.
            adapter = (EventAdapter)Class.forName(className).newInstance();
            // Set only when creation and the cast both succeed.
            adapter.className = className;
        } catch (Exception e) {}

        return adapter;
    }
}
