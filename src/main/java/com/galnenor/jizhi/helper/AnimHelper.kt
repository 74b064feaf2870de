/*
 * Fades in a WaveFragment's waves and title views, and fades a color label out after a delay.
 */
package com.galnenor.jizhi.helper

import android.view.View
import android.view.animation.DecelerateInterpolator
import com.galnenor.jizhi.R
import com.galnenor.jizhi.ui.WaveFragment
import com.galnenor.jizhi.widget.JTextView

class AnimHelper(private val container: WaveFragment) {

  private var isFirst = true

  fun start() {
    // Waves fade in only on the first start call, and later calls skip them.
    if (isFirst) {
      container.waveList.forEach { wave -> fadeIn(wave.waveView) }
    }

    // view!! throws if the fragment has no view yet, so start must run after its view exists.
    val tvTitle = container.view!!.findViewById<JTextView>(R.id.tvTitle)
    fadeIn(tvTitle)

    val tvSubTitle = container.view!!.findViewById<JTextView>(R.id.tvSubtitle)
    fadeIn(tvSubTitle)

    val tvColor = container.view!!.findViewById<JTextView>(R.id.tvColor)
    startColorAnim(tvColor)

    isFirst = false
  }

  private fun fadeIn(view: View, toAlpha: Float = 1f) {
    view.animate()
      .alpha(toAlpha)
      .setDuration(300)
      .start()
  }

  private fun startColorAnim(view: View) {
    // Alpha resets to 0.3 on each call, then falls to 0 after a 2300 ms delay.
    view.alpha = 0.3f
    view.animate()
      .alpha(0f)
      .setInterpolator(DecelerateInterpolator())
      .setStartDelay(2300)
      .start()
  }
}
