/*
 * Runs an in-app purchase flow with two order paths and the events around it. The native path goes
 * nativePay → NativePayTask on a one-thread executor → shopApi.wxPay → openWechatPay, which sends
 * a WeChat PayReq and stores a pending pay message. onResp then confirms that order with the
 * server through checkNativeOrder, and checkMissOrder can later recover it from the stored
 * message. The URL path goes payNow → ShopManager.pay: it stores the merchant order number and
 * opens the sign URL, and payComplete then polls checkPayOrder once a second until an answer
 * arrives or orderTimeout passes. recordId, selectedProductId, payListener, the paying flag and
 * the cached products are shared by these paths and by reportEvent.
 */
package com.milefen.gaming.toolbox.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import app.event.GameEvent.GameEventType;
import sdk.reporting.LocalConfigManager;
import app.reward.api.ApiResponse;
import app.reward.api.ChannelState;
import app.reward.api.ErrorMessages;
import app.shop.ShopApi;
import app.shop.ShopManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton; every state field below is shared by all callers and all purchases.
 */
public class PayTools {

    private static PayTools instance;
    private static Logger logger = new Logger(PayTools.class.getSimpleName());


    /**
     * Set only when getInstance first creates the instance. It is used to open URLs, build
     * dialogs, create the WeChat API and reach ShopManager.
     */
    private Context context;
    /**
     * Filled by a successful getProductList and null before that. Until then reportEvent and
     * showIapProductEvent add no product_id or amount.
     */
    private List<CommonResponseDataProduct> products;


    /**
     * Set when a NativePayTask is constructed. reportEvent looks it up in products to add the
     * product id and amount.
     */
    private Integer selectedProductId;


    /**
     * Compared in seconds against nowSeconds() minus payCompleteTime. The default 5 stops polling
     * once more than 5 seconds have passed since payComplete.
     */
    private Integer orderTimeout = 5;
    /**
     * Reset on every payComplete call, even while a check is running, so a repeated call extends
     * the polling window.
     */
    private long payCompleteTime;
    private OnPayListener payCompleteListener;
    /**
     * True while a checkPayOrder/scheduleOrderCheck chain runs, so payComplete starts at most one
     * chain. Each final outcome clears it.
     */
    private boolean orderChecking;
    private static String failureMessage = "交易失败";

