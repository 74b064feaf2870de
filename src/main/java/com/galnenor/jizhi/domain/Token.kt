/*
 * Carries a single string value in its data field.
 */
package com.galnenor.jizhi.domain

data class Token(val data: String)
