/*
 * Routes game analytics events to two places: the Umeng SDK, through MobclickAgent and
 * UMGameAgent, and the ReportParams sink that init stores, with each payload wrapped in a
 * GameEvent. init must run first, because the reporters use the static context and eventSink that
 * it sets. Parameters come from buildParams and addDurationParams. buildParams reads the level and
 * name tracked by the onLevelStart overloads plus the re-user id, and addDurationParams adds the
 * session duration and launch count. Ad, guide and level-id counters live in LocalConfigManager,
 * while session and stage flags live in StatsStore.
 */
package com.milefen.gaming;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.utils.Logger;

import app.stats.RunMode;
import app.stats.StatsStore;
import sdk.reporting.DeviceIdProvider;
import sdk.reporting.LocalConfigManager;
import sdk.reporting.ReportParams;
import app.event.GameEvent;
import game.sdk.core.util.DurationUtils;
import app.sdk.core.util.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Umeng stats
 */
@SuppressWarnings("FieldCanBeLocal")
public class GalnovioEvents {
	/**
	 * Level from the latest onLevelStart call. While it is 0, buildParams leaves the level key
	 * out.
	 */
	private static int currentGameLevel;
	/**
	 * Highest level started in this process. It only rises through Math.max and is not persisted
	 * here.
	 */
	private static int maxGameLevel;
	/**
	 * Only the String overload of onLevelStart sets this, so after an int start the previous name
	 * still goes out through buildParams.
	 */
	private static String currentLevelName;
	private static Context context;
	/**
	 * Destination for every GameEvent. It is null until init, so a reporting method that reaches
	 * report before init throws NullPointerException.
	 */
	private static ReportParams eventSink;
	/**
	 * Added as the mediation param on ad events, and only when it is non-null.
	 */
	private static String mediationName;
	private static Logger logger = new Logger(GalnovioEvents.class.getSimpleName());
	/** Extra start parameters from the launcher activity, e.g. "dmp". */
	public static Map<String, String> adapterParams = new HashMap<>();

	/** The game is back in front: a new play session starts for the session-duration window. */
	public static void onResume() {
		LocalConfigManager.getInstance().recordSessionStart();
	}

	/** The ad network's info map is not reported; the impression is as for the place alone. */
	public static void onInterstitialAdImpression(String place, Map<String, Object> adInfo) {
		onInterstitialAdImpression(place);
	}

	/**
	 * Like the interstitial overload, this drops adInfo. The delegate still raises the reward-ad
	 * counter and may fire the register event.
	 */
	public static void onRewardedAdImpression(String place, Map<String, Object> adInfo) {
		onRewardedAdImpression(place);
	}

	public static void onRewardedAdReward(String place, Map<String, Object> adInfo) {
		onRewardedAdReward(place);
	}

	/**
	 * A key is added only when its value is set: uid for a non-zero re-user id, level (as a
	 * string) when non-zero, level_name when non-empty, and place when non-empty. Example: level
	 * 7, no name and place "double" give {level="7", place="double"}, plus uid if present.
	 */
	private static Map<String, Object> buildParams(String place) {
		Map<String, Object> params = new HashMap<>();

		int reUserId = LocalConfigManager.getInstance().getReUserId();
		if (reUserId != 0) {
			params.put("uid", reUserId);
		}
		int currentGameLevel = GalnovioEvents.currentGameLevel;
		if (currentGameLevel != 0) {
			params.put("level", "" + currentGameLevel);
		}
		if (StringUtils.isNotEmpty(currentLevelName)) {
			params.put("level_name", currentLevelName);
		}
		if (!TextUtils.isEmpty(place)) {
			params.put("place", place);
		}

		return params;
	}

