// Part of the replacement of the app's backend (a server that can't be had here): the store
// manager's screens (identity "1", `v160/a/...`, `v170/rider/report`). A manager sees the riders,
// unfinished orders and pending approvals of the stores they hold, passes or rejects approvals
// (op 1 pass, 2 reject with a reason), moves riders between stores, transfers or cancels orders,
// and reads per-rider order counts, online time and the store statistics.
package stubserver

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private fun manager(c: Call): User {
    val u = c.user
    if (u.identity != "1") throw ApiError(Codes.NOT_ALLOWED, "无管理权限")
    return u
}

/** The stores a request is about: the given one (which the manager must hold) or all of the manager's. */
private fun storesOf(c: Call, u: User): List<String> {
    val id = c.opt("storeId")?.trim().orEmpty()
    if (id.isEmpty()) return u.storeIds
    if (id !in u.storeIds) throw ApiError(Codes.NOT_ALLOWED, "无权管理该门店")
    return listOf(id)
}

/** A store rider of the manager's stores. */
private fun riderOf(c: Call, u: User, id: Int): User {
    val rider = c.state.users[id] ?: throw ApiError(Codes.USER_NOT_FOUND, "骑手不存在")
    if (rider.storeIds.none { it in u.storeIds }) throw ApiError(Codes.NOT_ALLOWED, "该骑手不属于您的门店")
    return rider
}

private fun <T> page(c: Call, list: List<T>): List<T> {
    val (page, size) = c.page()
    return list.drop((page - 1) * size).take(size)
}

private fun matches(search: String, vararg fields: String) = search.isEmpty() || fields.any { it.contains(search) }

private fun userItem(u: User) = linkedMapOf<String, Any?>(
    "signNumber" to "0", "hourNumber" to "0", "praiseTotal" to "0", "minutes" to "0", "bad" to 0, "percentage" to "0%", "name" to u.idName, "userId" to u.id
)

