/*
 * Reports red-envelope screen and button events through GalnovioEvents. The page and bubble
 * methods attach common parameters built fresh on each call. The report methods forward the
 * caller's map unchanged, and the bonus methods pass only a key.
 */
package com.milefen.gaming.toolbox;

import com.milefen.gaming.GalnovioEvents;

import sdk.reporting.LocalConfigManager;

import java.util.HashMap;
import java.util.Map;

public class RedEnvelopeEvents {
    /**
     * uid always comes from LocalConfigManager. level is added as a string only when nonzero, so
     * level 7 gives "7" and level 0 leaves the key out.
     */
    private static Map<String, Object> commonParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", LocalConfigManager.getInstance().getReUserId());
        int level = GalnovioEvents.getCurrentGameLevel();
        if(level != 0){
            map.put("level", level + "");
        }
        return map;
    }

    /**
     * The caller's map is sent as it is, without uid or level.
     */
    public static void reportClaim(Map map) {
        GalnovioEvents.onEvent("yl_re_claim", map);
    }

    public static void bonusShown(String key) {
        GalnovioEvents.bonusShown(key);
    }

    public static void reportMultiple(Map map) {
        GalnovioEvents.onEvent("yl_re_multiple", map);
    }

    public static void reportOpen(Map map) {
        GalnovioEvents.onEvent("yl_re_open", map);
    }

    public static void giveUpBonus(String key) {
        GalnovioEvents.giveUpBonus(key);
    }


    public static void onBubbleClicked() {
        //点击气泡
        GalnovioEvents.onEvent("yl_re_bubble_clicked", commonParams());
    }

    public static void onBubbleShown() {
        //气泡显示
        GalnovioEvents.onEvent("yl_re_bubble_shown", commonParams());
    }

    public static void onDoublePageClicked() {
        //双倍
        GalnovioEvents.onEvent("yl_re_double_clicked", commonParams());
    }

    public static void onDoublePageShown() {
        //双倍
        GalnovioEvents.onEvent("yl_re_double_shown", commonParams());
    }

    public static void onOpenPageClicked() {
        //进入开红包
        GalnovioEvents.onEvent("yl_re_open_clicked", commonParams());
    }


    public static void onOpenPageShown() {
        //开红包
        GalnovioEvents.onEvent("yl_re_open_shown", commonParams());
    }

    public static void onPassedPageClicked() {
        GalnovioEvents.onEvent("yl_re_passed_clicked", commonParams());
    }


    public static void onPassedPageShown() {
        //过关界面
        GalnovioEvents.onEvent("yl_re_passed_shown", commonParams());
    }
}
