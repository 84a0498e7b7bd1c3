package com.ellenia.chaomeng.model

/**
 * 站内消息列表 of the legacy API (notice/noticeList): unread counts per type and one page of
 * notices.
 */
class Notice {
    var countAll: Int = 0
    var countSys: Int = 0
    var countIm: Int = 0
    var countAct: Int = 0
    var list: List<Item>? = null

    class Item {
        var id: String? = null
        var title: String? = null
        var content: String? = null
        var createTime: Long = 0        //epoch milliseconds
        var type: String? = null        //"1" 未读
    }
}
