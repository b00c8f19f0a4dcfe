/*
 * A single Gson bean that every endpoint's data and payData parse into. Its fields are grouped by
 * the feature that fills them. JSON keys map straight to field names, so renaming a field changes
 * the wire name. Boxed fields read null when absent, and primitives read 0. Getters return the
 * stored objects as they are, with two exceptions: getRedEnvelopeConfig wraps the raw map, and
 * getExtras turns null into an empty map. The nested DailyStatus holds the login's daily counters.
 */
package app.reward.api;

import com.google.gson.annotations.SerializedName;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.CommonResponseDataRank;
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.UserInfo;
import com.milefen.gaming.toolbox.WithdrawalInfo;

import app.sdk.core.api.ranking.UnclaimedReward;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "data" object of every reply (see ApiResponse). Each endpoint fills only its own fields,
 * the rest stay null (or 0 for primitives). JSON names are the field names, except nickName and
 * headUrl: they are written as "nickname" and "headimgurl", the names UserInfo reads, because
 * Toolbox turns an inviter's ChannelState into a UserInfo through Gson. Both spellings are read.
 */
public class ChannelState {

    // login (Toolbox)
    private Integer userId;
    private Integer accountBalance;
    /**
     * Kept as Gson's generic map, so JSON numbers arrive as Double. It is wrapped only when
     * getRedEnvelopeConfig is called.
     */
    private Map<String, Object> redEnvelopeConfig;
    private DailyStatus dailyStatus;
    private Map<String, Object> shareConfig;
    private Long registerTime;
    private UnclaimedReward unclaimedData;
    private UserInfo userInfo;
    private Map<String, String> extras;
    private List<Task> tasks;

    // login, WeChat login, inviter
    @SerializedName(value = "nickname", alternate = {"nickName"})
    private String nickName;
    /**
     * Reads 0 when the reply has no sex.
     */
    private int sex;
    @SerializedName(value = "headimgurl", alternate = {"headUrl"})
    private String headUrl;

    // cloud save
    private Map<String, Object> gameData;

    // red envelope claim / open / multiple / withdraw / received (RedEnvelopeTools)
    private String orderId;
    /**
     * Boxed, so a missing openable (null) can be told apart from false.
     */
    private Boolean openable;
    private Integer multiple;
    private Long totalAmount;
    private Long totalNum;
    private Integer level;
    private Integer count;
    private Integer balance;
    private Map<String, Integer> extraMap;
    private Integer totalCount;
    private List<WithdrawalInfo> withdrawalList;

    /**
     * When a claim was cached locally (epoch ms); never sent or read on the wire.
     */
    private transient long timestamp;

    // ranking (RankingTools)
    private int ranking;
    private int score;
    private List<CommonResponseDataRank> rankList;

    // WeChat app pay, under "payData" (PayTools)
    private String appId;
    private String recordId;
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    /**
     * This is the pay parameter, a String under the JSON key timeStamp. It is separate from the
     * transient long timestamp, which Gson skips.
     */
    private String timeStamp;
    private String sign;

    // H5 pay order and order check (PayTools)
    private String code;
    private String mhtOrderNo;
    private String signUrl;
    /**
     * Reads 0 when the reply has no status, and getStatus's rule takes 0 as pending.
     */
    private int status;
    private String tradeNo;
    private Integer exchangeGoldNum;

    // shop item list (ShopManager)
    private List<CommonResponseDataProduct> products;

    public Integer getUserId() {
        return userId;
    }

    public Integer getAccountBalance() {
        return accountBalance;
    }

    /**
     * A missing config gives an empty one; RedEnvelopeConfig reads Gson's Double numbers.
     */
    public RedEnvelopeConfig getRedEnvelopeConfig() {
        // A new RedEnvelopeConfig is built on every call from the stored map, which may be null.
        return new RedEnvelopeConfig(redEnvelopeConfig);
    }

    public DailyStatus getDailyStatus() {
        return dailyStatus;
    }

    public Map<String, Object> getShareConfig() {
        return shareConfig;
    }

    public Long getRegisterTime() {
        return registerTime;
    }

    public UnclaimedReward getUnclaimedData() {
        return unclaimedData;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The red envelope rules by name, such as the "inner.claim" expression; empty when none came.
     */
    public Map<String, String> getExtras() {
        // When extras is absent, each call returns a new empty map, so writes to it are not kept.
        // When present, the stored map itself is returned.
        return extras == null ? new HashMap<String, String>() : extras;
    }

    /**
     * The ranking tasks (RankingTools); null when none came.
     */
    public List<Task> getTasks() {
        return tasks;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public Map<String, Object> getGameData() {
        return gameData;
    }

    public String getOrderId() {
        return orderId;
    }

    public Boolean getOpenable() {
        return openable;
    }

    public Integer getMultiple() {
        return multiple;
    }

    public Long getTotalAmount() {
        return totalAmount;
    }

    public Long getTotalNum() {
        return totalNum;
    }

    public Integer getLevel() {
        return level;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getBalance() {
        return balance;
    }

    public Map<String, Integer> getExtraMap() {
        return extraMap;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public List<WithdrawalInfo> getWithdrawalList() {
        return withdrawalList;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getRanking() {
        return ranking;
    }

    public int getScore() {
        return score;
    }

    public List<CommonResponseDataRank> getRankList() {
        return rankList;
    }

    public String getAppId() {
        return appId;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public String getCode() {
        return code;
    }

    public String getMhtOrderNo() {
        return mhtOrderNo;
    }

    public String getSignUrl() {
        return signUrl;
    }

    /**
     * H5 order state: 1 paid, 0 pending, anything else failed.
     */
    public int getStatus() {
        return status;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public Integer getExchangeGoldNum() {
        return exchangeGoldNum;
    }

    public List<CommonResponseDataProduct> getProducts() {
        return products;
    }

    /**
     * Today's counters and limits sent with the login.
     */
    public static class DailyStatus {
        /**
         * All six counters read 0 when the login leaves them out.
         */
        private int rewardTimes;
        private int rewardLimit;
        private int videoTimes;
        private int videoLimit;
        private int withdrawTimes;
        private int withdrawLimit;

        public int getRewardTimes() {
            return rewardTimes;
        }

        public int getRewardLimit() {
            return rewardLimit;
        }

        public int getVideoTimes() {
            return videoTimes;
        }

        public int getVideoLimit() {
            return videoLimit;
        }

        public int getWithdrawTimes() {
            return withdrawTimes;
        }

        public int getWithdrawLimit() {
            return withdrawLimit;
        }
    }
}
