/*
 * Shows the user's tasks from one of two server lists, picked by a radio group, and lets the user
 * claim an item. initView wires the back button, loads the everyday list and attaches the adapter.
 * It also registers the item click handler and the tab switcher. The taskType field is shared
 * state: the radio group sets it before reloading, and requestTaskComplete reads it to choose
 * which completion API to call. A successful claim shows a CongratulateDialog, whose callback
 * marks the item as status 2 and refreshes the task count.
 */
package com.galmefen.encyclopedias.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ad.AdManager
import app.ad.LoginManager
import app.view.click.setOnSingleClickListener
import com.jallelin.common.ccc.base.BaseActivity
import com.jallelin.common.ccc.net.onCallback
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.net.apiService
import com.galmefen.encyclopedias.net.bean.TaskItemBean
import com.galmefen.encyclopedias.ui.adapter.TaskListAdapter
import com.galmefen.encyclopedias.weight.dialog.CongratulateDialog

/**
 * Des 每日任务
 */
class TaskListActivity : BaseActivity() {
    /**
     * Read by the click handler and by requestTaskComplete, so it must match the list currently
     * shown.
     */
    private var taskType = 0 // 0 每日任务 1 答题任务
    private val taskAdapter by lazy { TaskListAdapter() }

    override fun getLayoutId(): Int = R.layout.activity_task_list

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        AdManager.initActivity(this)
        findViewById<ImageView>(R.id.ivBack).setOnSingleClickListener {
            finish()
        }
        // The adapter is lazy, so setList in the callback reaches the same instance that is
        // attached just below, whichever happens first.
        loadEverydayTaskList()
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@TaskListActivity, LinearLayoutManager.VERTICAL, false)
            adapter = taskAdapter
        }

        // Local captured by the click callback; a tap less than 500 ms after the last accepted one
        // is ignored, e.g. taps at 1000 and 1300 ms let only the first through.
        var lastClickTime = 0L
        taskAdapter.setOnItemChildClickListener { _, view, position ->
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime < 500) {
                return@setOnItemChildClickListener
            }
            lastClickTime = System.currentTimeMillis()
            if(view.id == R.id.task_bt){
                val itemData = taskAdapter.getItem(position)
                // Only status 1 items are claimable; a successful claim sets status 2, so the same
                // row no longer passes this check.
                if(itemData != null && itemData.status == 1) {
                    if(taskType == 0 && itemData.task_type == 0){

                    }
                    else{
                        // With need_look_video equal to 1, completion is requested only from
                        // inside the callback given to AdManager.showClickAdWithDialog.
                        if(itemData.need_look_video == 1){
                            AdManager.showClickAdWithDialog(this, "764", helper) {
                                requestTaskComplete(itemData, position)
                            }
                        }
                        else{
                            requestTaskComplete(itemData, position)
                        }
                    }
                }
            }

        }

        // The type is stored before loading so that later claims go to the endpoint matching the
        // new list.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { radioGroup, id ->
            when(id){
                R.id.radioButton1 -> {
                    taskType = 0
                    loadEverydayTaskList()
                }
                R.id.radioButton2 -> {
                    taskType = 1
                    loadAnswerTaskList()
                }
            }
        }

    }


    /**
     * Replaces the adapter's whole list with the response data.
     */
    private fun loadEverydayTaskList() {
        apiService().everydayTaskListApi(LoginManager.userId)
            .onCallback(this) {
                taskAdapter.setList(it.data)
            }
    }

    private fun loadAnswerTaskList() {
        apiService().answerTaskListApi(LoginManager.userId)
            .onCallback(this) {
                taskAdapter.setList(it.data)
            }
    }

    /**
     * The item is changed in place, and the row at position is redrawn only inside the dialog's
     * callback, not when the request returns.
     */
    private fun requestTaskComplete(data: TaskItemBean, position: Int) {
        when (taskType) {
            0 -> {
                apiService().everydayTaskCompleteApi(LoginManager.userId, data.id).onCallback(this) {
                    CongratulateDialog(this@TaskListActivity, it.data?.redCoupons) {
                        data.status = 2
                        taskAdapter.notifyItemChanged(position)
                        LoginManager.refreshTaskCount()
                        // Everyday tasks with task_type 0 also trigger a full reload of the
                        // everyday list.
                        if(data.task_type == 0){
                            loadEverydayTaskList()
                        }
                    }.show()
                }
            }

            // Same flow as the everyday branch, but only the single row is refreshed, with no list
            // reload.
            1 -> {
                apiService().answerTaskCompleteApi(LoginManager.userId, data.id).onCallback(this) {
                    CongratulateDialog(this@TaskListActivity, it.data?.redCoupons) {
                        data.status = 2
                        taskAdapter.notifyItemChanged(position)
                        LoginManager.refreshTaskCount()
                    }.show()
                }
            }
        }
    }

}
