/*
 * Describes one task; only status, downTime and complete_number are var, so a shown item can be
 * updated in place.
 */
package com.galmefen.encyclopedias.net.bean

data class TaskItemBean(
     val cond_number:Int,          //完成条件
     val id:String?,
     val need_look_video:Int,           //是否需要看广告
     val reward_number:String?,   //奖励积分
     val reward_type:Int,            //积分类型
     val task_type:Int,              //1红币  2积分
     val title:String?,
     var status:Int,
     var downTime:Long,          //单位秒的任务倒计时
     var complete_number:Int     //进度条
)
