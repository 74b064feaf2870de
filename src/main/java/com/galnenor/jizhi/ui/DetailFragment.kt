/*
 * Shows a poem's content lines, title and author, under a floating menu with about, refresh and
 * save actions. Refresh and save only call the triggerRefresh and triggerSave lambdas, which the
 * host assigns. Both default to doing nothing. When the view is created it renders the poem cached
 * in SpHelper.poem, if there is one. After that, new poems arrive through updateView.
 */
package com.galnenor.jizhi.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.core.view.updateLayoutParams
import com.gyf.immersionbar.ImmersionBar
import com.galnenor.jizhi.R
import com.galnenor.jizhi.domain.Poem
import com.galnenor.jizhi.helper.SpHelper
import kotlinx.android.synthetic.main.fragment_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DetailFragment : BaseFragment() {

  /**
   * These no-op defaults mean a tap before the host assigns a callback does nothing.
   */
  var triggerRefresh: () -> Unit = {}
  var triggerSave: () -> Unit = {}

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_detail, container, false)
  }

  @SuppressLint("SetTextI18n")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    ivInfo.setOnClickListener {
      startActivity(Intent(requireContext(), AboutActivity::class.java))
      fabsMenus.collapse()
    }

    ivRefresh.setOnClickListener {
      fabsMenus.collapse()
      // Waits 300 ms on the main thread after collapsing the menu before refreshing, so the
      // collapse starts before the refresh.
      GlobalScope.launch(Dispatchers.Main) {
        delay(300)
        triggerRefresh()
      }
    }

    ivSave.setOnClickListener {
      fabsMenus.collapse()
      triggerSave()
    }

    // Raises the button container by the navigation bar height so the bar does not cover the menu.
    layFbs.updateLayoutParams<ViewGroup.MarginLayoutParams> {
      bottomMargin = ImmersionBar.getNavigationBarHeight(this@DetailFragment)
    }


    // Skipped when no poem is cached, and the text views then keep their layout defaults until
    // updateView is called.
    SpHelper.poem?.let { updateView(it) }
  }

  override fun updateView(poem: Poem) {
    // Puts each content line on its own row, and an empty list gives empty text.
    tvContent.text = poem.origin.content.joinToString("\n")
    tvAuthor.text = buildSpannedString {
      append(poem.origin.title + "\n")
      // Draws the author on the line below the title at 0.6 of the text size.
      inSpans(RelativeSizeSpan(0.6F)) { append(poem.origin.author) }
    }
  }

}
