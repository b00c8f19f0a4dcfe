package app.ad

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import adsdk.StandInAds
import app.ui.LoadingDialog
import com.jallelin.common.ccc.net.onCallback
import com.galmefen.encyclopedias.net.apiService
import kotlinx.coroutines.Job

/**
 * 简化的广告管理工具类
 */
object AdManager {
    private var openAdShown = false
    var isAdBlocked: Boolean = false

    fun initActivity(activity: Activity) {
    }


    /**
     * 上传广告埋点
     */
    fun reportAdRecord(adType: String, userActive: Int) {
        // Nothing here reads the result.
        apiService().adRecordApi(LoginManager.userId, adType, userActive).onCallback(null, null, false)
    }

    /**
     * 显示广告
     *
     * @param activity  Activity
     * @param adId      广告ID
     * @param closeFun  广告关闭回调
     * @param clickFun  广告点击回调
     * @param umClickKey    点击数 key
     */
    @JvmOverloads
    fun showInfoFlowAdWithError(activity: FragmentActivity?, adId: String, umClickKey: String? = null,
                                errorFun:(() -> Unit)? = null, clickFun:(() -> Unit)? = null, closeFun:(() -> Unit)? = null) {
        // When info-flow ads are off, this variant ends the flow through closeFun, not errorFun.
        if (!isInfoFlowAdEnabled()) {
            closeFun?.invoke()
            return
        }
        StandInAds.show(activity ?: return, adId) { closeFun?.invoke() }
    }

    /**
     * 显示广告
     *
     * @param activity  Activity
     * @param adId      广告ID
     * @param closeFun   关闭回调
     * @param clickFun   点击回调
     * @param umClickKey    点击数 key
     */
    @JvmOverloads
    fun showInfoFlowAd(activity: FragmentActivity?, adId: String, umClickKey: String? = null,
                       clickFun:(() -> Unit)? = null,  closeFun:(() -> Unit)? = null,) {
        // When info-flow ads are off, clickFun runs, so callers continue as if the ad were
        // clicked.
        if (!isInfoFlowAdEnabled()) {
            clickFun?.invoke()
            return
        }
        StandInAds.show(activity ?: return, adId) { clickFun?.invoke() }
    }

    /**
     * 显示点击广告
     * @param activity  Activity
     * @param adId      广告ID
     * @param closeFun   关闭回调
     * @param clickFun   点击回调
     * @param umClickKey    点击数 key
     */
    @JvmOverloads
    fun showInfoFlowAdWithClickAndClose(activity: FragmentActivity?, adId: String, umClickKey: String? = null,
                                        clickFun:(() -> Unit)? = null,  closeFun:(() -> Unit)? = null,) {
        if (!isInfoFlowAdEnabled()) {
            clickFun?.invoke()
            return
        }
        StandInAds.show(activity ?: return, adId) { clickFun?.invoke() }
    }

    /**
     * completeFun is required. It runs directly when the reward ad type is off, else when the ad
     * ends.
     */
    @JvmOverloads
    fun showLoadingAdFull(context: Context, adId: String, loadingDialog: LoadingDialog, isToastError: Boolean = true,
                      errorFun:(() -> Unit)? = null,  clickFun:(() -> Unit)? = null,
                completeFun: () -> Unit) {
        if (!isJiliAdEnabled()) {
            completeFun.invoke()
            return
        }
        // A reward video counts once the user has watched it to its end.
        StandInAds.show(context, adId) {
            reportAdRecord("jili", 1)
            completeFun.invoke()
        }
    }

    /**
     * Reward video ad; completeFun runs once the ad flow is over (at once while reward ads are off).
     */
    fun showRewardVideoAd(context: Context, adId: String, loadingDialog: LoadingDialog, completeFun: () -> Unit) {
        showLoadingAdFull(context, adId, loadingDialog, completeFun = completeFun)
    }

    fun showAdWithCallback(context: Context, adId: String, loadingDialog: LoadingDialog, completeFun: () -> Unit) {
        showLoadingAdFull(context, adId, loadingDialog, completeFun = completeFun)
    }

    fun showAd(context: Context, adId: String, loadingDialog: LoadingDialog, completeFun: () -> Unit) {
        showLoadingAdFull(context, adId, loadingDialog, completeFun = completeFun)
    }

    /**
     * Same reward flow for callers that hold no loading dialog; job is the caller's running
     * report loop, which the ad flow leaves running.
     */
    fun showAdWithUmKeyAndCallback(context: Context, adId: String, job: Job?, completeFun: () -> Unit) {
        showLoadingAdFull(context, adId, LoadingDialog(context), completeFun = completeFun)
    }

    fun showClickAdWithCallback(activity: Activity, adId: String, loadingDialog: LoadingDialog, completeFun: () -> Unit) {
        showLoadingAdFull(activity, adId, loadingDialog, completeFun = completeFun)
    }

    fun showClickAdWithDialog(context: Context, adId: String, loadingDialog: LoadingDialog, completeFun: () -> Unit) {
        showLoadingAdFull(context, adId, loadingDialog, completeFun = completeFun)
    }

    fun showClickAdWithLoading(context: Context, adId: String, loadingDialog: LoadingDialog, completeFun: () -> Unit) {
        showLoadingAdFull(context, adId, loadingDialog, completeFun = completeFun)
    }

    /**
     * The callback runs at once, on the caller's thread.
     */
    fun runOnDismiss(activity: FragmentActivity, dismissFun: () -> Unit) {
        dismissFun.invoke()
    }

    fun onAdTypeChanged(type: Int?) {
    }

    fun isIntervalAdEnabled():Boolean {
        // Each flag counts as enabled only when it is exactly 1. A missing config, missing ad
        // section or any other value reads as off.
        return AdConfigHolder.adConfig?.ad?.intervaljili ==1
    }

    fun isOpenAdEnabled(): Boolean {
        return AdConfigHolder.adConfig?.ad?.open_ad==1
    }

    fun isOpenBannerEnabled(): Boolean {
        return AdConfigHolder.adConfig?.ad?.open_banner == 1
    }

    fun isInfoFlowAdEnabled(): Boolean {
        return AdConfigHolder.adConfig?.ad?.open_infoflow == 1
    }

    fun isKaipinAdEnabled(): Boolean {
        return AdConfigHolder.adConfig?.ad?.open_kaipin==1
    }

    fun isJiliAdEnabled(): Boolean {
        return AdConfigHolder.adConfig?.ad?.open_jili == 1
    }

    /**
     * Synchronized on AdManager, so concurrent callers cannot both see openAdShown false.
     */
    @Synchronized
    fun markOpenAdShown() {
        // The flag is set only while open ads are enabled. Nothing here resets it.
        if (isOpenAdEnabled() && !openAdShown) {
            openAdShown = true
        }
    }

}
