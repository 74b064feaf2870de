/*
 * Pages through the fragments in a public list and resumes only the current page.
 */
package com.galnenor.jizhi.helper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SimpleFragmentAdapter(fm: FragmentManager) :
  FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

  /**
   * Callers fill this list, and each position indexes straight into it.
   */
  val list = ArrayList<Fragment>()

  override fun getItem(position: Int): Fragment = list[position]

  override fun getCount() = list.size
}
