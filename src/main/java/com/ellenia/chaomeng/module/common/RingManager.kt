/*
 * Plays notification sounds and vibration for order and work events through one shared SoundPool.
 * play checks two user settings from UserRepository: one for voice and one for vibration. Each
 * clip is loaded once and cached by its raw resource id. Each event method simply passes its own
 * raw clip to play.
 */
package com.ellenia.chaomeng.module.common

import android.Manifest
import android.content.Context.VIBRATOR_SERVICE
import android.media.AudioManager
import android.media.SoundPool
import android.os.Vibrator

import androidx.core.content.PermissionChecker
import androidx.core.content.PermissionChecker.PERMISSION_GRANTED

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.local.UserRepository
import com.orhanobut.logger.Logger

import io.github.evnevan.android.Fast4Android

class RingManager {

    companion object {
        /**
         * Created lazily under a lock, so every caller shares one pool and one set of cached
         * clips.
         */
        private val INSTANCE: RingManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RingManager() }

        @JvmStatic
        fun getInstance(): RingManager {
            return INSTANCE
        }
    }

    /**
     * Allows up to 5 streams at once on the music stream. It is built on the first play call, not
     * when the singleton is created.
     */
    private val soundPool by lazy {
        SoundPool(
            5,
            AudioManager.STREAM_MUSIC, 5
        )
    }
    /**
     * -1 means nothing has played yet. Otherwise it holds the id of the last stream started, so
     * the next play can stop it.
     */
    private var stramId = -1

    /**
     * Sound ids in the pool, keyed by raw resource id, and the ones that have finished loading.
     */
    private val soundIds = HashMap<Int, Int>()
    private val loadedSoundIds = HashSet<Int>()

    fun play(ringResId: Int) {

        Logger.d("play ring : $ringResId")
        if (UserRepository.getInstance().orderNotificationVoiceEnabled) {
            // A new ring cuts off the previous one instead of overlapping it.
            if (stramId != -1) {
                soundPool.stop(stramId)
            }

            // Each clip is loaded once. Loading is asynchronous, so the first playback starts in
            // the load-complete callback: 60% volume, no loop, normal rate.
            val cachedId = soundIds[ringResId]
            if (cachedId == null) {
                // The listener is replaced on every new load and plays whichever sample finishes.
                // If two new clips load at once, both play once they are ready.
                soundPool.setOnLoadCompleteListener { pool, sampleId, _ ->
                    loadedSoundIds.add(sampleId)
                    stramId = pool.play(sampleId, 0.6F, 0.6F, 1, 0, 1.0f)
                }
                val soundId = soundPool.load(Fast4Android.getCONTEXT(), ringResId, Int.MAX_VALUE)
                soundIds[ringResId] = soundId
            } else if (loadedSoundIds.contains(cachedId)) {
                stramId = soundPool.play(cachedId, 0.6F, 0.6F, 1, 0, 1.0f)
            }

        }

        // Vibration is checked separately from the voice setting. It runs for 1500 ms, but only
        // when the VIBRATE permission is granted.
        if (UserRepository.getInstance().shockEnabled) {
            if (PermissionChecker.checkSelfPermission(
                    Fast4Android.getCONTEXT(),
                    Manifest.permission.VIBRATE
                ) == PERMISSION_GRANTED
            ) {
                val vibrator =
                    Fast4Android.getCONTEXT().getSystemService(VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(1500)
            }
        }
    }

    /**
     * Each event method only chooses a raw clip. All muting, stopping and vibration rules live in
     * play.
     */
    fun playNewOrderComming() {
        play(R.raw.point1)
    }

    fun playGrabOrder() {
        play(R.raw.point2)
    }

    //到店播放
    fun playOnArrivalShop() {
        play(R.raw.point3)
    }

    //取货播放
    fun playOnPickUpGood() {
        play(R.raw.point4)
    }

    //送达播放
    fun playOnArrivalBuyerAddress() {
        play(R.raw.point5)
    }

    //上班
    fun playWorking() {
        play(R.raw.point6)
    }

    //订单取消
    fun playOrderCancel() {
        play(R.raw.point7)
    }

    //休息
    fun playResting() {
        play(R.raw.point8)
    }

    fun playPostTransformOrderRequestSuccessful() {
        play(R.raw.point9)
    }

    //转单成功与人接受
    fun playTransformOrderSuccessful() {
        play(R.raw.point10)
    }

    //转单被拒绝
    fun playTransformOrderRefuse() {
        play(R.raw.point11)
    }

    //转单超时
    fun playTransformTimeout() {
        play(R.raw.point12)
    }

    fun playTransformOrderComming() {
        play(R.raw.point13)
    }

    //转让超时
    fun playTransformOrderWithBackTimeout() {
        play(R.raw.point24)
    }


    //播放订单正在取消
    fun playOrderCanceling() {
        play(R.raw.point23)
    }

    fun playPersonalOrder() {
        // Shares every rule in play; only the clip differs.
        play(R.raw.point29)
    }
}
