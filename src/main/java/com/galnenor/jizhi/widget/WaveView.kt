package com.galnenor.jizhi.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.PI
import kotlin.math.sin

/**
 * Fills the lower quarter of the view with one sine wave; WaveHelper animates its shift and height.
 */
class WaveView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : View(context, attrs) {

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val path = Path()

  var showWave = false
    set(value) {
      field = value
      invalidate()
    }

  /**
   * Horizontal shift, in wave lengths.
   */
  var waveShiftRatio = 0f
    set(value) {
      field = value
      invalidate()
    }

  /**
   * Wave height, as a part of the view's height.
   */
  var amplitudeRatio = 0.05f
    set(value) {
      field = value
      invalidate()
    }

  var waveColor = Color.GRAY
    set(value) {
      field = value
      paint.color = value
      invalidate()
    }

  override fun onDraw(canvas: Canvas) {
    if (!showWave || width == 0) return
    val level = height * 0.75f
    val amplitude = height * amplitudeRatio
    path.reset()
    path.moveTo(0f, height.toFloat())
    for (x in 0..width step 4) {
      val angle = 2 * PI * (x.toFloat() / width + waveShiftRatio)
      path.lineTo(x.toFloat(), level + amplitude * sin(angle).toFloat())
    }
    path.lineTo(width.toFloat(), height.toFloat())
    path.close()
    canvas.drawPath(path, paint)
  }
}
