/*
 * Shows a task-complete dialog on the banner-ad dialog base, which takes its layout from
 * getLayoutRes. Its confirm button opens WithdrawalActivity and then closes the dialog.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.view.click.setOnSingleClickListener
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.ui.activity.WithdrawalActivity

class TaskCompleteDialog(activity: FragmentActivity) :
    BaseAdBannerDialog(activity) {

    override fun initView() {
          findViewById<TextView>(R.id.okTv).setOnSingleClickListener{
              activity.startActivity(Intent(activity, WithdrawalActivity::class.java))
              dismiss()
          }

    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_task_complete
    }

}
