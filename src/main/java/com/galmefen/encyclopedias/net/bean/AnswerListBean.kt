/*
 * Quiz question; findAnswerIndex finds which option holds the answer value.
 */
package com.galmefen.encyclopedias.net.bean

/**
 * 答题-题目
 */
class AnswerListBean(
    val id: Int?,
    val title: String?,
    val media: String?,
    val answer: Int,
    val media_type: String?,//image  mp3
    val typeName: String?,
    val options: List<AnswerListOptionBean>?

) {
    /**
     * Example: answer 3 with option answers 1, 3, 5 gives 1.
     */
    fun findAnswerIndex(): Int {
        if (options != null) {
            options.forEachIndexed { index, answerListOptionBean ->
                if (answerListOptionBean?.answer == answer) {
                    return index
                }
            }
        }
        // Null options or no match also give 0, the same as a first-option match.
        return 0
    }

    fun isAudio(): Boolean = media_type == "mp3"
    fun isImage(): Boolean = media_type == "image"
}
