package com.galmefen.encyclopedias.net

import com.jallelin.common.ccc.net.BaseBean
import com.jallelin.common.ccc.net.BaseListBean
import com.galmefen.encyclopedias.net.bean.AdConfigBean
import com.galmefen.encyclopedias.net.bean.AnswerListBean
import com.galmefen.encyclopedias.net.bean.BubblesRedRewardBean
import com.galmefen.encyclopedias.net.bean.CashListBean
import com.galmefen.encyclopedias.net.bean.CashRecordListBean
import com.galmefen.encyclopedias.net.bean.DtRedRewardBean
import com.galmefen.encyclopedias.net.bean.LoginBean
import com.galmefen.encyclopedias.net.bean.OnlineRedRewardBean
import com.galmefen.encyclopedias.net.bean.PhysicalPowerBean
import com.galmefen.encyclopedias.net.bean.PiggyBankBean
import com.galmefen.encyclopedias.net.bean.RedCouponBean
import com.galmefen.encyclopedias.net.bean.RedCouponsBean
import com.galmefen.encyclopedias.net.bean.SignInListBean
import com.galmefen.encyclopedias.net.bean.SubmitAnswerBean
import com.galmefen.encyclopedias.net.bean.TaskCompleteCountBean
import com.galmefen.encyclopedias.net.bean.TaskItemBean
import com.galmefen.encyclopedias.net.bean.TimeLongReportBean
import com.galmefen.encyclopedias.net.bean.UserInfoBean
import com.galmefen.encyclopedias.net.bean.UserpopularBean
import com.galmefen.encyclopedias.net.body.LoginBody

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * api接口
 */
interface AppApiService {
    /**
     * 微信登录
     */
    @POST("Login/wechatLogic")
    fun loginWXApi(@Body body: LoginBody): Observable<BaseBean<LoginBean>>

    /**
     * 登出
     */
    @FormUrlEncoded
    @POST("Login/loginOut")
    fun loginOutApi(@Field("uid") uid: String?): Observable<BaseBean<Any>>

    /**
     * 注销账号
     */
    @FormUrlEncoded
    @POST("User/cancell")
    fun loginCancelApi(@Field("uid") uid: String?): Observable<BaseBean<Any>>

    /**
     * 用户信息
     */
    @FormUrlEncoded
    @POST("User/userInfo")
    fun userInfoApi(@Field("uid") uid: String?): Observable<BaseBean<UserInfoBean>>

    /**
     * 广告配置信息
     */
    @POST("System/config")
    fun getAdConfigApi(): Observable<BaseBean<AdConfigBean>>

    /**
     * 广告上报
     */
    @FormUrlEncoded
    @POST("Ad/adRecord")
    fun adRecordApi(
        @Field("uid") uid: String?, @Field("ad_type") ad_type: String, @Field("user_active") user_active: Int,
    ): Observable<BaseBean<Any>>

    /**
     * 时长上报
     */
    @FormUrlEncoded
    @POST("user/timeLongReport")
    fun timeLongReportApi(
        @Field("uid") uid: String?, @Field("timeLong") timeLong: Int,
    ): Observable<BaseBean<TimeLongReportBean>>

    /**
     * 获取题目列表
     */
    @FormUrlEncoded
    @POST("Subject/getSubject")
    fun getAnswerListApi(
        @Field("uid") uid: String?, @Field("limit") limit: Int,
    ): Observable<BaseListBean<AnswerListBean>>

    /**
     * 提交答题
     */
    @FormUrlEncoded
    @POST("Subject/answerSubject")
    fun submitAnswerApi(
        @Field("uid") uid: String?, @Field("id") id: String?, @Field("answer") answer: Int?,
    ): Observable<BaseBean<SubmitAnswerBean>>


    /**
     * 答题-观看激励视频
     */
    @FormUrlEncoded
    @POST("Subject/lookVideoDouble")
    fun answerLookVideoApi(
        @Field("uid") uid: String?, @Field("type") type: Int,
    ): Observable<BaseBean<UserInfoBean>>


    /**
     * 答题任务列表
     */
    @FormUrlEncoded
    @POST("Tasksubject/taskData")
    fun answerTaskListApi(
        @Field("uid") uid: String?,
    ): Observable<BaseListBean<TaskItemBean>>

    /**
     * 答题任务-完成
     */
    @FormUrlEncoded
    @POST("Tasksubject/complete")
    fun answerTaskCompleteApi(
        @Field("uid") uid: String?, @Field("taskId") taskId: String?,
    ): Observable<BaseBean<RedCouponsBean>>


