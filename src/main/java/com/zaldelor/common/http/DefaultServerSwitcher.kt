package com.zaldelor.common.http

class DefaultServerSwitcher : IServerSwitcher {
    /**
     * Always returns the single production base URL; nothing here switches servers.
     */
    override fun getServer(): String {
        // 线上服务器
        return "https://wx.backend.example"
    }
}
