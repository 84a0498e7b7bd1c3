package com.zaldelor.common.browser

/**
 * 浏览器控制消息
 */
class BrowserEvent {
}
