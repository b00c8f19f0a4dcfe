/*
 * Renders TaskItemBean rows with a title, a progress bar, a "(done/needed)" count and an action
 * button whose look depends on status. The init block registers task_bt as a child click view, so
 * taps on it go to the adapter's child click listener instead of the row click. Each bind first
 * widens the progress bar to a third of the screen, then loads the counts into it. It then
 * restyles every part of the row for the chosen status branch.
 */
package com.galmefen.encyclopedias.ui.adapter

import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.net.bean.TaskItemBean

import app.util.SpanUtils
import app.common.base.ext.util.setStartDrawable

import kotlin.math.min

class TaskListAdapter : BaseQuickAdapter<TaskItemBean, BaseViewHolder>(R.layout.listitem_task) {

    init {
        // Registered in init so the id is already in place before any view holder is created.
        addChildClickViewIds(R.id.task_bt)
    }

    /**
     * This annotation only informs lint. It does not stop the framework from calling convert on
     * older devices.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    override fun convert(holder: BaseViewHolder, item: TaskItemBean) {

        val progressBar = holder.getView<ProgressBar>(R.id.progressBar)
        // widthPixels is the full display width, so on a 1080-pixel-wide screen the bar becomes
        // 360 pixels wide whatever its parent's size.
        val width = context.resources.displayMetrics.widthPixels
        val lp = progressBar.layoutParams
        lp.width = width / 3
        progressBar.layoutParams = lp

        item?.apply {
            // max is set before progress so that progress is clamped against this task's target
            // rather than the previous row's. A complete_number above cond_number shows a full
            // bar.
            progressBar.max = cond_number
            progressBar.progress = complete_number
            holder.setText(R.id.tvTaskTitle, title)
            // The shown count is capped at cond_number, so 7 done of 5 reads "(5/5)".
            val strTip = "(${min(complete_number, cond_number)}/$cond_number)"
            val taskBT = holder.getView<LinearLayout>(R.id.task_bt)
            val taskRoot = holder.getView<RelativeLayout>(R.id.task_room)
            val tvTitle = holder.getView<TextView>(R.id.tvTaskTitle)
            val tvTip = holder.getView<TextView>(R.id.tvTaskTip)
            val tvGet = holder.getView<TextView>(R.id.tvTaskGet)
            val tvNeedLook = holder.getView<TextView>(R.id.tvTaskGet_needlook)

            // Status 1 is claimable and shows 立即领取 plus the 看视频 label. Status 2 is greyed out
            // with both labels hidden. Any other value is drawn as in progress with 未完成.
            when (status) {
                1 -> {
                    // The coloured span starts after the opening bracket and covers the shown
                    // count. For "(2/5)" it covers only the "2".
                    holder.setText(
                        R.id.tvTaskTip, SpanUtils
                            .createColoredString(strTip, 1, ("" + min(complete_number, cond_number)).length + 1, R.color.taskviod)
                    )
                    taskRoot.setBackgroundResource(R.drawable.bg_task_ing)
                    taskBT.setBackgroundResource(R.mipmap.ic_task_get)
                    tvGet.visibility = View.VISIBLE
                    tvGet.text = "立即领取"
                    tvNeedLook.visibility = View.VISIBLE
                    tvTip.setTextColor(context.resources.getColor(R.color.tvTaskTip))
                    tvTitle.setTextColor(context.resources.getColor(R.color.tvTaskTitle))
                    // Each branch sets this start icon, so the icon always follows the current
                    // status.
                    tvTitle.setStartDrawable(R.mipmap.ic_task_item_red)
                    progressBar.progressDrawable = context.getDrawable(R.drawable.bg_task_progress_get)
                }
                2 -> {
                    // Status 2 shows the plain count with no coloured span.
                    holder.setText(R.id.tvTaskTip, strTip)
                    tvGet.visibility = View.GONE
                    tvNeedLook.visibility = View.GONE
                    taskRoot.setBackgroundResource(R.drawable.bg_task_over)
                    taskBT.setBackgroundResource(R.mipmap.ic_task_lingqu)
                    tvTip.setTextColor(context.resources.getColor(R.color.color_3a8))
                    tvTitle.setTextColor(context.resources.getColor(R.color.color_3a8))
                    tvTitle.setStartDrawable(R.mipmap.ic_task_item_gray)
                    progressBar.progressDrawable = context.getDrawable(R.drawable.bg_task_progress_over)
                }
                else -> {
                    // Same coloured count as status 1. For "(10/20)" the end argument is 2 + 1 =
                    // 3, covering "10".
                    holder.setText(
                        R.id.tvTaskTip, SpanUtils
                            .createColoredString(strTip, 1, ("" + min(complete_number, cond_number)).length + 1, R.color.taskviod)
                    )
                    taskRoot.setBackgroundResource(R.drawable.bg_task_ing)
                    taskBT.setBackgroundResource(R.mipmap.ic_task_get)
                    tvGet.visibility = View.VISIBLE
                    tvNeedLook.visibility = View.GONE
                    tvGet.text = "未完成"
                    tvTip.setTextColor(context.resources.getColor(R.color.tvTaskTip))
                    tvTitle.setTextColor(context.resources.getColor(R.color.tvTaskTitle))
                    tvTitle.setStartDrawable(R.mipmap.ic_task_item_red)
                    // Each branch sets its own progressDrawable, so a recycled bar never keeps
                    // another status's look.
                    progressBar.progressDrawable = context.getDrawable(R.drawable.bg_task_progress)
                }
            }
        }
    }
}
