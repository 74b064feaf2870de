/*
 * Shows the poem over two animated waves. onViewCreated builds one WaveHelper per wave view and
 * fills in the stored poem, if there is one. onResume starts the helpers and onPause cancels them.
 * updateView, the BaseFragment override, recolours and refills the page and then runs AnimHelper.
 */
package com.galnenor.jizhi.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import com.galnenor.jizhi.R
import com.galnenor.jizhi.domain.ChinaColor
import com.galnenor.jizhi.domain.Poem
import com.galnenor.jizhi.helper.AnimHelper
import com.galnenor.jizhi.helper.SpHelper
import com.galnenor.jizhi.helper.WaveHelper
import kotlinx.android.synthetic.main.fragment_wave.*

/**
 * The first page: the sentence over waves in a random Chinese colour.
 */
class WaveFragment : BaseFragment() {

  var waveList = listOf<WaveHelper>()
  private val animHelper = AnimHelper(this)

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_wave, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // The second wave shifts over 7 000 ms; the first keeps WaveHelper's default Config.
    waveList = listOf(WaveHelper(wave1), WaveHelper(wave2, WaveHelper.Config(waveShiftDuration = 7_000L)))
    SpHelper.poem?.let { updateView(it) }
  }

  override fun onResume() {
    super.onResume()
    waveList.forEach { it.start() }
  }

  override fun onPause() {
    super.onPause()
    waveList.forEach { it.cancel() }
  }

  override fun updateView(poem: Poem) {
    // One random colour is picked per update and drawn at two alphas, 0x66 (40%) on wave1 and 0x99
    // (60%) on wave2.
    val color = ChinaColor.random()
    val value = Color.parseColor("#" + color.hex)
    wave1.waveColor = ColorUtils.setAlphaComponent(value, 0x66)
    wave2.waveColor = ColorUtils.setAlphaComponent(value, 0x99)
    tvColor.text = color.title
    tvColor.setTextColor(value)
    tvTitle.text = poem.contentDisplay()
    tvSubtitle.text = "${poem.origin.author}《${poem.origin.title}》"
    animHelper.start()
  }
}
