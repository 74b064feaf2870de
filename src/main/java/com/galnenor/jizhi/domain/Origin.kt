/*
 * Mutable poem details: author, dynasty, title and content strings, all empty by default.
 */
package com.galnenor.jizhi.domain

data class Origin(
    var author: String = "",
    var content: ArrayList<String> = arrayListOf(),
    var dynasty: String = "",
    var title: String = ""
)
