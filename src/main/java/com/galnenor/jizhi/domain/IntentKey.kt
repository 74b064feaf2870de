/*
 * Holds constant key names for intent extras.
 */
package com.galnenor.jizhi.domain

object IntentKey {
    const val FROM = "from"
}