	/**
	 * Copies the input instead of writing into it, so the caller's map stays untouched. Null
	 * yields a map with just the two counters, and any existing duration or launch_times keys are
	 * overwritten.
	 */
	private static Map<String, Object> addDurationParams(Map<String, Object> eventParams) {
		Map<String, Object> ret;
		if (eventParams == null) {
			ret = new HashMap<>();
		} else {
			ret = new HashMap<>(eventParams);
		}
		ret.put("duration", DurationUtils.getDuration());
		ret.put("launch_times", LocalConfigManager.getInstance().getLaunchTimes());
		return ret;
	}

	public static void bonusShown(String placeName) {
		StatsStore.getInstance(context).incrementShownCount();


		GameEvent.GameEventType eventType = GameEvent.GameEventType.BonusShown;
		String name = eventType.toString();
		// Umeng gets place, duration and launch_times. The sink event gets the place through its
		// constructor and only the plain buildParams keys.
		MobclickAgent.onEventObject(context, name, buildEventParams(placeName));

		GameEvent event = new GameEvent(context, eventType, placeName);
		Map<String, Object> params = buildParams(null);
		event.addParams(params);
		eventSink.report(event);
		logger.infoLog("bonusShown: " + placeName);

	}

	private static Map<String, Object> buildEventParams(String place) {
		return addDurationParams(buildParams(place));
	}

	public static void enterGame() {
		GameEvent.GameEventType eventType = GameEvent.GameEventType.EnterGame;
		String name = eventType.toString();
		// Here one enriched map goes to both Umeng and the sink, unlike the bonus and ad methods,
		// which send the sink a map without duration.
		Map<String, Object> params = buildEventParams(null);
		MobclickAgent.onEventObject(context, name, params);

		GameEvent event = new GameEvent(context, eventType);
		event.addParams(params);
		eventSink.report(event);
		logger.infoLog("enterGame");

	}

	public static void enterLaunchLoading() {
		GameEvent.GameEventType eventType = GameEvent.GameEventType.EnterLoading;
		String name = eventType.toString();
		Map<String, Object> params = buildEventParams(null);
		MobclickAgent.onEventObject(context, name, params);

		GameEvent event = new GameEvent(context, eventType);
		event.addParams(params);
		eventSink.report(event);
		logger.infoLog("enterLoading");
	}

	public static int getCurrentGameLevel() {
		return currentGameLevel;
	}

	public static String getCurrentLevelName() {
		return currentLevelName;
	}

	public static int getMaxGameLevel() {
		return maxGameLevel;
	}

	public static String getMediationName() {
		return mediationName;
	}

	public static void giveUpBonus(String placeName) {
		// Local counters and serial flags are written before any reporting.
		StatsStore.getInstance(context).incrementGiveupCount();
		StatsStore.getInstance(context).updateSerialOpen(true);
		StatsStore.getInstance(context).updateSerialGiveup(false);
		StatsStore.getInstance(context).incrementTodayGiveupCount();

		GameEvent.GameEventType eventType = GameEvent.GameEventType.GiveUpBonus;
		String name = eventType.toString();
		MobclickAgent.onEventObject(context, name, buildEventParams(placeName));

		GameEvent event = new GameEvent(context, eventType, placeName);
		Map<String, Object> params = buildParams(null);
		event.addParams(params);
		eventSink.report(event);

		// Cleared only after the event is sent. The level fail and pass methods set this flag back
		// to true.
		StatsStore.getInstance(context).updateSessionGiveup(false);
		logger.infoLog("giveUpBonus: " + placeName);

	}

	public static void onEvent(String eventName) {
		onEvent(eventName, null);
	}

