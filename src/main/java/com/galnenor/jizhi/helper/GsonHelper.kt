/*
 * Supplies one shared Gson with default settings, built on first use.
 */
package com.galnenor.jizhi.helper

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonHelper {

  val instance: Gson by lazy { GsonBuilder().create() }
}
