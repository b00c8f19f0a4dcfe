/*
 * Shows the popularity ranking as a bottom sheet. The first three entries of the bean's rankList
 * fill fixed podium slots and are removed from that list, and RankListAdapter then shows whatever
 * is left in the RecyclerView. Because the podium step changes the bean's own list, it must run
 * before adapter.setList, or the top three would appear twice. A footer for the current user is
 * shown only when onlist is not 1.
 */
package com.galmefen.encyclopedias.weight.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galmefen.encyclopedias.R
import com.galmefen.encyclopedias.net.bean.UserpopularBean
import com.galmefen.encyclopedias.weight.dialog.adapter.RankListAdapter
import com.galmefen.encyclopedias.weight.view.RecycleViewDivider
import app.util.ImageLoader
import app.ui.BaseDialog

class RankDialog(
    private val activity: FragmentActivity,
    private val bean: UserpopularBean?
) : BaseDialog(activity, R.style.RankDialogStyle) {

    /**
     * Created on first access in onCreate. It receives the list that is left after the podium
     * entries are removed.
     */
    private val adapter: RankListAdapter by lazy { RankListAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rank)
        val layoutParams = window?.attributes
        layoutParams?.apply {
            val screenHeight = context.resources.displayMetrics.heightPixels
            // Dims what is behind the dialog to 70%. The window fills the width and takes 80% of
            // the screen height at the bottom, so a 2000 px screen gives a 1600 px dialog.
            dimAmount = 0.7f
            //设置窗口宽度为充满全屏
            width = WindowManager.LayoutParams.MATCH_PARENT
            //设置窗口高度为屏幕高度的80%
            height = (screenHeight * 0.8).toInt()
            //设置窗口位置
            gravity = Gravity.BOTTOM
        }


        // If bean or rankList is null, the !! throws and the catch skips the whole podium, so the
        // list reaches the adapter unchanged.
        try {
            // The podium is filled only when there are more than three entries; with three or
            // fewer, the adapter gets the whole list.
            if (bean?.rankList?.size!! > 3) {
                val avatar = bean.rankList?.get(0)?.avatar
                ImageLoader.loadCircleWithFallback(avatar, findViewById<ImageView>(R.id.ivAvatorOne), null, 0)
                // 昵称
                findViewById<TextView>(R.id.tvNickNameOne).text = bean.rankList?.get(0)?.nickname
                // 人气值
                findViewById<TextView>(R.id.tvIntegralOne).text = "${bean.rankList?.get(0)?.popular_number}"

                // Removing rank 1 shifts the indexes. With ranks [1,2,3,4,5] the list becomes
                // [2,3,4,5], so index 1 is rank 3 and index 0 is rank 2, which is why the Three
                // slot reads get(1) and the Two slot reads get(0).
                bean.rankList.removeAll { it.rank == 1 }

                val avatarThree = bean.rankList?.get(1)?.avatar
                ImageLoader.loadCircleWithFallback(avatarThree, findViewById<ImageView>(R.id.ivAvatorThree), null, 0)
                // 昵称
                findViewById<TextView>(R.id.tvNickNameThree).text =
                    bean.rankList?.get(1)?.nickname
                // 人气值
                findViewById<TextView>(R.id.tvIntegralThree).text =
                    "${bean.rankList?.get(1)?.popular_number}"

                val avatarTwo = bean.rankList?.get(0)?.avatar
                ImageLoader.loadCircleWithFallback(avatarTwo, findViewById<ImageView>(R.id.ivAvatorTwo), null, 0)
                // 昵称
                findViewById<TextView>(R.id.tvNickNameTwo).text = bean.rankList?.get(0)?.nickname
                // 人气值
                findViewById<TextView>(R.id.tvIntegralTwo).text =
                    "${bean.rankList?.get(0)?.popular_number}"

                // Ranks 2 and 3 are removed only after both slots have read them. In the example,
                // [4,5] is what reaches the adapter.
                bean.rankList.removeAll { it.rank == 2 }
                bean.rankList.removeAll { it.rank == 3 }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }


        adapter.setList(bean?.rankList)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            RecycleViewDivider(
                context,
                RecyclerView.HORIZONTAL,
                1,
                ContextCompat.getColor(context, R.color.divide_gray_color)
            )
        )
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // An onlist other than 1 means the user is off the list, so the footer shows their avatar,
        // score and the diff points still needed to get on it.
        if (bean?.onlist != 1) {
            findViewById<RelativeLayout>(R.id.constraintLayout).visibility = View.VISIBLE
            ImageLoader.loadCircleWithFallback(bean?.avatar, findViewById<ImageView>(R.id.ivCurAvator), null, 0)
            findViewById<TextView>(R.id.tvCurNickName).text = bean?.nickname
            findViewById<TextView>(R.id.tvCurIntegral).text = "${bean?.popular_number}"
            findViewById<TextView>(R.id.tvCurrent).text = "冲鸭！距离上榜就差${bean?.diff}分"
        } else {
            findViewById<RelativeLayout>(R.id.constraintLayout).visibility = View.GONE
        }
    }

}