	/**
	 * params may be null; addDurationParams then supplies a fresh map, which keeps the toString in
	 * the final log line from failing.
	 */
	public static void onEvent(String eventName, Map<String, Object> params) {
		logger.debugLog(String.format("onEvent: %s %s", eventName, params));

		Map<String, Object> eventParams = addDurationParams(params);
		MobclickAgent.onEventObject(context, eventName, eventParams);
		long duration = DurationUtils.getSessionDuration();
		// Umeng receives every call. The sink gets the event only when the session duration is
		// above 0 and at most 360000 (3600 * 100), in whatever unit DurationUtils returns, so a
		// duration of 0 reaches Umeng alone.
		if (duration <= 3600 * 100 && duration > 0) {
			GameEvent event = new GameEvent(context, eventName, null);
			event.addParams(eventParams);
			eventSink.report(event);
		}
		logger.infoLog("oneventId: " + eventName + " params: " + eventParams.toString());

	}

	public static void onFirstBonusOpen() {

		GameEvent.GameEventType eventType = GameEvent.GameEventType.FirstBonusOpen;
		String name = eventType.toString();
		Map<String, Object> params = buildEventParams(null);
		MobclickAgent.onEventObject(context, name, params);

		GameEvent event = new GameEvent(context, eventType);
		event.addParams(params);
		eventSink.report(event);
		logger.infoLog("onFirstRedOpen");

	}

	public static void onFirstBonusSceneShown() {

		GameEvent.GameEventType eventType = GameEvent.GameEventType.FirstBonusShown;
		String name = eventType.toString();
		Map<String, Object> params = buildEventParams(null);
		MobclickAgent.onEventObject(context, name, params);

		GameEvent event = new GameEvent(context, eventType);
		event.addParams(params);
		eventSink.report(event);
		logger.infoLog("onFirstRedShown");
	}

	/**
	 * Umeng gets the place inside the map. The sink event carries it through setPlace and adds
	 * mediation when it is known.
	 */
	public static void onInterstitialAdClicked(String place) {
		MobclickAgent.onEventObject(context, "yl_ads_interstitial_clicked", buildEventParams(place));

		GameEvent event = new GameEvent(context, GameEvent.GameEventType.AdInterstitialClicked);
		event.setPlace(place);
		Map<String, Object> params = buildParams(null);
		if (getMediationName() != null) {
			params.put("mediation", getMediationName());
		}
		event.addParams(params);
		eventSink.report(event);
		logger.infoLog("onInterstitialAdClicked: " + place);

	}

	public static void onInterstitialAdImpression(String place) {
		// The counter is raised before it is read, so the yl_count that goes out includes this
		// impression.
		LocalConfigManager.getInstance().increaseInterAdTimes();
		GameSDK.onInterstitialShown();
		int interAdTimes = LocalConfigManager.getInstance().getInterAdTimes();

		MobclickAgent.onEventObject(context, "yl_ads_interstitial_imp", buildEventParams(place));

		Map<String, Object> params = buildParams(null);
		params.put("yl_count", interAdTimes);
		if (getMediationName() != null) {
			params.put("mediation", getMediationName());
		}
		GameEvent event = new GameEvent(context, GameEvent.GameEventType.AdInterstitialImp);
		event.setPlace(place);
		event.addParams(params);
		eventSink.report(event);
		// Marks a new session start only after reporting, so the duration sent with this event is
		// measured before the reset.
		LocalConfigManager.getInstance().recordSessionStart();

		logger.infoLog("onInterstitialAdImpression: " + place);
	}

	public static void onInterstitialImageAdClicked(String place) {
		MobclickAgent.onEventObject(context, "yl_ads_interstitial_image_clicked", buildEventParams(place));

		GameEvent event = new GameEvent(context, GameEvent.GameEventType.AdInterstitialImageClicked);
		event.setPlace(place);
		Map<String, Object> params = buildParams(null);
		if (getMediationName() != null) {
			params.put("mediation", getMediationName());
		}
		event.addParams(params);
		eventSink.report(event);
		logger.infoLog("onInterstitialImageAdClicked: " + place);


	}

