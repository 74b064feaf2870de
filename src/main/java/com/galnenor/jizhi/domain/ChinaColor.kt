/*
 * Holds a fixed palette of named traditional colours, grouped loosely by hue, each with a
 * six-digit hex code without a leading '#' and in mixed letter case. random() picks one entry with
 * equal chance each time.
 */
package com.galnenor.jizhi.domain

object ChinaColor {

    private val list = arrayListOf(
        Color("麦田绿", "55bb8a"),
        Color("竹绿", "1ba784"),
        Color("飞全绿", "497568"),
        Color("浪花绿", "92b3a5"),
        Color("荷叶绿", "1a6840"),
        Color("竹青", "789262"),
        Color("翡翠", "3DE1AD"),


        Color("香叶红", "f07c82"),
        Color("满江红", "a7535a"),
        Color("合欢红", "f0a1a8"),
        Color("枫叶红", "c21f30"),
        Color("山茶红", "ed556a"),
        Color("石蕊红", "f0c9cf"),
        Color("海棠红", "f03752"),

        Color("秋波蓝", "8abcd1"),
        Color("云山蓝", "2f90b9"),
        Color("瀑布蓝", "51c4d3"),
        Color("潮蓝", "2983bb"),
        Color("云水蓝", "baccd9"),
        Color("鸢尾蓝", "158bb8"),
        Color("靛蓝", "065279"),

        Color("茉莉黄", "f8df72"),
        Color("谷黄", "e8b004"),
        Color("秋香黄", "d9b611"),
        Color("乌金黄", "A78E44"),
        Color("黛紫", "574266"),
        Color("雪青", "B0A4E3"),

        Color("象牙黑", "312520"),
        Color("苍黑", "395260")
    )

    /**
     * The list is never empty, so this never throws.
     */
    fun random(): Color {
        return list.random()
    }
}
