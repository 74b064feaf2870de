/*
 * Opens the private "jizhi" preferences file and decodes a cached poem from it as JSON.
 */
package com.galnenor.jizhi.helper

import android.content.Context
import android.content.SharedPreferences
import com.galnenor.jizhi.domain.Poem

object SpHelper {

  lateinit var instance: SharedPreferences

  /**
   * Must run before instance or poem is used, or the lateinit access throws.
   */
  fun init(context: Context) {
    instance = context.getSharedPreferences("jizhi", Context.MODE_PRIVATE)
  }

  val poem: Poem?
    get() {
      val poemStr = instance.getString("poem", null)
      return poemStr?.let { GsonHelper.instance.fromJson(poemStr, Poem::class.java) }
    }
}