	public static void onInterstitialImageAdImpression(String place) {
		// Reads the shared interstitial counter without raising it, so image impressions report
		// the count from the last regular interstitial impression.
		int interAdTimes = LocalConfigManager.getInstance().getInterAdTimes();
		MobclickAgent.onEventObject(context, "yl_ads_interstitial_image_imp", buildEventParams(place));
		Map<String, Object> params = buildParams(null);
		params.put("yl_count", interAdTimes);
		if (getMediationName() != null) {
			params.put("mediation", getMediationName());
		}
		GameEvent event = new GameEvent(context, GameEvent.GameEventType.AdInterstitialImageImp);
		event.setPlace(place);
		event.addParams(params);
		eventSink.report(event);

		logger.infoLog("onInterstitialImageAdImpression: " + place);

	}


	/**
	 * The int overloads of fail and pass leave currentGameLevel and the level-id counter alone and
	 * report exactly the number given.
	 */
	public static void onLevelFailed(int currentLevel) {

		StatsStore.getInstance(context).updateSessionTrigger(true);
		StatsStore.getInstance(context).updateSessionOpen(true);
		StatsStore.getInstance(context).updateSessionGiveup(true);

		UMGameAgent.failLevel(String.valueOf(currentLevel));

		GameEvent event = new GameEvent(context, GameEvent.GameEventType.LevelFail);
		Map<String, Object> params = new HashMap<>();
		params.put("level", "" + currentLevel);
		event.addParams(params);
		eventSink.report(event);
		logger.infoLog("onLevelFailed: " + currentLevel);

	}

	public static void onLevelFailed(String currentLevelName) {
		// onLevelStart(String) reports getLevelId() and then advances it, so subtracting one gets
		// back the started level when the counter moves by one. Example: id 5 at start reports
		// level 5 and leaves 6, and this then reports 6 - 1 = 5.
		int currentLevel = LocalConfigManager.getInstance().getLevelId() - 1 ; // 当前完成的是第几关
		// 统计
		StatsStore.getInstance(context).updateSessionTrigger(true);
		StatsStore.getInstance(context).updateSessionOpen(true);
		StatsStore.getInstance(context).updateSessionGiveup(true);
		UMGameAgent.failLevel(String.valueOf(currentLevel));

		GameEvent event = new GameEvent(context, GameEvent.GameEventType.LevelFail);
		Map<String, Object> params = new HashMap<>();
		params.put("level", "" + currentLevel);
		// The name goes out under both the name and level_name keys.
		params.put("name", currentLevelName);
		params.put("level_name", currentLevelName);
		event.addParams(params);
		eventSink.report(event);
		logger.infoLog("onLevelFailed: " + currentLevel);

	}
	public static void onLevelFailedOcean(String currentLevelName) {
		// The pattern must match the whole name, so only all-digit names of up to nine digits (an
		// int) go to the int overload with its local stats and report. Any other name goes to
		// Umeng alone. The name must be non-null.
		if(currentLevelName.matches("[0-9]{1,9}")) {
			// Integer.valueOf drops leading zeros, so "007" is reported as level 7.
			onLevelFailed(Integer.valueOf(currentLevelName));
		}
		else {
			UMGameAgent.failLevel(currentLevelName);
			logger.infoLog("onLevelFailedOcean to umeng: " + currentLevelName);
		}

	}
	public static void onLevelPassed(int currentLevel) {
		StatsStore.getInstance(context).updateSessionTrigger(true);
		StatsStore.getInstance(context).updateSessionOpen(true);
		StatsStore.getInstance(context).updateSessionGiveup(true);
		UMGameAgent.finishLevel(String.valueOf(currentLevel));

		GameEvent event = new GameEvent(context, GameEvent.GameEventType.LevelComplete);
		Map<String, Object> params = new HashMap<>();
		params.put("level", "" + currentLevel);
		event.addParams(params);
		eventSink.report(event);
		logger.infoLog("onLevelPassed: " + currentLevel);

	}

