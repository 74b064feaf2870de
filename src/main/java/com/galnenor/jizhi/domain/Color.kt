/*
 * Pairs a colour's display name with its six-digit hex code.
 */
package com.galnenor.jizhi.domain

data class Color(val title: String, val hex: String)
