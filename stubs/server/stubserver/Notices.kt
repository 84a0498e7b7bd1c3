// Part of the replacement of the app's backend (a server that can't be had here): notices (to
// everyone or to one rider, kind 0 system, 1 important, 2 activity) with their read state per
// rider, the notification settings (order notices on/off, automatic dispatch) and the version check
// of the upgrade dialog, whose APK is served under /files/.
package stubserver

private fun visibleNotices(s: ServerState, u: User) = s.notices.filter { it.userId == null || it.userId == u.id }.sortedByDescending { it.createTime }

fun noticeRoutes(r: Routes) {
    val svc = Stack.SERVICE

    r.get(svc, "notice/noticeList") { c ->
        val s = c.state
        val u = c.user
        val all = visibleNotices(s, u)
        val unread = all.filter { u.id !in it.readBy }
        val state = c.int("state")
        val list = if (state == 99) all else all.filter { it.kind == state }
        val (page, size) = c.page("pageNo")
        linkedMapOf(
            "countAll" to unread.size, "countSys" to unread.count { it.kind == 0 }, "countIm" to unread.count { it.kind == 1 },
            "countAct" to unread.count { it.kind == 2 },
            "list" to list.drop((page - 1) * size).take(size).map {
                linkedMapOf("id" to it.id, "title" to it.title, "content" to it.content, "createTime" to it.createTime, "type" to if (u.id in it.readBy) "0" else "1")
            }
        )
    }

    r.get(svc, "notice/noticeInfo") { c ->
        val u = c.user
        val n = visibleNotices(c.state, u).firstOrNull { it.id.toString() == c.str("id").trim() } ?: throw ApiError(Codes.PARAM, "消息不存在")
        n.readBy += u.id
        linkedMapOf("title" to n.title, "content" to n.content, "createTime" to n.createTime.toString(), "orderId" to n.orderId, "reportId" to n.reportId, "orderNo" to n.orderNo)
    }

    r.get(svc, "notice/oneRead") { c ->
        val u = c.user
        visibleNotices(c.state, u).forEach { it.readBy += u.id }
        NOTHING
    }

    r.post(svc, "notice/findNoticeState") { c -> linkedMapOf("state" to c.user.noticeOn, "dispatch" to c.user.dispatch) }

    r.post(svc, "notice/changeNoticeState") { c ->
        val u = c.user
        val state = c.int("state")
        val dispatch = c.int("dispatch")
        if (state !in 0..1 || dispatch !in 0..1) throw ApiError(Codes.PARAM, "参数错误")
        if (dispatch == 1 && u.source != 1) throw ApiError(Codes.NOT_ALLOWED, "仅专送骑手可开启自动派单")
        u.noticeOn = state
        u.dispatch = dispatch
        NOTHING
    }

    r.get(svc, "edition/getLatestEditionInfo") { c ->
        val stateId = c.opt("stateId") ?: "1"
        val v = c.state.versions.lastOrNull { it.stateId == stateId } ?: throw ApiError(Codes.PARAM, "暂无版本信息")
        val url = c.state.fileUrl(v.fileName)
        linkedMapOf("editionNo" to v.editionNo, "address" to url, "apkNo" to v.apkNo, "apkAddress" to url, "isUpdate" to v.isUpdate, "content" to v.content)
    }
}