	public static void onLevelPassed(String currentLevelName) {
		// Same level-id arithmetic as the String fail overload, so a pass reports the number its
		// start reported.
		int currentLevel = LocalConfigManager.getInstance().getLevelId() - 1 ; // 当前完成的是第几关
		StatsStore.getInstance(context).updateSessionTrigger(true);
		StatsStore.getInstance(context).updateSessionOpen(true);
		StatsStore.getInstance(context).updateSessionGiveup(true);
		UMGameAgent.finishLevel(String.valueOf(currentLevel));

		GameEvent event = new GameEvent(context, GameEvent.GameEventType.LevelComplete);
		Map<String, Object> params = new HashMap<>();
		params.put("level", "" + currentLevel);
		params.put("name", currentLevelName);
		params.put("level_name", currentLevelName);
		event.addParams(params);
		eventSink.report(event);
		logger.infoLog("onLevelPassed: " + currentLevel);

	}
	public static void onLevelPassedOcean(String currentLevelName) {
		// All-digit names (up to nine digits) take the full pass path; any other name is reported
		// only to Umeng, with no StatsStore update.
		if(currentLevelName.matches("[0-9]{1,9}")) {
			onLevelPassed(Integer.valueOf(currentLevelName));
		}
		else {
			UMGameAgent.finishLevel(currentLevelName);
			logger.infoLog("onLevelPassedOcean to umeng: " + currentLevelName);
		}
	}

	public static void onLevelStart(int currentLevel) {
		// Stage number and both stage counters are updated before the tracked level fields change.
		StatsStore.getInstance(context).setStageNo(currentLevel);
		StatsStore.getInstance(context).incrementGlobalStageCount();
		StatsStore.getInstance(context).incrementStageCount();
		// 统计
		GalnovioEvents.currentGameLevel = currentLevel;
		// Starting level 3 after level 8 leaves maxGameLevel at 8.
		GalnovioEvents.maxGameLevel = Math.max(currentLevel, GalnovioEvents.maxGameLevel);
		UMGameAgent.startLevel(String.valueOf(currentLevel));

		GameEvent event = new GameEvent(context, GameEvent.GameEventType.LevelStart);
		Map<String, Object> params = new HashMap<>();
		params.put("level", "" + currentLevel);
		event.addParams(params);
		eventSink.report(event);
		logger.infoLog("onLevelStart: " + currentLevel);



	}

	public static void onLevelStart(String currentLevelName) {
		// The level number comes from the persisted counter, not from the name, which is reported
		// alongside it.
		int currentLevel = LocalConfigManager.getInstance().getLevelId();
		StatsStore.getInstance(context).setStageNo(currentLevel);
		StatsStore.getInstance(context).incrementGlobalStageCount();
		StatsStore.getInstance(context).incrementStageCount();
		// 统计
		GalnovioEvents.currentLevelName = currentLevelName;
		GalnovioEvents.currentGameLevel = currentLevel;
		GalnovioEvents.maxGameLevel = Math.max(currentLevel, GalnovioEvents.maxGameLevel);
		UMGameAgent.startLevel(String.valueOf(currentLevel));

		GameEvent event = new GameEvent(context, GameEvent.GameEventType.LevelStart);
		Map<String, Object> params = new HashMap<>();
		params.put("level", "" + currentLevel);
		params.put("name", currentLevelName);
		params.put("level_name", currentLevelName);
		event.addParams(params);
		eventSink.report(event);
		logger.infoLog("onLevelStart: " + currentLevel);

		// Advanced last, after reporting, so this start and the following pass or fail both
		// resolve to the same number.
		LocalConfigManager.getInstance().increaseLevelId();

	}
	public static void onLevelStartOcean(String currentLevelName) {
		// All-digit names (up to nine digits) take the full start path, which sets
		// currentGameLevel. Any other name goes only to Umeng and leaves the tracked level unchanged.
		if(currentLevelName.matches("[0-9]{1,9}")) {
			onLevelStart(Integer.valueOf(currentLevelName));
		}
		else {
			UMGameAgent.startLevel(currentLevelName);
			logger.infoLog("onLevelStartOcean to umeng: " + currentLevelName);
		}

	}
	public static void onRewardedAdClicked(String place) {
		MobclickAgent.onEventObject(context, "yl_ads_rewarded_clicked", buildEventParams(place));

		GameEvent event = new GameEvent(context, GameEvent.GameEventType.AdRewardClicked);
		event.setPlace(place);
		Map<String, Object> params = buildParams(null);
		if (getMediationName() != null) {
			params.put("mediation", getMediationName());
		}
		event.addParams(params);
		eventSink.report(event);

		logger.infoLog("onRewardedAdClicked: " + place);
	}

