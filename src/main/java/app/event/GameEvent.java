package app.event;

import android.content.Context;

import sdk.reporting.LocalConfigManager;
import sdk.reporting.SessionManager;
import game.sdk.core.util.DurationUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A game event logging model.
 */
public class GameEvent extends BaseEvent {
    /**
     * The only entry in the events list. addParams and setPlace change it in place.
     */
    private GameEventEntry entry;

    /**
     * place starts null and is omitted from the JSON until setPlace is called.
     */
    public GameEvent(Context context, GameEventType eventType) {
        this(context, eventType, null);
    }

    public GameEvent(Context context, GameEventType eventType, String place) {
        this(context, eventType.toString(), place);
    }

    /**
     * Accepts any event name, not only GameEventType values. BaseEvent is used raw here, so the
     * element type of the events list is not checked.
     */
    public GameEvent(Context context, String eventType, String place) {
        super(context);

        this.type = EventKind.EVENT.toString();
        entry = new GameEventEntry(context, eventType);
        entry.setPlace(place);
        List<GameEventEntry> events = new ArrayList<>();
        events.add(entry);
        this.setEvents(events);
    }

    /**
     * Adds event parameter.
     *
     * @param params A key-value pair collection.
     */
    public void addParams(Map params) {
        // Merges into the entry's params, overwriting existing keys such as event_sn, duration and
        // launch_times. A null map throws.
        entry.addParams(params);
    }

    /**
     * Sets the event place field.
     *
     * @param place A new place name.
     */
    public void setPlace(String place) {
        entry.setPlace(place);
    }

    /**
     * Game event type enumeration.
     */
    public enum GameEventType {
        /**
         * A bonus show event.
         */
        BonusShown("yl_re_bonus_shown"),

        /**
         * A user give up bonus event.
         */
        GiveUpBonus("yl_user_give_up_bonus"),

        /**
         * A game's loading event.
         */
        EnterLoading("yl_enter_loading"),

        /**
         * A enter game event.
         */
        EnterGame("yl_enter_game"),

        /**
         * A first bonus show event.
         */
        FirstBonusShown("yl_first_red_shown"),

        /**
         * A user open first bonus event.
         */
        FirstBonusOpen("yl_first_red_open"),

        /**
         * A level start event.
         */
        LevelStart("yl_level_start"),

        /**
         * A level complete event.
         */
        LevelComplete("yl_level_complete"),

        /**
         * A level fail event.
         */
        LevelFail("yl_level_fail"),

        /**
         * A interstitial ad show event.
         */
        AdInterstitialImp("yl_ads_interstitial_imp"),

        /**
         * A interstitial image ad show event.
         */
        AdInterstitialImageImp("yl_ads_interstitial_image_imp"),

        /**
         * A reward ad show event.
         */
        AdRewardImp("yl_ads_rewarded_imp"),

        /**
         * A reward ad achieve event.
         */
        AdRewardAchieve("yl_ads_rewarded_reward"),

        /**
         * A mission complete event.
         */
        MissionComplete("yl_mission_complete"),

        /**
         * A user pick achievement event.
         */
        AchievementAccept("yl_achievement_accept"),

        /**
         * A user sign in event.
         */
        SigninComplete("yl_sign_in"),

        /**
         * A user login with wechat event.
         */
        WechatLogin("yl_wechat_login"),

        /**
         * A game's share event to wechat.
         */
        ShareToWechat("yl_share_to_wechat"),

        /**
         * A user receive ranking reward event.
         */
        ReceiveRankingReward("yl_receive_ranking_reward"),

        /**
         * A user's withdrawal record.
         */
        WithDrawalRecord("yl_withdrawal_record"),

        /**
         * A user register event.
         */
        UserRegister("yl_user_register"),

        /**
         * A user start pay event.
         */
        StartPay("yl_user_pay_start"),

        /**
         * A user complete pay event.
         */
        CompletePay("yl_user_pay_complete"),

        /**
         * A user pay's reward sent event.
         */
        SendIapReward("yl_user_pay_send_reward"),

        /**
         * A user pay's product shown event.
         */
        showProductView("yl_user_pay_show_product"),

        /**
         * A user level event.
         */
        UserLevel("yl_user_level"),

        /**
         * A reward ad click event.
         */
        AdRewardClicked("yl_ads_rewarded_clicked"),

        /**
         * An interstitial ad click event.
         */
        AdInterstitialClicked("yl_ads_interstitial_clicked"),

        /**
         * An interstitial image ad click event.
         */
        AdInterstitialImageClicked("yl_ads_interstitial_image_clicked"),

        /**
         * A splash ad shown event.
         */
        AdSplashShown("yl_ads_splash_imp"),

        /**
         * A splash ad click event.
         */
        AdSplashClick("yl_ads_splash_clicked"),

        /**
         * A user guide step event.
         */
        UserGuideStep("yl_user_guide_step"),

        /**
         * A version update event.
         */
        VersionUpdate("yl_version_update");

        private String value;

        GameEventType(String value) {
            this.value = value;
        }

        /**
         * Gives the name written to et, e.g. LevelStart gives "yl_level_start". Constant names
         * never reach the JSON.
         */
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * A common game event entry.
     */
    public static class GameEventEntry {
        @Expose
        @SerializedName("et")
        private String type;

        @Expose
        @SerializedName("ts")
        private long timestamp;

        @Expose
        @SerializedName("eid")
        private String eventId;

        @Expose
        @SerializedName("sid")
        private String sessionId;

        @Expose
        @SerializedName("ev")
        private Map params;

        @Expose
        @SerializedName("place")
        private String place;

        /**
         * The timestamp and event id are fixed at creation, not at send time.
         */
        public GameEventEntry(Context context, String type) {
            this.type = type;
            this.timestamp = System.currentTimeMillis();
            this.eventId = UUID.randomUUID().toString();
            this.sessionId = SessionManager.getInstance().getSessionId(context);
            this.params = buildParams(null);
        }

        /**
         * event_sn is added only when no base map is given, so a copied map keeps its own
         * event_sn. duration and launch_times are always refreshed and overwrite copied values.
         */
        private Map<String, Object> buildParams(Map ev) {
            Map<String, Object> params = ev == null ? new HashMap<String, Object>() : new HashMap<String, Object>(ev);
            if (ev == null) {
                params.put("event_sn", nextSequence());
            }

            params.put("duration", DurationUtils.getDuration());
            params.put("launch_times", LocalConfigManager.getInstance().getLaunchTimes());
            return params;
        }

        public void setPlace(String place) {
            this.place = place;
        }

        public void addParams(Map params) {
            this.params.putAll(params);
        }
    }
}
