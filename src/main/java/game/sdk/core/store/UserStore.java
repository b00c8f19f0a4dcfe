/*
 * One lazily created instance per process, reached through getInstance. Setters for the stored
 * values write straight through to LocalConfigManager and their getters read it back, so two
 * readers never disagree. The plain fields start empty on each process start, and only this object
 * holds them.
 */
package game.sdk.core.store;

import com.milefen.gaming.toolbox.RedEnvelopeConfig;

import sdk.reporting.LocalConfigManager;

import java.util.Map;

/**
 * The logged-in user as Toolbox sees it. User id, red envelope config, inviter and login date live
 * in LocalConfigManager, where the rest of the SDK reads them; the other values are kept here for
 * this process only.
 */
public class UserStore {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static UserStore instance;

    /**
     * Public and written directly by callers; null until assigned.
     */
    public Map<String, Object> shareConfig;
    /**
     * Public like shareConfig; 0 until assigned.
     */
    public int videoLimit;

    private boolean loggedIn;
    /**
     * Starts at 0 rather than null, though the setter accepts null.
     */
    private Integer accountBalance = 0;
    private int rewardTimes;
    private int rewardLimit;
    private int videoTimes;
    private int withdrawTimes;
    private int withdrawLimit;
    /**
     * Null until setRegisterTime is called.
     */
    private Long registerTime;

    private UserStore() {
    }

    /**
     * synchronized, so two threads asking at once still get the same instance.
     */
    public static synchronized UserStore getInstance() {
        if (instance == null) {
            instance = new UserStore();
        }
        return instance;
    }

    /**
     * 0 until a login stored an id.
     */
    public Integer getUserId() {
        return LocalConfigManager.getInstance().getReUserId();
    }

    public void setUserId(Integer userId) {
        // Written to LocalConfigManager, so getUserId reads back whatever is stored here.
        LocalConfigManager.getInstance().setReUserId(userId);
    }

    public Integer getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(Integer accountBalance) {
        this.accountBalance = accountBalance;
    }

    /**
     * The inviter as JSON, or "" when none is stored.
     */
    public String getParentInfo() {
        return LocalConfigManager.getInstance().getParentUserInfo();
    }

    public void setParentInfo(String parentInfo) {
        // Stored as given; getParentInfo returns the same text.
        LocalConfigManager.getInstance().setParentUserInfo(parentInfo);
    }

    /**
     * 0 when unknown, -1 when the server said there is no inviter.
     */
    public long getParentId() {
        return LocalConfigManager.getInstance().getParentUserId();
    }

    public void setParentId(long parentId) {
        // Pass -1 for no inviter and 0 for unknown, matching what getParentId reports.
        LocalConfigManager.getInstance().setParentUserId(parentId);
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public RedEnvelopeConfig getRedEnvelopeConfig() {
        return LocalConfigManager.getInstance().getRedEnvelopeConfig();
    }

    public void setRedEnvelopeConfig(RedEnvelopeConfig redEnvelopeConfig) {
        // Written through like the user id, so getRedEnvelopeConfig returns this value afterwards.
        LocalConfigManager.getInstance().setRedEnvelopeConfig(redEnvelopeConfig);
    }

    public void setRewardTimes(int rewardTimes) {
        this.rewardTimes = rewardTimes;
    }

    public void setRewardLimit(int rewardLimit) {
        this.rewardLimit = rewardLimit;
    }

    public void setVideoTimes(int videoTimes) {
        this.videoTimes = videoTimes;
    }

    public void setWithdrawTimes(int withdrawTimes) {
        this.withdrawTimes = withdrawTimes;
    }

    public void setWithdrawLimit(int withdrawLimit) {
        this.withdrawLimit = withdrawLimit;
    }

    /**
     * Stored as the local login date (yyyy-MM-dd) that MissionTools compares with today.
     */
    public void setLoginTime(long loginTime) {
        LocalConfigManager.getInstance().recordLoginDate(loginTime);
    }

    public void setRegisterTime(Long registerTime) {
        this.registerTime = registerTime;
    }
}