	public static void onRewardedAdImpression(String place) {
		// The counter is raised before it is read, and the resulting count drives
		// reportRegisterEvent after both reports.
		LocalConfigManager.getInstance().increaseRewardAdTimes();
		int adtimes = LocalConfigManager.getInstance().getRewardAdTimes();
		MobclickAgent.onEventObject(context, "yl_ads_rewarded_imp", buildEventParams(place));

		GameEvent event = new GameEvent(context, GameEvent.GameEventType.AdRewardImp);
		event.setPlace(place);
		Map<String, Object> params = buildParams(null);
		params.put("yl_count", adtimes);
		if (getMediationName() != null) {
			params.put("mediation", getMediationName());
		}
		event.addParams(params);
		eventSink.report(event);
		LocalConfigManager.getInstance().recordSessionStart();

		logger.infoLog("onRewardedAdImpression: " + place + " adtimes: " + adtimes);

		reportRegisterEvent(adtimes);

	}

	public static void onRewardedAdReward(String place) {

		// A counter separate from the impression count, so yl_count here counts granted rewards
		// only.
		LocalConfigManager.getInstance().increaseRewardedAdTimes();
		int adtimes = LocalConfigManager.getInstance().getRewardedAdTimes();

		GameEvent.GameEventType eventType= GameEvent.GameEventType.AdRewardAchieve;
		String name = eventType.toString();
		MobclickAgent.onEventObject(context, name, buildEventParams(place));

		Map<String, Object> params = buildParams(null);
		params.put("yl_count", adtimes);
		if (getMediationName() != null) {
			params.put("mediation", getMediationName());
		}
		GameEvent event = new GameEvent(context, eventType);
		event.addParams(params);
		event.setPlace(place);
		eventSink.report(event);
		LocalConfigManager.getInstance().recordSessionStart();
		logger.infoLog("onRewardedAdReward: " + place);

	}

	/**
	 * Splash events have no place, and buildParams(null) leaves it out for both destinations.
	 */
	public static void onSplashAdClicked() {
		MobclickAgent.onEventObject(context, "yl_ads_splash_clicked", buildEventParams(null));

		GameEvent event = new GameEvent(context, GameEvent.GameEventType.AdSplashClick);
		Map<String, Object> params = buildParams(null);
		if (getMediationName() != null) {
			params.put("mediation", getMediationName());
		}
		event.addParams(params);
		eventSink.report(event);

		logger.infoLog("onSplashAdClicked");
	}

	public static void onSplashAdImpression() {
		MobclickAgent.onEventObject(context, "yl_ads_splash_imp", buildEventParams(null));

		GameEvent event = new GameEvent(context, GameEvent.GameEventType.AdSplashShown);
		Map<String, Object> params = buildParams(null);
		if (getMediationName() != null) {
			params.put("mediation", getMediationName());
		}
		event.addParams(params);
		eventSink.report(event);
		logger.infoLog("onSplashAdImpression");

	}