    /**
     * 每日任务列表
     */
    @FormUrlEncoded
    @POST("Everydaytask/everyday")
    fun everydayTaskListApi(
        @Field("uid") uid: String?,
    ): Observable<BaseListBean<TaskItemBean>>


    /**
     * 每日任务-完成
     */
    @FormUrlEncoded
    @POST("Everydaytask/complete")
    fun everydayTaskCompleteApi(
        @Field("uid") uid: String?, @Field("taskId") taskId: String?,
    ): Observable<BaseBean<RedCouponsBean>>

    /**
     * 每日任务-次数查询
     */
    @FormUrlEncoded
    @POST("Everydaytask/completeCount")
    fun taskCompleteCountApi(
        @Field("uid") uid: String?,
    ): Observable<BaseBean<TaskCompleteCountBean>>


    /**
     * 签到列表
     */
    @FormUrlEncoded
    @POST("Signin/signinTask")
    fun signInListApi(
        @Field("uid") uid: String?,
    ): Observable<BaseListBean<SignInListBean>>

    /**
     * 签到
     */
    @FormUrlEncoded
    @POST("Signin/signIn")
    fun signInApi(
        @Field("uid") uid: String?, @Field("signId") signId: String?,
    ): Observable<BaseBean<RedCouponsBean>>


    /**
     * 存钱罐 累计金额
     */
    @FormUrlEncoded
    @POST("Piggybank/cumulative")
    fun piggyBankApi(
        @Field("uid") uid: String?,
    ): Observable<BaseBean<PiggyBankBean>>

    /**
     * 存钱罐 领取
     */
    @FormUrlEncoded
    @POST("Piggybank/getMoney")
    fun piggyBankGetApi(
        @Field("uid") uid: String?,
    ): Observable<BaseBean<Any>>


    /**
     * 体力值恢复
     */
    @FormUrlEncoded
    @POST("User/hpRestore")
    fun watchVideoApi(
        @Field("uid") uid: String?, @Field("type") type: Int,
    ): Observable<BaseBean<PhysicalPowerBean>>


    /**
     * 提币-可选项
     */
    @FormUrlEncoded
    @POST("Getcash/cashList")
    fun cashListApi(@Field("uid") uid: String?): Observable<BaseBean<CashListBean>>

    /**
     * 提币-记录
     */
    @FormUrlEncoded
    @POST("Getcash/getCashRecord")
    fun cashRecordListApi(@Field("uid") uid: String?): Observable<BaseListBean<CashRecordListBean>>

    /**
     * 提币-领取
     */
    @FormUrlEncoded
    @POST("Getcash/redCouponsCash")
    fun redCouponsCashApi(
        @Field("uid") uid: String?, @Field("redCouponsId") redCouponsId: String?,
    ): Observable<BaseBean<RedCouponBean>>

    /**
     * 提币-看视频领取
     */
    @FormUrlEncoded
    @POST("Getcash/getcashLookVideo")
    fun cashLookVideo(
        @Field("uid") uid: String?, @Field("ad_type") ad_type: String?, @Field("redCouponsId") id: String?,
    ): Observable<BaseBean<Any>>

    /**
     * 在线红包
     */
    @FormUrlEncoded
    @POST("Redpackage/onlineRedReward")
    fun onlineRedRewardApi(
        @Field("uid") uid: String?,
    ): Observable<BaseBean<OnlineRedRewardBean>>


    /**
     * 冒泡红包
     */
    @FormUrlEncoded
    @POST("Redpackage/bubblesRedReward")
    fun bubblesRedRewardApi(
        @Field("uid") uid: String?,
    ): Observable<BaseBean<BubblesRedRewardBean>>

    /**
     * 浮动红包
     */
    @FormUrlEncoded
    @POST("Redpackage/inflationRed")
    fun inflationRedApi(
        @Field("uid") uid: String?,
    ): Observable<BaseBean<BubblesRedRewardBean>>

    /**
     * 大厅挑战红包
     */
    @FormUrlEncoded
    @POST("Redpackage/dtredReward")
    fun dtRedRewardApi(
        @Field("uid") uid: String?,
    ): Observable<BaseBean<DtRedRewardBean>>

    /**
     * 上传设备信息
     */
    @FormUrlEncoded
    @POST("Device/postDeviceData")
    fun postDeviceData(@FieldMap params: HashMap<String, Any?>): Observable<BaseBean<Any>>

    /**
     * 人气值
     */
    @FormUrlEncoded
    @POST("User/userpopular")
    fun getUserpopularApi(@Field("uid") uid: String?): Observable<BaseBean<UserpopularBean>>


}
