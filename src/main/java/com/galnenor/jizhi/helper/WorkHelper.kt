/*
 * Refreshes a poem and the widgets hourly: start loops on the Main dispatcher over a ticker
 * channel, calling HttpClient.getPoem and then notifyWidgetUpdate for each tick.
 */
package com.galnenor.jizhi.helper

import com.galnenor.jizhi.Global
import com.galnenor.jizhi.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ticker

object WorkHelper {


    private const val DELAY_TIME = 60 * 60 * 1000L

    /**
     * 每小时触发一次的定时通道
     */
    private val tickerChannel = ticker(DELAY_TIME, DELAY_TIME)

    fun start() {

        GlobalScope.launch(Dispatchers.Main) {
            for (event in tickerChannel) {
                HttpClient.getPoem()
                Global.context.notifyWidgetUpdate()
            }
        }

    }


}
