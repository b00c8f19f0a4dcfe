/*
 * Holds a user's nickname, avatar, popularity number and share figures, all nullable, plus a
 * nested list of ranked entries.
 */
package com.galmefen.encyclopedias.net.bean

class UserpopularBean(
    val autoShowPopup: Int?,
    val onlist: Int?,
    val nickname: String?,
    val avatar: String?,
    val popular_number: Int?,
    val diff: Int?,
    val higher_prop: String?,
    val rankList: MutableList<RankListBean>?
) {
    class RankListBean(
        val nickname: String?,
        val avatar: String?,
        val popular_number: Int?,
        val rank: Int?,
        val current: Int?
    )
}
