/*
 * Subclasses must render a supplied Poem through updateView.
 */
package com.galnenor.jizhi.ui

import androidx.fragment.app.Fragment
import com.galnenor.jizhi.domain.Poem

abstract class BaseFragment : Fragment() {

  abstract fun updateView(poem:Poem)

}
