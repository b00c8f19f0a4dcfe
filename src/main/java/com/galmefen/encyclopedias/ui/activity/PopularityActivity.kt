/*
 * Shows the popularity of the user given by LoginManager.userId. The same user-popularity request
 * fills the header with avatar, nickname, animated count and percentage on load. After the ranking
 * label is tapped, the request feeds a RankDialog instead. A single flag decides which of the two
 * the callback does.
 */
package com.galmefen.encyclopedias.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.jallelin.common.ccc.base.BaseActivity
import com.jallelin.common.ccc.net.onCallback
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.net.apiService
import com.galmefen.encyclopedias.weight.view.NumChangeTextView
import com.galmefen.encyclopedias.weight.dialog.RankDialog
import app.ad.LoginManager
import app.util.ImageLoader
import app.view.click.setOnSingleClickListener

class PopularityActivity : BaseActivity() {

    /**
     * Set by the ranking tap and never cleared, so every fetch after that opens the dialog rather
     * than refreshing the header.
     */
    var isClickRank = false
    private fun getUserpopularApi() {
        apiService().getUserpopularApi(LoginManager.userId).onCallback(this, helper) {
            if (isClickRank) {
                // The dialog gets the whole nullable response data.
                RankDialog(this@PopularityActivity, it.data).show()
            } else {
                ImageLoader.loadCircleWithFallback(it.data?.avatar, findViewById(R.id.ivAvator), null, 0)
                findViewById<TextView>(R.id.tvNickName).text = it.data?.nickname
                // A missing popular_number leaves the count as it is.
                it.data?.popular_number?.let { number ->
                    findViewById<NumChangeTextView>(R.id.tvRedspon).showNumberWithAnimation(number, "%1$01.0f")
                }
                findViewById<TextView>(R.id.tvPercentage).text = "你的人气值高于${it.data?.higher_prop}的用户"
            }
        }
    }

    override fun initData() {
        getUserpopularApi()
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivBack).setOnSingleClickListener {
            finish()
        }
        // Fetches fresh data on each tap instead of reusing what initData loaded; the flag must be
        // set first so the callback takes the dialog branch.
        findViewById<TextView>(R.id.tvRanking).setOnSingleClickListener {
            isClickRank = true
            getUserpopularApi()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_popularity
    }
}
