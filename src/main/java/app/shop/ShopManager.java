/*
 * Runs ShopApi calls on one background worker and delivers the results on the main thread through
 * callbacks. A shared instance comes from getInstance, and each public method queues one task onto
 * the executor, so requests run one at a time in submission order. Each task calls the matching
 * ShopApi method. Error code 0 leads to onSuccess, any other code to onFailure with a
 * GalnovioException wrapping the response, and a thrown exception to onFailure with that
 * exception, all posted through the main-looper handler.
 */
package app.shop;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import app.reward.api.ApiResponse;
import app.reward.api.ChannelState;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ShopManager {
    /**
     * Unbounded queue feeding a single worker (core and maximum size 1), so tasks never overlap
     * and submissions do not block while the executor runs.
     */
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, queue);

    /**
     * Set once by getInstance; the Context of the first call builds it and later contexts are
     * ignored.
     */
    private static ShopManager instance;
    private final Handler handler;
    private final ShopApi shopApi;
    private static Logger logger = new Logger(ShopManager.class.getSimpleName());
    public static String CODE = "A001";

    public interface ProductListCallback {
        void onSuccess(List<CommonResponseDataProduct> list);
        void onFailure(Exception exception);
    }

    public interface PayCallback {
        void onSuccess(ChannelState channelState);
        void onFailure(Exception exception);
    }

    public interface OrderCallback {
        void onSuccess(ChannelState channelState);
        void onFailure(Exception exception);
    }

    public ShopManager(Context context) {
        // Callbacks are posted to this main-looper Handler, so they run on the main thread rather
        // than the worker.
        handler = new Handler(context.getMainLooper());
        // Uses the default ShopApi: default base URL, no token and source id 0.
        shopApi = new ShopApi(context);
    }

    /**
     * synchronized, so concurrent first calls create one instance; the public constructor still
     * allows separate instances, each with its own worker.
     */
    public static synchronized ShopManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShopManager(context);
        }
        return instance;
    }

    public static ShopApi getShopApi(ShopManager ins) {
        return ins.shopApi;
    }

    public static Handler getHandler(ShopManager ins) {
        return ins.handler;
    }

    /**
     * Returns at once; the callback fires later on the main thread.
     */
    public void fetchProducts(ProductListCallback callback) {
        executor.execute(new ProductListTask(callback));
    }

    public void pay(Integer productId, String channelCode, PayCallback callback) {
        executor.execute(new PayTask(productId, channelCode, callback));
    }

    public void checkOrder(String orderNo, OrderCallback callback) {
        executor.execute(new OrderCheckTask(orderNo, callback));
    }

    /**
     * One-shot task for the product list; onSuccess receives the products list taken from the
     * response data.
     */
    public class ProductListTask implements Runnable {
        public ProductListCallback callback;

        public ProductListTask(ProductListCallback callback) {
            this.callback = callback;
        }

        private void notifySuccess(ApiResponse<CommonResponseDataProduct> r) {
            callback.onSuccess(r.getData().getProducts());
        }

        private void notifyFailure(Exception e) {
            callback.onFailure(e);
        }

        private void notifyError(ApiResponse<CommonResponseDataProduct> r) {
            callback.onFailure(new GalnovioException(r));
        }

        @Override
        public void run() {
            try {
                ApiResponse<CommonResponseDataProduct> resp = ShopManager.getShopApi(ShopManager.this).listItems();
                // Error code 0 is success; any other code reaches onFailure as a GalnovioException
                // wrapping the response.
                if (resp.getErrorCode() == 0) {
                    handler.post(() -> notifySuccess(resp));
                } else {
                    handler.post(() -> notifyError(resp));
                }
            } catch (Exception e) {
                // Catches whatever listItems throws, including the LOGIN_REQUIRED
                // GalnovioException and IOException from timeouts. Exceptions thrown inside
                // callbacks happen later on the main thread, outside this try.
                handler.post(() -> notifyFailure(e));
            }
        }
    }

    /**
     * Checks one order; on success the response data goes straight to onSuccess.
     */
    public class OrderCheckTask implements Runnable {
        private OrderCallback callback;
        private String orderNo;

        public OrderCheckTask(String orderNo, OrderCallback callback) {
            this.callback = callback;
            this.orderNo = orderNo;
        }

        private void notifySuccess(ApiResponse<CommonResponseDataProduct> r) {
            callback.onSuccess(r.getData());
        }

        private void notifyFailure(Exception e) {
            callback.onFailure(e);
        }

        private void notifyError(ApiResponse<CommonResponseDataProduct> r) {
            callback.onFailure(new GalnovioException(r));
        }

        @Override
        public void run() {
            try {
                ApiResponse<CommonResponseDataProduct> resp = ShopManager.getShopApi(ShopManager.this).checkOrder(orderNo);
                // Error code 0 is success, as in ProductListTask; the -100 response ShopApi builds
                // for a non-200 status also lands in notifyError.
                if (resp.getErrorCode() == 0) {
                    handler.post(() -> notifySuccess(resp));
                } else {
                    handler.post(() -> notifyError(resp));
                }
            } catch (Exception e) {
                handler.post(() -> notifyFailure(e));
            }
        }
    }

    /**
     * Creates a payment through ShopApi.pay; results follow the same three outcomes as the other
     * tasks.
     */
    public class PayTask implements Runnable {
        public PayCallback callback;
        private Integer productId;
        private String channelCode;

        public PayTask(Integer productId, String channelCode, PayCallback callback) {
            this.callback = callback;
            this.productId = productId;
            this.channelCode = channelCode;
        }

        private void notifySuccess(ApiResponse<CommonResponseDataProduct> r) {
            callback.onSuccess(r.getData());
        }

        private void notifyFailure(Exception e) {
            callback.onFailure(e);
        }

        private void notifyError(ApiResponse<CommonResponseDataProduct> r) {
            callback.onFailure(new GalnovioException(r));
        }

        @Override
        public void run() {
            try {
                ApiResponse<CommonResponseDataProduct> resp = ShopManager.getShopApi(ShopManager.this).pay(productId, channelCode);
                if (resp.getErrorCode() == 0) {
                    handler.post(() -> notifySuccess(resp));
                } else {
                    handler.post(() -> notifyError(resp));
                }
            } catch (Exception e) {
                handler.post(() -> notifyFailure(e));
            }
        }
    }
}