fun managerRoutes(r: Routes) {
    val svc = Stack.SERVICE

    r.post(svc, "v160/a/rider/list") { c ->
        val s = c.state
        val u = manager(c)
        val stores = storesOf(c, u)
        val search = (c.opt("search") ?: "").trim()
        val riders = s.users.values.filter { it.source == 1 && it.storeIds.any { id -> id in stores } && matches(search, it.idName, it.phone, it.userCode) }
        linkedMapOf("total" to riders.size.toString(), "pageIndex" to c.page().first, "pageSize" to c.page().second,
            "storeId" to (c.opt("storeId") ?: ""), "userId" to u.id.toString(),
            "items" to page(c, riders).map { rider ->
                val active = s.activeOrders(rider)
                linkedMapOf(
                    "notGoods" to active.count { it.state == 1 }.toString(), "riderId" to rider.id.toString(),
                    "stores" to storesJson(s, rider), "totalOrder" to s.completed(rider).size.toString(),
                    "notShop" to active.count { it.state == 0 }.toString(), "icon" to "",
                    "notArrive" to active.count { it.state == 2 }.toString(),
                    "state" to (if (s.tokenOf(rider.id) == null) 0 else rider.workState).toString(),
                    "storeId" to (rider.storeIds.firstOrNull { it in stores } ?: ""), "riderName" to rider.idName
                )
            })
    }

    r.post(svc, "v160/a/order/list") { c ->
        val s = c.state
        val u = manager(c)
        val stores = storesOf(c, u)
        val search = (c.opt("search") ?: "").trim()
        val list = s.orders.values.filter {
            it.store.id in stores && it.isCancel != 1 && it.state in listOf(-1, 0, 1, 2, 9, 10) &&
                    matches(search, it.orderNo, it.serialNo, it.receiverName, it.riderId?.let { id -> s.users[id]?.idName } ?: "")
        }.sortedBy { it.arriveTime }
        linkedMapOf("total" to list.size, "pageIndex" to c.page().first, "pageSize" to c.page().second,
            "storeId" to (c.opt("storeId")?.toIntOrNull() ?: 0), "userId" to u.id.toString(),
            "items" to page(c, list).map { o ->
                linkedMapOf(
                    "riderId" to (o.riderId?.toString() ?: ""), "orderNo" to o.orderNo, "orderTime" to o.placeOrderTime, "orderId" to o.id,
                    "shopName" to o.store.name, "goods" to goodsJson(o), "state" to o.state, "storeId" to (o.store.id.toIntOrNull() ?: 0),
                    "riderName" to (o.riderId?.let { s.users[it]?.idName } ?: ""), "recvAddress" to o.receiverAddress,
                    "serialNo" to o.serialNo, "recvName" to o.receiverName
                )
            })
    }

    r.post(svc, "v160/a/approval/list") { c ->
        val s = c.state
        val u = manager(c)
        val stores = storesOf(c, u)
        val search = (c.opt("search") ?: "").trim()
        val list = s.approvals.values.filter { a ->
            val rider = s.users[a.riderId]
            a.state == "0" && a.storeId in stores && rider != null && matches(search, rider.idName, rider.phone)
        }.sortedByDescending { it.createTime }
        linkedMapOf("total" to list.size, "pageIndex" to c.page().first, "pageSize" to c.page().second,
            "storeId" to (c.opt("storeId")?.toIntOrNull() ?: 0), "userId" to u.id.toString(),
            "items" to page(c, list).map { a ->
                val rider = s.users[a.riderId]!!
                linkedMapOf(
                    "riderId" to rider.id.toString(), "date" to dayKey(a.createTime), "number" to "1",
                    "approvalNo" to (a.orderId?.let { s.orders[it]?.orderNo } ?: "SP${a.id}"), "riderPhone" to rider.phone,
                    "approvalId" to a.id, "state" to a.state, "type" to a.type, "storeId" to a.storeId, "riderName" to rider.idName
                )
            })
    }

    r.post(svc, "v160/a/approval/detail") { c ->
        val s = c.state
        val u = manager(c)
        val a = s.approvals[c.int("approvalId")]?.takeIf { it.storeId in u.storeIds } ?: throw ApiError(Codes.PARAM, "审批不存在")
        val rider = s.users[a.riderId]!!
        if (a.type == 1) {
            val o = s.orders[a.orderId]
            // reason: what the order is held against the rider for (the bad evaluation appealed)
            val held = s.evaluations.firstOrNull { it.id == a.reportId }?.reportName
            linkedMapOf(
                "reportType" to "1", "explain" to a.mark, "riderId" to rider.id, "reason" to (held ?: a.reason), "orderNo" to (o?.orderNo ?: ""),
                "reportId" to (a.reportId ?: 0), "orderId" to (a.orderId ?: 0), "appealId" to a.id, "riderName" to rider.idName
            )
        } else linkedMapOf(
            "riderName" to rider.idName, "date" to dayKey(a.createTime), "gender" to rider.gender, "birthday" to rider.birthday,
            "validStartDay" to rider.validStartDay, "validEndDay" to rider.validEndDay, "idCardUrl1" to rider.idCardUrls[0],
            "idCardUrl2" to rider.idCardUrls[1], "idCardUrl3" to rider.idCardUrls[2], "cityName" to rider.healthCity,
            "healthCardNo" to rider.healthCardNo, "issueTime" to (rider.issueTime.toLongOrNull() ?: 0L),
            "healthCardUrl1" to rider.healthCardUrls[0], "healthCardUrl2" to rider.healthCardUrls[1]
        )
    }

    fun decision(c: Call, type: Int, idName: String): Pair<Approval, Boolean> {
        val u = manager(c)
        val a = c.state.approvals[c.int(idName)]?.takeIf { it.type == type && it.storeId in u.storeIds } ?: throw ApiError(Codes.PARAM, "审批不存在")
        if (a.state != "0") throw ApiError(Codes.NOT_ALLOWED, "该审批已处理")
        val pass = when (c.int("op")) { 1 -> true; 2 -> false; else -> throw ApiError(Codes.PARAM, "操作错误") }
        if (!pass && (c.opt("explain") ?: "").isBlank()) throw ApiError(Codes.PARAM, "请输入不通过原因")
        return a to pass
    }

    r.post(svc, "v160/a/approval/normal") { c ->
        val (a, pass) = decision(c, 2, "approvalId")
        val rider = c.state.users[a.riderId]!!
        c.state.review(
            rider.id, idCard = if (rider.idCardStatus == 1) pass else null, health = if (rider.healthCardStatus == 1) pass else null,
            reason = c.opt("explain") ?: "", reviewer = c.user.idName
        )
        a.state = if (pass) "1" else "2"
        a.reason = c.opt("explain") ?: ""
        NOTHING
    }

    r.post(svc, "v160/a/approval/appeal") { c ->
        val (a, pass) = decision(c, 1, "appealId")
        c.state.decideAppeal(a.id, pass, c.opt("explain") ?: "")
        NOTHING
    }

    r.post(svc, "v160/a/rider/store/update") { c ->
        val u = manager(c)
        val rider = riderOf(c, u, c.int("riderId"))
        val chosen = c.str("storeIds").split(',').map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        if (chosen.isEmpty()) throw ApiError(Codes.PARAM, "您未选择任何门店")
        if (chosen.any { it !in u.storeIds }) throw ApiError(Codes.NOT_ALLOWED, "无权管理该门店")
        val others = rider.storeIds.filter { it !in u.storeIds }
        rider.storeIds.clear()
        rider.storeIds += others + chosen
        NOTHING
    }

    r.post(svc, "v160/a/rider/order/count") { c ->
        val s = c.state
        val u = manager(c)
        val rider = riderOf(c, u, c.int("riderId"))
        val at = c.long("datetime")
        val done = s.completed(rider).filter { (it.daodaTime ?: 0) in monthStart(at) until monthEnd(at) }
        val byDay = done.groupBy { dayKey(it.daodaTime!!) }.toSortedMap(reverseOrder())
        linkedMapOf("total" to done.size, "pageIndex" to c.page().first, "pageSize" to c.page().second, "storeId" to (rider.storeIds.firstOrNull() ?: ""),
            "userId" to rider.id.toString(),
            "items" to page(c, byDay.entries.toList()).map { linkedMapOf("date" to it.key, "riderId" to rider.id.toString(), "count" to it.value.size) })
    }

    r.post(svc, "v160/user/workTime") { c ->
        val s = c.state
        val u = manager(c)
        val rider = riderOf(c, u, c.int("riderId"))
        val date = c.long("date")
        linkedMapOf(
            "totalHours" to money(s.hours(rider, monthStart(date), monthEnd(date))),
            "workData" to page(c, onlineTime(s, rider, date, 1))
        )
    }

    r.get(svc, "v160/a/rider/recommend") { c ->
        val s = c.state
        val u = manager(c)
        val o = s.orders[c.int("orderId")]?.takeIf { it.store.id in u.storeIds } ?: throw ApiError(Codes.ORDER_NOT_FOUND, "订单不存在")
        s.users.values.filter { it.source == 1 && o.store.id in it.storeIds && it.workState == 3 && it.id != o.riderId }.map { rider ->
            val lat = rider.lat
            val lng = rider.lng
            linkedMapOf(
                "togetherVal" to 0, "lastTime" to (s.sockets.heartbeats[rider.id]?.toString() ?: ""), "riderId" to rider.id,
                "shopDistance" to if (lat == null || lng == null) 0 else metres(distance(lat, lng, o.shopLat, o.shopLng)),
                "idName" to rider.idName, "orderId" to o.id, "orderCount" to s.activeOrders(rider).size,
                "userDistance" to if (lat == null || lng == null) 0 else metres(distance(lat, lng, o.receiverLat, o.receiverLng)),
                "state" to rider.workState.toString(), "userCode" to rider.userCode
            )
        }.sortedBy { it["shopDistance"] as Int }
    }

    r.post(svc, "v160/a/order/transfer") { c ->
        val s = c.state
        val u = manager(c)
        val o = s.orders[c.int("orderId")]?.takeIf { it.store.id in u.storeIds } ?: throw ApiError(Codes.ORDER_NOT_FOUND, "订单不存在")
        if (o.isCancel == 1 || o.state == 3) throw ApiError(Codes.ORDER_STATE, "当前订单状态不能转单")
        val target = s.userByCode(c.str("userCode").trim())?.takeIf { it.source == 1 && o.store.id in it.storeIds }
            ?: throw ApiError(Codes.USER_NOT_FOUND, "该门店没有此骑手")
        if (target.id == o.riderId) throw ApiError(Codes.TRANSFER, "订单已由该骑手配送")
        val t = o.transfer
        if (t != null) {
            t.toRiderId?.let { s.push(it, 12, "转单已失效", o, needResponse = false) }
            s.endTransfer(o)
        }
        val previous = o.riderId
        o.riderId = target.id
        o.riders += target.id
        o.transferred = previous != null
        if (o.state != 2) { o.state = 0; o.qiangdanTime = s.now(); o.daodianTime = null }
        previous?.let { s.push(it, 10, "订单已由店长转给${target.idName}", o) }
        s.push(target.id, 10, "店长转给您一个订单", o)
        NOTHING
    }

    r.post(svc, "v160/a/order/cancel") { c ->
        val s = c.state
        val u = manager(c)
        val o = s.orders[c.int("orderId")]?.takeIf { it.store.id in u.storeIds } ?: throw ApiError(Codes.ORDER_NOT_FOUND, "订单不存在")
        if (o.isCancel == 1 || o.state == 3) throw ApiError(Codes.ORDER_STATE, "当前订单状态不能取消")
        c.opt("riderId")?.toIntOrNull()?.let { if (it != o.riderId) throw ApiError(Codes.ORDER_STATE, "订单不属于该骑手") }
        s.cancelOrder(o.id, "门店取消订单")
        NOTHING
    }

    r.post(svc, "v170/rider/report") { c ->
        val s = c.state
        val u = manager(c)
        val stores = storesOf(c, u)
        val month = c.int("dateType") == 0
        val text = c.str("dateTime").trim()
        val at = try {
            SimpleDateFormat(if (month) "yyyy-MM" else "yyyy-MM-dd", Locale.US).apply { timeZone = ZONE }.parse(text)!!.time
        } catch (e: Exception) { throw ApiError(Codes.PARAM, "日期格式错误") }
        fun periodOf(t: Long) = if (month) monthStart(t) until monthEnd(t) else dayStart(t) until dayStart(t) + 86_400_000L
        val period = periodOf(at)
        val orders = s.orders.values.filter { it.store.id in stores }
        val inPeriod = orders.filter { it.placeOrderTime in period }
        // the chart: 6 months or 7 days up to the chosen one
        val points = (if (month) 5 downTo 0 else 6 downTo 0).map { back ->
            Calendar.getInstance(ZONE).apply { timeInMillis = at; if (month) add(Calendar.MONTH, -back) else add(Calendar.DAY_OF_YEAR, -back) }.timeInMillis
        }
        val label = SimpleDateFormat(if (month) "yyyy-MM" else "MM-dd", Locale.US).apply { timeZone = ZONE }
        val riders = s.users.values.filter { it.source == 1 && it.storeIds.any { id -> id in stores } }
        fun done(r: User) = inPeriod.filter { it.riderId == r.id && it.state == 3 }
        linkedMapOf(
            "totalNumber" to inPeriod.size,
            "completeTotalNumber" to inPeriod.count { it.state == 3 },
            "closeTotalNumber" to inPeriod.count { it.isCancel == 1 },
            "dates" to points.map { label.format(java.util.Date(it)) },
            "completeNumbers" to points.map { p -> orders.count { it.state == 3 && it.placeOrderTime in periodOf(p) } },
            "closeNumbers" to points.map { p -> orders.count { it.isCancel == 1 && it.placeOrderTime in periodOf(p) } },
            "signAmounts" to riders.map { userItem(it).apply { put("signNumber", done(it).size.toString()) } }
                .sortedByDescending { (it["signNumber"] as String).toInt() },
            "feedbackRates" to riders.map { r ->
                val mine = s.evaluations.filter { e -> e.riderId == r.id && !e.removed && (s.orders[e.orderId]?.placeOrderTime ?: -1L) in period }
                val good = mine.count { it.good }
                val bad = mine.size - good
                userItem(r).apply {
                    put("praiseTotal", good.toString()); put("bad", bad)
                    put("percentage", if (mine.isEmpty()) "0%" else "${good * 100 / mine.size}%")
                }
            },
            "workTimes" to riders.map { r ->
                userItem(r).apply { put("hourNumber", String.format(Locale.US, "%.1f", s.hours(r, period.first, period.last + 1))) }
            },
            "theDeliveryTimes" to riders.map { r ->
                val times = done(r).mapNotNull { o -> o.qiangdanTime?.let { (o.daodaTime!! - it) / 60_000 } }
                userItem(r).apply { put("minutes", (if (times.isEmpty()) 0 else times.average().toInt()).toString()) }
            }
        )
    }
}
