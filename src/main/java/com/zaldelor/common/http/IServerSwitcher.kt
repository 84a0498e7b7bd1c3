/*
 * Supplies the server address as a string.
 */
package com.zaldelor.common.http

interface IServerSwitcher {
    fun getServer(): String
}
