/*
 * Always returns ServerSetting.url applied to one fixed backend address.
 */
package com.zaldelor.common.http

import com.ellenia.chaomeng.common.ServerSetting

class DefaultServerSwitcher : IServerSwitcher {
    override fun getServer(): String {
        // 线上服务器
        return ServerSetting.url("https://wx.backend.example")
    }
}
