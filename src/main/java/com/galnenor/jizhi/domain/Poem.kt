/*
 * Holds one poem's fields, all defaulted; contentDisplay adds a line break after each full-width
 * comma.
 */
package com.galnenor.jizhi.domain

data class Poem(
  var cacheAt: String = "",
  var content: String = "",
  var id: String = "",
  var matchTags: List<String> = emptyList(),
  var origin: Origin = Origin(),
  var popularity: Int = 0,
  var recommendedReason: String = ""
) {
/**
 * 分行显示！
 */
fun contentDisplay() = content.split("，").joinToString("，\n")

}
