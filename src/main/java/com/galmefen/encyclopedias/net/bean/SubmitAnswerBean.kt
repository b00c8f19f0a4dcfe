package com.galmefen.encyclopedias.net.bean

/**
 * Generated equals and hashCode cover only resultCode and lookVideo, not inherited properties.
 */
data class SubmitAnswerBean(
             val resultCode: Int,  //0答错 1答对
             val lookVideo:Int     //0不需要播放视频 1需要播放视频
):UserInfoBean()
