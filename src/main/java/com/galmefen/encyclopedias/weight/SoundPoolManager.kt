/*
 * Plays raw audio resources through one lazily built SoundPool limited to 2 streams. The first
 * play of a rawId loads it, caches its sample id and plays it once loading succeeds. Later plays
 * use the cached id at once. release clears the cache and frees the pool.
 */
package com.galmefen.encyclopedias.weight

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import com.jallelin.common.ccc.base.BaseApplication

/**
 * 简单加载一次音频后播放
 */
object SoundPoolManager {

    private val mSoundPool by lazy {
        SoundPool.Builder().setMaxStreams(2)
            .setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
            .build()
    }
    private val soundMap = HashMap<Int, Int>()

    private fun loadSoundPlay(rawId: Int, playFun: (Int) -> Unit) {
        // The sample id is cached as soon as load returns, before loading completes.
        soundMap[rawId] = mSoundPool.load(BaseApplication.INSTANCE, rawId, 1)
        // Setting a listener replaces any earlier one, so only the latest load's callback plays.
        mSoundPool.setOnLoadCompleteListener { soundPool, sampleId, status ->
            if (status == 0) {
                playFun.invoke(sampleId)
            }
        }
    }

    @JvmOverloads
    fun play(rawId: Int, volumeLevel: Float = 1f, priority :Int = 1 ) {
        val soundId = soundMap[rawId]
        if (soundId != null) {
            // Loop 0 plays the sound once, and rate 1f keeps normal speed.
            mSoundPool.play(soundId, volumeLevel, volumeLevel, priority, 0, 1f)
        } else {
            loadSoundPlay(rawId) {
                mSoundPool.play(it, volumeLevel, volumeLevel, priority, 0, 1f)
            }
        }
    }

    fun release(){
        soundMap.clear()
        mSoundPool.autoPause()
        mSoundPool.release()
    }

}