	public static void onUpdatePlayerLevel(int level) {
		// Umeng更新玩家等级
		UMGameAgent.setPlayerLevel(level);
		Map<String, Object> userlevelParams = new HashMap<>();
		userlevelParams.put("user_level",level);
		GameEvent.GameEventType eventType= GameEvent.GameEventType.UserLevel;
		Map<String,Object> params = addDurationParams(userlevelParams);
		GameEvent event = new  GameEvent(context, eventType, null);
		event.addParams(params);
		eventSink.report(event);
	}
	public  static void onUserGuideStep(String guideStep){
		Map<String,Object> userGuideParams = new HashMap<>();
		// Steps must be "<digits>_<description>", up to nine digits; the split is at the first
		// underscore. Example: "3_open_shop" gives index 3 and desc "open_shop". Input that does not
		// match is only logged.
		if(guideStep.matches("[0-9]{1,9}_.*"))
		{
			List<String> uploadedSteps = LocalConfigManager.getInstance().getUserGuideSteps();
			// Deduplication is by exact string, so "3_open" and "3_open_shop" count as different
			// steps.
			if(!uploadedSteps.contains(guideStep)) {
				// 发送事件
				String stepIndex = guideStep.substring(0, guideStep.indexOf("_"));
				String stepDesc = guideStep.substring(guideStep.indexOf("_") + 1);
				// Integer.valueOf cannot overflow here, because the pattern limits the index to
				// nine digits.
				userGuideParams.put("yl_step_index", Integer.valueOf(stepIndex));
				userGuideParams.put("yl_step_desc", stepDesc);

				GameEvent.GameEventType eventType = GameEvent.GameEventType.UserGuideStep;
				Map<String, Object> params = addDurationParams(userGuideParams);

				String name = eventType.toString();
				MobclickAgent.onEventObject(context, name, params);

				GameEvent event = new GameEvent(context,eventType, null);
				event.addParams(params);
				eventSink.report(event);
				// The step is stored only after both reports, and the list is written back through
				// setUserGuideSteps so the check holds across launches.
				uploadedSteps.add(guideStep);
				LocalConfigManager.getInstance().setUserGuideSteps(uploadedSteps);
				logger.infoLog("onUserGuideStep " +guideStep);
			}
			else
			{
				logger.infoLog("onUserGuideStep "+guideStep+" have been upload");
			}
		}
		else
		{
			logger.errorLog(guideStep+" onUserGuideStep params error: pleasee use correct step");
		}

	}
	public static void onVersionUpdate(String version) {

		Map<String, Object> params = addDurationParams(null);
		if(version!=null) {
			// The version goes out under the key step. A null version just leaves the key out.
			params.put("step", version);
		}
		MobclickAgent.onEventObject(context, GameEvent.GameEventType.VersionUpdate.toString(), params);

		GameEvent event = new GameEvent(context, GameEvent.GameEventType.VersionUpdate, null);
		event.addParams(params);
		eventSink.report(event);
	}

	private static void reportRegisterEvent(int adTimes) {
		// The check is equality, not at-least. With a config value of 3 the register event fires
		// on the third rewarded impression only; with the default 1 it fires on the first.
		if (adTimes == GalnovioConfig.getInt("RewardedRegisterComplete", 1)) {
			Map<String, String> eventParams = new HashMap<>();
			eventParams.put("userid", DeviceIdProvider.getInstance().getDeviceId(context));
			// Umeng gets the device id as userid in a String map. The sink params carry ad_times
			// and the buildParams keys instead.
			MobclickAgent.onEvent(context, "__register", eventParams);

			GameEvent event = new GameEvent(context, GameEvent.GameEventType.UserRegister);
			Map<String, Object> params = buildParams(null);
			params.put("ad_times", adTimes);
			event.addParams(params);
			eventSink.report(event);
			logger.infoLog("registerEvent: " + adTimes);

		}
	}

