/*
 * Wraps a single poem in a nullable data field, null until set.
 */
package com.galnenor.jizhi.domain

class PoemResponse {
  var data: Poem? = null
}
