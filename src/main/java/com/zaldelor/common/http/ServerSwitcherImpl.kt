/*
 * Returns the base URL given at construction as the server address.
 */
package com.zaldelor.common.http

/**
 * IServerSwitcher统一实现版本
 */
class ServerSwitcherImpl(val path: String): IServerSwitcher {
    override fun getServer(): String {
        return path
    }
}