	public static void sendInnerEvent(GameEvent.GameEventType eventType, Map<String, Object> map) {
		// Unlike the other reporters, this one catches failures, including a null eventSink, and
		// prints them instead of throwing.
		try {
			Map<String, Object> eventParams = addDurationParams(map);
			MobclickAgent.onEventObject(context, eventType.toString(), eventParams);
			GameEvent event = new GameEvent(context, eventType, null);
			event.addParams(eventParams);
			eventSink.report(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setLoggable(boolean loggable) {
		// 在这里更改开发模式和日志输出状态
		if (!loggable) {
			UMConfigure.setLogEnabled(false);
			UMConfigure.setEncryptEnabled(true);
		} else {
			UMConfigure.setLogEnabled(true);
			UMConfigure.setEncryptEnabled(false);
		}
	}

	public static void setMediationName(String mediationName) {
		GalnovioEvents.mediationName = mediationName;
	}

	public static void userBuyEvent(CommonResponseDataProduct product) {

		// A raw map lets values of mixed types go in. orderid is the current time in milliseconds,
		// and the purchase goes to Umeng only.
		Map params = new HashMap<>();
		params.put("userid",LocalConfigManager.getInstance().getReUserId());
		params.put("orderid",System.currentTimeMillis());
		params.put("item",product.getName());
		params.put("amount",product.getAmount());
		MobclickAgent.onEvent(context, "__finish_payment", params);
	}

	@SuppressWarnings("SpellCheckingInspection")
	public static synchronized void init(Context context, String appKey, String channel, RunMode mode, ReportParams reportParams) {
		// Throws IllegalAccessError if Umeng reports it is already initialized, whether by another
		// caller or by an earlier init. The method is synchronized, so concurrent calls run one at
		// a time.
		if (UMConfigure.getInitStatus()) {
			throw new IllegalAccessError("请不要自己初始化Umeng");
		}
		// Stored before any Umeng call, so the debug logging below and every later reporter can
		// use them.
		GalnovioEvents.context = context;
		GalnovioEvents.eventSink = reportParams;

		// Production turns Umeng logging off and encryption on. Any other mode does the opposite
		// and may log device identifiers.
		if (mode == RunMode.Production) {
			UMConfigure.setLogEnabled(false);
			UMConfigure.setEncryptEnabled(true);
		} else {
			UMConfigure.setLogEnabled(true);
			UMConfigure.setEncryptEnabled(false);
			if (logger.isLoggable()) {
				// device id and mac
				String[] deviceIdAndMac = new String[2];
				// Lookup failures are swallowed so debug logging cannot stop initialization. The
				// array then logs whatever entries are still null.
				try {
					if (GalnovioEvents.context != null) {
						deviceIdAndMac[0] = DeviceConfig.getDeviceIdForGeneral(GalnovioEvents.context);
						deviceIdAndMac[1] = DeviceConfig.getMac(GalnovioEvents.context);
					}
				} catch (Exception e) {

				}
				logger.infoLog("umeng device id: " + Arrays.toString(deviceIdAndMac));
				logger.debugLog(String.format("Umeng umid: %s", UMConfigure.getUMIDString(context)));
				logger.debugLog(String.format("Umeng test device info: %s", Arrays.deepToString(UMConfigure.getTestDeviceInfo(context))));
				logger.debugLog(String.format("Umeng device id: %s, mac: %s, android id: %s", DeviceConfig.getDeviceId(context), DeviceConfig.getMac(context), DeviceConfig.getAndroidId(context)));
			}
		}
		UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
		UMConfigure.setProcessEvent(true);

		// UMGameAgent is set up after UMConfigure.init, and the level methods report through it.
		UMGameAgent.init(context);
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
		MobclickAgent.setCatchUncaughtExceptions(true);





	}

	/**
	 * Ad placement names that callers can pass as place.
	 */
	public static final String AD_PLACEMENT_RE_DOUBLE = "double", AD_PLACEMENT_RE_OPEN = "open", AD_PLACEMENT_RE_PASSED = "passed";
}
