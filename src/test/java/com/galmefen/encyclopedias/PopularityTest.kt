/*
 * Opens PopularityActivity and AcceptDialog directly, with a user signed in through LoginManager
 * fields, then checks what they render. The page is checked against the user's TestServer figures
 * and RankDialog against the server's ranking, fetched separately. AcceptDialog is checked against
 * the list it is built with.
 */
package com.galmefen.encyclopedias

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ad.LoginManager
import com.galmefen.encyclopedias.net.apiService
import com.galmefen.encyclopedias.net.bean.BubblesRedRewardBean.RedRankList
import com.galmefen.encyclopedias.net.bean.UserpopularBean
import com.galmefen.encyclopedias.ui.activity.PopularityActivity
import com.galmefen.encyclopedias.weight.dialog.AcceptDialog
import com.galmefen.encyclopedias.weight.dialog.RankDialog
import com.galmefen.encyclopedias.weight.dialog.adapter.RankListAdapter
import com.jallelin.common.ccc.net.onCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Nothing in the app opens these screens; they are opened here directly, as a route to them would. */
class PopularityTest : AppTest() {

    /**
     * Advances the looper clock one second so posted work and short animations finish.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The page of a signed-in user with [right] right answers (10 popularity each). */
    private fun openPopularity(right: Int): PopularityActivity {
        // Signs in by setting LoginManager directly, skipping the login dialogs.
        LoginManager.userId = TestServer.newUser().also { TestServer.answerRight(it, right) }
        LoginManager.isLogin = true
        return Robolectric.buildActivity(PopularityActivity::class.java).setup().get()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun thePageShowsTheUsersPopularityAndRankingOpensTheBoard() {
        val page = openPopularity(right = 2)
        // An empty percentage means the page's data has not loaded yet.
        TestServer.await { page.findViewById<TextView>(R.id.tvPercentage).text.isNotEmpty() }
        idle()
        val view = page.window.decorView
        // Two right answers at 10 each give 20; comparing pairs reports the name and the value in
        // one failure.
        assertEquals("答题人" to "20", view.text(R.id.tvNickName) to view.text(R.id.tvRedspon))
        assertTrue(view.text(R.id.tvPercentage).matches(Regex("你的人气值高于\\d+%的用户")))

        page.findViewById<View>(R.id.tvRanking).performClick()
        TestServer.await { ShadowDialog.getLatestDialog() is RankDialog }
        val board = ShadowDialog.getLatestDialog().window!!.decorView
        var ranking: UserpopularBean? = null
        // Fetches the same ranking here to compare it with the board.
        apiService().getUserpopularApi(LoginManager.userId).onCallback(null) { ranking = it.data }
        TestServer.await { ranking != null }
        // The server's top three on the podium, the rest listed from 4.
        assertEquals(ranking!!.rankList!!.take(3).map { it.nickname to "${it.popular_number}" },
            listOf(R.id.tvNickNameOne to R.id.tvIntegralOne, R.id.tvNickNameTwo to R.id.tvIntegralTwo,
                R.id.tvNickNameThree to R.id.tvIntegralThree).map { (n, i) -> board.text(n) to board.text(i) })
        // The list starts at rank 4 because ranks 1 to 3 sit on the podium.
        assertEquals(4, (board.findViewById<RecyclerView>(R.id.recyclerView).adapter as RankListAdapter).data.first().rank)
    }

    @Test
    fun theRedPacketBoardShowsWhatItIsGivenAndLinksToThePopularityPage() {
        val page = openPopularity(right = 0)
        var closed = false
        // Two rows at ranks 1 and 4; the assertions below show the second rendered as the user's
        // own row.
        val dialog = AcceptDialog(page, RedRankList(listOf(
            RedRankList.RankListBean(1, "", "答题小能手", 0, 8600),
            RedRankList.RankListBean(4, "", "答题人", 1, 900),
        ), "35", 900)) { closed = true }
        dialog.show()
        idle()
        val view = dialog.window!!.decorView
        // The dialog adds the percent sign to the "35" it is given.
        assertEquals("900" to "35%", view.text(R.id.tvRedCoupon) to view.text(R.id.tvHigher_prop))
        val rows = view.findViewById<RecyclerView>(R.id.recyclerView)
        val (top, me) = rows.getChildAt(0) to rows.getChildAt(1)
        // Rank 1 shows its image, while the rank number and the own-row label stay gone.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(R.id.ivRankP, R.id.tvRankP, R.id.tvRankCur).map {
            top.findViewById<View>(it).visibility
        })
        assertEquals(listOf("4", "答题人", "我", "900红包券"), listOf(R.id.tvRankP, R.id.tvUserID, R.id.tvRankCur, R.id.tvIntegral).map {
            me.text(it)
        })
        view.findViewById<View>(R.id.tvRank).performClick()
        // The tap records a start of PopularityActivity, which Robolectric does not open.
        assertEquals(PopularityActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        view.findViewById<View>(R.id.ivClose).performClick()
        idle()
        assertTrue(closed && !dialog.isShowing)
        // a board without a coupon amount opens with the amount empty
        val noAmount = AcceptDialog(page, RedRankList(listOf(), "35", null)).apply { show() }
        assertEquals("", noAmount.window!!.decorView.text(R.id.tvRedCoupon))
    }
}