    private final ShopApi shopApi;
    /**
     * With one core and one maximum thread over an unbounded queue, pay tasks and order checks run
     * one at a time in submission order.
     */
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, taskQueue);

     /**
      * Server order id from the last wxPay response. onResp confirms it, and reportEvent attaches
      * it; the next native pay overwrites it.
      */
     private String recordId;

    private PayTools(Context context) {
        Handler handler = new Handler(context.getMainLooper());
        // ShopApi does the blocking wxPay and checkWxPayment calls, which run on the executor
        // thread.
        shopApi = new ShopApi(context);
    }

    /*
     * 单例
     * */
    public static PayTools getInstance(Context context) {
        // Lazy, unsynchronized creation; once the instance exists, the context argument of later
        // calls is ignored.
        if (instance == null) {
            instance = new PayTools(context);
            instance.context = context;
        }
        return instance;
    }


    /**
     * Returns the pending pay JSON written by openWechatPay or the test dialog. Once a result
     * clears it, this returns null.
     */
    public String getPayMessage() {
        return LocalConfigManager.getInstance().getPayMessage();
    }

    /**
     * Timeout in seconds for the payComplete polling loop.
     */
    public void setOrderTimeOut(Integer timeOut) {
        orderTimeout = timeOut;
    }

    public interface OrderListener { //支付流程 -->2 下单

        void onOrderSuccess(); //下单成功回调

        void onOrderFailure(String errorMessage); // 下单失败回调

    }

    /**
     * The app id from the response is registered before the install check. If WeChat is missing or
     * sendReq fails, paying is cleared and payListener gets the failure, and no pay message is
     * stored.
     */
    private void openWechatPay(ApiResponse res, Integer productId, String payExtand) {
        getWxApi().registerApp(res.getPayData().getAppId());

        // When WeChat is not installed, StartPay is not reported.
        if (getWxApi().isWXAppInstalled()) { //本地已安装微信客户端
            ChannelState state = res.getPayData(); //取出返回数据


            recordId = state.getRecordId(); //赋值 订单 id
            PayReq payReq = new PayReq();
            payReq.appId = state.getAppId(); //所需 state对应数据

            payReq.partnerId = state.getPartnerId();

            payReq.prepayId = state.getPrepayId();

            payReq.packageValue = state.getPackageValue();

            payReq.nonceStr = state.getNonceStr();

            payReq.timeStamp = state.getTimeStamp();

            payReq.sign = state.getSign();


            // A false result means the SDK could not hand the request to WeChat.
            boolean b = getWxApi().sendReq(payReq); //开启微信
            logger.infoLog("open wechat: " + b);
            if (!b) {
                paying = false;
                payListener.onPayFailure(new GalnovioException(ErrorMessages.SHARE_WECHAT_FAILED));
            } else { //打开微信成功后
                // This JSON is the recovery record that checkMissOrder reads. With product 7 and
                // record "r1" it is {"goodsId":"7","orderId":"r1"}, and payExtand is added only
                // when non-empty.
                Map mapInfo = new HashMap();
                mapInfo.put("goodsId", "" + productId);
                mapInfo.put("orderId", recordId);
                if (payExtand != null && payExtand.length() > 0) {
                    mapInfo.put("payExtand", payExtand);
                }
                String msg = new Gson().toJson(mapInfo, Map.class);
                logger.infoLog(msg);
                LocalConfigManager.getInstance().setPayMessage(msg);
            }

            // Reported after either outcome of sendReq, as long as WeChat is installed.
            reportEvent(GameEventType.StartPay); //游戏内事件 开启支付流程
        } else {
            paying = false;
            payListener.onPayFailure(new GalnovioException(ErrorMessages.WECHAT_NOT_INSTALLED));
        }


    }


    private void reportEvent(GameEventType eventType) {


        reportEvent(eventType, null);

    }

    /**
     * Exceptions are logged and never thrown. A caller's map is changed in place, gaining recordId
     * and, when the selected product is in the cached list, product_id and amount.
     */
    private void reportEvent(GameEventType eventType, Map params) {

        try {
            if (params == null) {
                params = new HashMap<>();
            }

            if (recordId != null) {
                params.put("recordId", recordId);
            }

            //把商品id 价格加到params有效载体上

            if (selectedProductId != null && products != null) { //选择产品id和产品列表必须存在
                // Linear search; only the first product with a matching id is used.
                for (int i = 0; i < products.size(); ++i) {
                    if (selectedProductId.equals(products.get(i).getProductId())) {
                        params.put("product_id", selectedProductId);
                        params.put("amount", products.get(i).getAmount());

                        if (eventType == GameEventType.CompletePay) { //如果是支付成功事件，上报 购买事件
                            // The inner try keeps a failing purchase report from blocking the
                            // inner event below.
                            try {
                                GalnovioEvents.userBuyEvent(products.get(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                        break;
                    }
                }
            }

            //上报内部事件
            GalnovioEvents.sendInnerEvent(eventType, params);


        } catch (Exception e) {
            logger.errorLog("event exception: " + e);
        }

    }


    /**
     * If no installed activity can handle the URL, resolveActivity gives null and nothing starts;
     * payNow shows that as its missing-WeChat failure.
     */
    private Boolean openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) == null)
            return false;
        context.startActivity(intent);
        return true;
    }


    /**
     * UNKNOWN is only reported by checkPayOrder when no merchant order number is stored.
     */
    public enum OrderStatus {
        ORDER_STATUS_UNKNOWN,
        ORDER_STATUS_SUCCESS,
        ORDER_STATUS_FAILURE
    }

    public interface OnPayListener {
        void onPaySuccess(OrderStatus status, String tradeNo, Integer exchangeGoldNum);

        void onPayFailure(OrderStatus status, String msg);
    }

    /**
     * Reads the stored merchant order number and asks the server. Status 1 is success and any
     * other non-zero status is failure, and both clear the stored number and orderChecking. Status
     * 0 or a request failure retries through scheduleOrderCheck.
     */
    private void checkPayOrder() {
        String orderId = LocalConfigManager.getInstance().getMhtOrderNo();
        // An empty stored number means payNow never saved an order, so polling ends at once.
        if (orderId.length() > 0) {
            ShopManager.getInstance(context).checkOrder(orderId, new ShopManager.OrderCallback() {
                @Override
                public void onSuccess(ChannelState state) {

                    if (state.getStatus() == 1) {
                        payCompleteListener.onPaySuccess(OrderStatus.ORDER_STATUS_SUCCESS, state.getTradeNo(), state.getExchangeGoldNum());
                        LocalConfigManager.getInstance().setMhtOrderNo("");
                        orderChecking = false;
                    } else if (state.getStatus() != 0) {
                        payCompleteListener.onPayFailure(OrderStatus.ORDER_STATUS_FAILURE, failureMessage);
                        LocalConfigManager.getInstance().setMhtOrderNo("");
                        orderChecking = false;
                        logger.infoLog("PayTools: failure");
                    } else {
                        scheduleOrderCheck();
                        logger.infoLog("PayTools: unknown");
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    scheduleOrderCheck();
                }
            });
        } else {
            payCompleteListener.onPayFailure(OrderStatus.ORDER_STATUS_UNKNOWN, "no orderid");
            orderChecking = false;
        }
    }

    /**
     * Ends polling once the timeout passes, else retries in one second. With payComplete at t=100
     * and orderTimeout 5, a check at t=105 gives 5, not over 5, so it retries. At t=106 it gives
     * 6, and the order fails.
     */
    private void scheduleOrderCheck() {
        long duration = nowSeconds() - payCompleteTime;
        if (duration > orderTimeout) {
            payCompleteListener.onPayFailure(OrderStatus.ORDER_STATUS_FAILURE, failureMessage);
            LocalConfigManager.getInstance().setMhtOrderNo("");
            orderChecking = false;
        } else {
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    checkPayOrder();
                }
            };

            // Each retry gets its own Timer, so checkPayOrder and the listener run on that timer's
            // thread, not the main thread; the timer is cancelled by its one task, ending its thread.
            timer.schedule(task, 1000);
        }
    }


    /**
     * Blocking server check of one order. It runs on the executor thread, so its listener is
     * called on that thread too.
     */
    public class CheckNativeOrderTask implements Runnable {
        private final String orderId;
        private final CheckNativeOrderListener listener;

        public CheckNativeOrderTask(String orderId, CheckNativeOrderListener listener) {
            this.listener = listener;
            this.orderId = orderId;
        }

        @Override
        public void run() {
            try {
                ApiResponse<Integer> response = shopApi.checkWxPayment(orderId);
                // Code 0 means success, and the gold amount is the numeric "data", which ShopApi
                // moves to intData. Other codes and exceptions both go to onFailure.
                if (response.getCode() == 0) {
                    listener.onSuccess(response.getIntData());
                } else {
                    listener.onFailure(new GalnovioException(response));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The exception is wrapped as the cause. checkMissOrder and onResp test that cause
                // for IOException to decide whether the pay message is kept.
                listener.onFailure(new GalnovioException(e));
            }
        }
    }

    public interface CheckNativeOrderListener {
        void onSuccess(int gold);

        void onFailure(GalnovioException e);
    }

    /**
     * Queued behind any running NativePayTask, since the executor has one thread.
     */
    public void checkNativeOrder(String orderId, final CheckNativeOrderListener listener) {
        executor.execute(new CheckNativeOrderTask(orderId, listener));
    }

    public interface ProductListListener { //商品拉取回调事件
        void onSuccess(List<CommonResponseDataProduct> products); //拉取的商品

        void onFailure(GalnovioException e);
    }

    public interface PaymentLoginListener { //登录回调事件
        void loginSuccess();

        void loginFailure(GalnovioException e);
    }


    public interface NativePayListener {
        void onPaySuccess(int gold, String orderId);

        void onPayFailure(GalnovioException e);
    }

    /**
     * The constructor runs on the caller's thread and sets the shared selectedProductId and
     * payListener then. The check below happens later, on the executor thread.
     */
    public class NativePayTask implements Runnable { //原生支付任务
        private final Integer productId;
        private final String extra;

        public NativePayTask(Integer productId, String extra, NativePayListener listener) {
            this.productId = productId; //初始化 商品id
            selectedProductId = productId; //选中商品id
            this.extra = extra;
            payListener = listener; //初始化 回调事件
        }

        @Override
        public void run() {
            // Test mode makes no server call and leaves paying unset; the dialog decides the
            // result.
            if (GameSDK.isTestIap()) {
                showTestDialog(productId, payListener); //测试模式下弹出结果选择框
            } else {
                try {
                    //1. 设置支付标志
                    paying = true;
                    //2. shopApi 微信支付
                    ApiResponse res = shopApi.wxPay(productId);
                    // Code 0 is the only accepted response. Any other code, or an exception,
                    // clears paying and reports through payListener.
                    if (res.getCode() == 0) {
                        String message = "run: " + res;
                        openWechatPay(res, productId, extra); //打开微信支付
                    } else {
                        logger.infoLog("pay error: " + res);
                        paying = false;
                        payListener.onPayFailure(new GalnovioException(res));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.infoLog("pay exception: " + e);
                    paying = false;
                    payListener.onPayFailure(new GalnovioException(e));
                }
            }
        }
    }


    /**
     * Caches the fetched list for later event lookups before passing it on. A failure leaves the
     * earlier cache as it was.
     */
    public void getProductList(ProductListListener listener) { // 支付流程 -->1
        ShopManager.getInstance(context).fetchProducts(new ShopManager.ProductListCallback() {
            //回调事件
            @Override
            public void onSuccess(List<CommonResponseDataProduct> pl) {
                products = pl;
                listener.onSuccess(pl);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(new GalnovioException(e));
            }
        });
    }

    /**
     * The test-mode branch always reports gold 1. In the other branch, a stored JSON without an
     * orderId is dropped as no missed order, and the pay message is cleared once the server has
     * answered the check, but kept for the next check when the server could not be reached.
     */
    public void checkMissOrder(CheckNativeOrderListener listener) { //支付流程
        if (GameSDK.isTestIap()) {
            String message = LocalConfigManager.getInstance().getPayMessage();
            if (message != null) {
                reportEvent(GameEventType.CompletePay);
                listener.onSuccess(1);
                LocalConfigManager.getInstance().setPayMessage(null);
            } else {
                listener.onFailure(new GalnovioException(ErrorMessages.NO_MISSED_ORDER));
            }
        } else {
            String message = LocalConfigManager.getInstance().getPayMessage();
            if (message != null) {
                // Gson gives a generic Map, so orderId is cast to String. A non-string value would
                // throw here on the caller's thread.
                Map<String, Object> result = new Gson().fromJson(message, Map.class);
                if (result.containsKey("orderId")) {
                    String orderId = (String) result.get("orderId");

                    // The check is queued on the executor, so this listener is called from that
                    // thread, not the caller's.
                    checkNativeOrder(orderId, new CheckNativeOrderListener() {
                        @Override
                        public void onSuccess(int gold) {
                            reportEvent(GameEventType.CompletePay);
                            listener.onSuccess(gold);
                            LocalConfigManager.getInstance().setPayMessage(null);
                        }

                        @Override
                        public void onFailure(GalnovioException e) {
                            listener.onFailure(e);
                            if (!(e.getCause() instanceof IOException)) {
                                LocalConfigManager.getInstance().setPayMessage(null);
                            }
                        }
                    });
                } else {
                    listener.onFailure(new GalnovioException(ErrorMessages.NO_MISSED_ORDER));
                    LocalConfigManager.getInstance().setPayMessage(null);
                }
            } else {
                listener.onFailure(new GalnovioException(ErrorMessages.NO_MISSED_ORDER));
            }
        }
    }

    /**
     * Created lazily with a null app id. openWechatPay registers the real app id from each pay
     * response before using it.
     */
    private IWXAPI wxApi;

    public IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, null);
        }
        return wxApi;
    }


    private NativePayListener payListener;

    /**
     * The event is sent even when the product is not found; the params are then empty.
     */
    public void showIapProductEvent(Integer productId) {//上报  显示商品信息
        Map<String, Object> params = new HashMap<>();
        try {
            if (productId != null && products != null) {
                for (int i = 0; i < products.size(); ++i) {
                    if (productId.equals(products.get(i).getProductId())) {
                        params.put("product_id", productId);
                        params.put("amount", products.get(i).getAmount());
                        break;
                    }
                }
            }
            GalnovioEvents.sendInnerEvent(GameEventType.showProductView, params); //显示商品信息
        } catch (Exception e) {
            logger.errorLog("event exception: " + e);
        }
    }

    /**
     * The step is added only when non-null; recordId and product fields come from reportEvent.
     */
    public void sendIapRewardEvent(String sendStep) { //发送 iap奖励事件
        Map<String, Object> params = new HashMap<>();
        if (sendStep != null) {
            params.put("send_step", sendStep);
        }
        reportEvent(GameEventType.SendIapReward, params);
    }


    /**
     * Set by NativePayTask before wxPay and cleared by every failure path and by any non-null
     * onResp.
     */
    private boolean paying;

    /**
     * A null response means no result from WeChat. After 1500 ms on the main thread, if paying is
     * still true, the payment is reported as cancelled and the pay message is cleared.
     */
    public void onResp(BaseResp resp) {
        //接收到支付返回结果


        if (resp != null) {
            paying = false;

            // Error code 0 from the client is not trusted alone. The order is confirmed with the
            // server by recordId before success and gold are reported. A confirmation that could
            // not reach the server keeps the pay message, so checkMissOrder can recover the order.
            if (resp.errCode == 0) { // 如果错误码为0， >>> 支付成功
                checkNativeOrder(recordId, new CheckNativeOrderListener() {
                    @Override
                    public void onSuccess(int gold) {
                        logger.infoLog("pay success");
                        reportEvent(GameEventType.CompletePay);
                        payListener.onPaySuccess(gold, recordId);
                        LocalConfigManager.getInstance().setPayMessage(null);
                    }

                    @Override
                    public void onFailure(GalnovioException e) {
                        e.printStackTrace();
                        payListener.onPayFailure(new GalnovioException(e));
                        if (!(e.getCause() instanceof IOException)) {
                            LocalConfigManager.getInstance().setPayMessage(null);
                        }
                    }
                });
            } else {
                String msg;
                // -2 is the WeChat SDK's user-cancel code; other codes use errStr when present.
                if (resp.errCode == -2) {
                    msg = "已取消支付";
                } else {
                    msg = resp.errStr != null ? resp.errStr : "支付失败";
                }
                payListener.onPayFailure(new GalnovioException(msg));
                // Any non-zero code drops the pending message, so checkMissOrder will not try this
                // order again.
                LocalConfigManager.getInstance().setPayMessage(null);
            }
        } else {
            new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (paying) {
                        paying = false;
                        payListener.onPayFailure(new GalnovioException("已取消支付"));
                        LocalConfigManager.getInstance().setPayMessage(null);
                    }
                }
            }, 1500);
        }
    }


    /**
     * Posted to the main looper because NativePayTask calls this from the executor thread, and a
     * dialog must be built on the UI thread. The dialog cannot be cancelled, so one button
     * decides. "success" stores a message and reports gold 1 with order "1". "fail" reports "-1".
     * "missorder" only stores the message and calls no listener, so a later checkMissOrder in test
     * mode reports gold 1.
     */
    private void showTestDialog(final Integer productId, final NativePayListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                logger.infoLog("context: " + context);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("test mode").setCancelable(false).setMessage("Please choose result of purchase").setPositiveButton("success", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, Object> mapInfo = new HashMap<>();
                        mapInfo.put("goodsId", "" + productId);
                        mapInfo.put("orderId", "0");
                        String msg = new Gson().toJson(mapInfo, Map.class);
                        LocalConfigManager.getInstance().setPayMessage(msg);
                        listener.onPaySuccess(1, "1");
                    }
                }).setNegativeButton("fail", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPayFailure(new GalnovioException("-1"));
                    }
                }).setNeutralButton("missorder", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, Object> mapInfo = new HashMap<>();
                        mapInfo.put("goodsId", "" + productId);
                        mapInfo.put("orderId", "0");
                        String msg = new Gson().toJson(mapInfo, Map.class);
                        logger.infoLog(msg);
                        LocalConfigManager.getInstance().setPayMessage(msg);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }


    public enum PaymentChannel {  //支付渠道
        PAYMENT_CHANNEL_WECHAT
    }

    /**
     * Whole seconds, truncated; payCompleteTime and the timeout check use this unit.
     */
    private long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }


    public void nativePay(Integer productId, NativePayListener listener) {
        nativePay(productId, null, listener);
    }

    /**
     * The task reads its listener from the shared payListener field, which its constructor sets
     * here on the caller's thread.
     */
    public void nativePay(Integer productId, String extra, NativePayListener listener) {
        executor.execute(new NativePayTask(productId, extra, listener));
    } // 支付流程 -->原生支付


    /**
     * The listener is replaced even while a check is running, so a running chain reports to the
     * newest listener. A new chain starts only when none is active.
     */
    public void payComplete(OnPayListener listener) {
        payCompleteListener = listener;
        payCompleteTime = nowSeconds();
        if (!orderChecking) {
            orderChecking = true;
            checkPayOrder();
        }
    } // 完成支付


    public void payNow(Integer productId, PaymentChannel channel, final OrderListener orderListener) { //支付流程 -->立即支付

        String payType;
        // The enum has a single constant, so "12" is chosen only when channel is null.
        if (channel == PaymentChannel.PAYMENT_CHANNEL_WECHAT) {
            payType = "13"; //微信支付
        } else {
            payType = "12";
        }

        ShopManager.getInstance(context).pay(productId, payType, new ShopManager.PayCallback() {
            @Override
            public void onSuccess(ChannelState state) { //下单请求成功

                logger.infoLog("sign url: %s" + state.getSignUrl());


                if (orderListener != null) { //支付回调存在 >>> 如果成功 直接回调 onOrderSuccess
                    // The order counts as placed only when the code equals ShopManager.CODE and a
                    // non-empty merchant order number is returned. That number is stored for
                    // payComplete, and nothing is stored when orderListener is null.
                    if (state.getCode().equals(ShopManager.CODE) && state.getMhtOrderNo() != null && state.getMhtOrderNo().length() > 0) {

                        LocalConfigManager.getInstance().setMhtOrderNo(state.getMhtOrderNo());

                        if (openUrl(state.getSignUrl())) {
                            orderListener.onOrderSuccess();
                        } else {
                            // openUrl gave false, so no activity could open the sign URL, but the
                            // order number stays stored.
                            orderListener.onOrderFailure("未检测到微信，请先安装微信");
                        }
                    } else {
                        orderListener.onOrderFailure("下单失败");
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (orderListener != null) {
                    orderListener.onOrderFailure("下单失败");
                }
            }
        });
    }


}
