/*
 * Maps the integer error codes of the 40000 range to display text through one lazily created
 * shared instance; callers pass a code to getMessage and get its text, and any code not in the
 * table is reported as the unknown error.
 */
package app.reward.api;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {
    private static ErrorMessages instance;

    public static final Integer UNKNOWN_ERROR = 40000;
    public static final Integer LOGIN_REQUIRED = 40001;
    public static final Integer RED_ENVELOPE_DISABLED = 40002;
    public static final Integer SHARE_WECHAT_FAILED = 40003;
    public static final Integer WECHAT_NOT_INSTALLED = 40004;
    public static final Integer WECHAT_LOGIN_FAILED = 40005;
    public static final Integer SHARE_FAILED = 40006;
    public static final Integer MULTIPLE_NOT_COMPLETED = 40007;
    public static final Integer NO_DOUBLING_ENVELOPE = 40008;
    public static final Integer RECEIVE_REWARD_FAILED = 40009;
    public static final Integer INVALID_TASK_KEY = 40010;
    public static final Integer NO_MISSED_ORDER = 40011;

    /**
     * Static, but filled only by the constructor, so the table gets its entries when getInstance
     * first builds the instance; because getMessage needs an instance, lookups always see it
     * filled.
     */
    private static Map<Integer, String> messages = new HashMap<>();

    private ErrorMessages(){
        messages.put(UNKNOWN_ERROR, "Unknown error");
        messages.put(LOGIN_REQUIRED, "Please login demo sdk first");
        messages.put(RED_ENVELOPE_DISABLED, "Red envelope is disenabled");
        messages.put(SHARE_WECHAT_FAILED, "跳转微信失败");
        messages.put(WECHAT_NOT_INSTALLED, "未检测到微信，请先安装微信");
        messages.put(WECHAT_LOGIN_FAILED, "微信登录失败");
        messages.put(SHARE_FAILED, "分享失败");
        messages.put(MULTIPLE_NOT_COMPLETED, "Can not multiple, you must complete a multipliable method first");
        messages.put(NO_DOUBLING_ENVELOPE, "No doubling red envelopes found");
        messages.put(RECEIVE_REWARD_FAILED, "Receive reward failed");
        messages.put(INVALID_TASK_KEY, "Please use correct taskKey");
        messages.put(NO_MISSED_ORDER, "No missed order");
    }

    public static ErrorMessages getInstance() {
        if(instance == null) {
            instance = new ErrorMessages();
        }

        return instance;
    }

    /**
     * A null or unlisted code is swapped for UNKNOWN_ERROR before the lookup, so the result is
     * never null; for example 40099 yields the text stored for 40000.
     */
    public String getMessage(Integer code) {
        if(code == null || !messages.containsKey(code)) {
            code = UNKNOWN_ERROR;
        }

        return messages.get(code);
    }
}
