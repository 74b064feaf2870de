/*
 * Drives a WaveView with two endless linear animations played together in one AnimatorSet built at
 * construction. The first start call turns the wave on and starts the set, and later calls resume
 * it. cancel pauses the set rather than ending it, so start can resume it.
 */
package com.galnenor.jizhi.helper

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import com.galnenor.jizhi.widget.WaveView

class WaveHelper(
    val waveView: WaveView,
    private val config: Config = Config()
) {


    private var animatorSet: AnimatorSet? = null
    private var hasPlayed = false

    init {
        initAnimation()

    }

    fun start() {

        animatorSet?.let {
            if (hasPlayed) {
                it.resume()
            } else {
                waveView.showWave = true
                hasPlayed = true
                it.start()
            }
        }
    }

    private fun initAnimation() {

        val animators = ArrayList<Animator>()

        //水平移动
        var waveShiftAnim = ObjectAnimator.ofFloat(
            waveView, "waveShiftRatio", 0f, config.waveShiftRatio
        )
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE)
        waveShiftAnim.setDuration(config.waveShiftDuration)
        waveShiftAnim.setInterpolator(LinearInterpolator())
        animators.add(waveShiftAnim)

        //竖直移动
        var waveReciprocationAnim = ObjectAnimator.ofFloat(
            waveView, "amplitudeRatio", 0.005f, waveView.amplitudeRatio
        )
        waveReciprocationAnim.setRepeatCount(ValueAnimator.INFINITE)
        waveReciprocationAnim.setRepeatMode(ValueAnimator.REVERSE)
        waveReciprocationAnim.setDuration(config.amplitudeDuration)
        waveReciprocationAnim.setInterpolator(LinearInterpolator())
        animators.add(waveReciprocationAnim)


        this.animatorSet = AnimatorSet()
        animatorSet!!.playTogether(animators)

    }

    fun cancel() {
        animatorSet?.pause()
    }


    /**
     * Values are read only in initAnimation, so changing them after construction does not alter
     * the animators.
     */
    data class Config(
        var waveShiftRatio: Float = 1f,
        var waveShiftDuration: Long = 5_000L,
        var amplitudeDuration: Long = 5_000L
    )
}
