// Part of the replacement of the app's backend (a server that can't be had here): orders. Lists by
// type (5 to grab, 1 to the shop / pick up, 2 to deliver, 3 cancelled) with paging and sorting,
// counts, detail, the state machine of `operate` (1 grab, 2 arrive, 3 pick up with the 4-digit code,
// 4 complete, 5 give back), distance warnings (2030) and cross-region arrivals (2009/2033) from
// the position sent, transfers to a rider or to the pool (accepted, refused, cancelled or expired,
// each told over the socket), the order center and problem reports. The self-delivery paths
// (`v180/devliey/...`) share the same rules for the orders of the rider's own store.
package stubserver

/** Within this distance of the target no warning is given. */
const val NEAR_M = 500.0
/** Beyond this distance from the receiver an arrival is cross-region. */
const val REGION_M = 3000.0
/** A common rider sees pool orders whose shop is within this distance of the position sent. */
const val POOL_RADIUS_M = 10_000.0

val REPORT_TYPES = linkedMapOf(5 to "商家出餐慢", 6 to "联系不上顾客", 7 to "商户定位不准", 8 to "用户定位不准")

private fun orderOf(c: Call, idName: String = "orderId"): Order {
    val o = c.state.orders[c.int(idName)] ?: throw ApiError(Codes.ORDER_NOT_FOUND, "订单不存在")
    val no = c.opt("orderNo")
    if (!no.isNullOrBlank() && no != o.orderNo) throw ApiError(Codes.ORDER_NOT_FOUND, "订单不存在")
    return o
}

private fun own(o: Order, u: User) {
    if (o.riderId != u.id) throw ApiError(Codes.ORDER_STATE, "该订单不属于您")
    if (o.isCancel == 1) throw ApiError(Codes.ORDER_STATE, "订单已取消")
}

private fun position(c: Call): Pair<Double, Double>? {
    val lat = c.opt("lat")?.toDoubleOrNull() ?: return null
    val lng = c.opt("lng")?.toDoubleOrNull() ?: return null
    c.user.lat = lat
    c.user.lng = lng
    return lat to lng
}

/** The pool [u] sees from [at]: common riders only shops within [POOL_RADIUS_M]. */
private fun visiblePool(s: ServerState, u: User, at: Pair<Double, Double>?): List<Order> = s.poolFor(u).filter {
    u.source != 0 || at == null || distance(at.first, at.second, it.shopLat, it.shopLng) <= POOL_RADIUS_M
}

private fun listed(s: ServerState, u: User, type: Int, at: Pair<Double, Double>?): List<Order> = when (type) {
    5 -> visiblePool(s, u, at)
    1 -> s.activeOrders(u).filter { it.state in listOf(0, 1, 10) || (it.state == 9 && it.transfer?.prevState != 2) }
    2 -> s.activeOrders(u).filter { it.state == 2 || (it.state == 9 && it.transfer?.prevState == 2) }
    3 -> s.orders.values.filter { it.isCancel == 1 && (it.riderId == u.id || u.id in it.riders) }
    else -> throw ApiError(Codes.PARAM, "订单类型错误")
}

private fun sorted(list: List<Order>, type: Int, sort: Int?, at: Pair<Double, Double>?): List<Order> = when {
    type == 3 -> list.sortedByDescending { it.cancelTime ?: 0 }
    type != 5 -> list.sortedBy { it.arriveTime }
    sort == 1 && at != null -> list.sortedBy { distance(at.first, at.second, it.shopLat, it.shopLng) }
    sort == 2 -> list.sortedBy { distance(it.shopLat, it.shopLng, it.receiverLat, it.receiverLng) }
    sort == 3 -> list.sortedByDescending { it.fee + (it.transfer?.extraFee ?: 0.0) }
    sort == 4 -> list.sortedBy { it.arriveTime }
    else -> list.sortedByDescending { it.placeOrderTime }
}

/** "顺路度": how well [o] goes with the rider's orders in hand (direction and shop distance), in percent. */
private fun together(s: ServerState, u: User, o: Order): String {
    val mine = s.activeOrders(u)
    if (mine.isEmpty()) return ""
    val best = mine.maxOf { m ->
        val v1 = doubleArrayOf(m.receiverLat - m.shopLat, m.receiverLng - m.shopLng)
        val v2 = doubleArrayOf(o.receiverLat - o.shopLat, o.receiverLng - o.shopLng)
        val norm = Math.hypot(v1[0], v1[1]) * Math.hypot(v2[0], v2[1])
        val cos = if (norm == 0.0) 1.0 else (v1[0] * v2[0] + v1[1] * v2[1]) / norm
        val near = (1 - distance(m.shopLat, m.shopLng, o.shopLat, o.shopLng) / 3000).coerceAtLeast(0.0)
        cos.coerceAtLeast(0.0) * (0.5 + 0.5 * near)
    }
    return (best * 100).toInt().toString()
}

private fun time(t: Long?): String = t?.toString() ?: ""

fun orderItemJson(s: ServerState, u: User, o: Order, type: Int) = linkedMapOf(
    "id" to o.id.toString(), "orderNo" to o.orderNo, "arriveTime" to o.arriveTime.toString(),
    "carrier" to o.goods.joinToString("、") { it.name }, "serialNo" to o.serialNo,
    "fee" to money(o.fee + (o.transfer?.extraFee ?: 0.0)), "isTransfer" to if (o.transferred) "1" else "0",
    "shopNum" to o.store.id, "shopAddress" to o.store.address, "shopName" to o.store.name,
    "shopLat" to o.shopLat.toString(), "shopLng" to o.shopLng.toString(), "shopPhone" to o.store.phone,
    // grab and cancelled rows carry a blank state
    "state" to if (type == 5 || type == 3) "" else o.state.toString(),
    "shopLogo" to "", "receiverName" to o.receiverName, "receiverAddress" to o.receiverAddress,
    "receiverLat" to o.receiverLat.toString(), "receiverLng" to o.receiverLng.toString(), "receiverPhone" to o.receiverPhone,
    "isCancel" to o.isCancel.toString(), "cancelTime" to time(o.cancelTime), "cancelNote" to o.cancelNote,
    "placeOrderTime" to o.placeOrderTime.toString(), "poType" to o.poType, "busId" to if (o.selfDelivery) o.store.id else "",
    "note" to o.note, "togetherVal" to if (type == 5) together(s, u, o) else "", "oldReceiverAddress" to o.oldReceiverAddress
)

fun goodsJson(o: Order) = o.goods.map {
    linkedMapOf(
        "money" to it.money, "orderId" to o.id, "createTime" to o.placeOrderTime, "num" to it.num.toString(),
        "name" to it.name, "updateTime" to o.placeOrderTime, "id" to it.id, "spec" to it.spec
    )
}

fun orderDetailJson(o: Order, viewer: User) = linkedMapOf(
    "note" to o.note, "cancelNote" to o.cancelNote, "shopNum" to o.store.id, "daodianTime" to time(o.daodianTime),
    "fee" to o.fee + (o.transfer?.extraFee ?: 0.0), "shopName" to o.store.name, "goods" to goodsJson(o),
    "qiangdanTime" to time(o.qiangdanTime), "shopAddress" to o.store.address, "arriveTime" to o.arriveTime,
    "placeOrderTime" to o.placeOrderTime.toString(), "receiverPhone" to o.receiverPhone, "shopPhone" to o.store.phone,
    "id" to o.id,
    // a pool order is "waiting to be grabbed" (-1) for everyone but the rider who put it there
    "state" to if (o.state == 10 && o.riderId != viewer.id) -1 else o.state,
    "receiverLng" to o.receiverLng, "receiverLat" to o.receiverLat, "amount" to o.amount, "orderNo" to o.orderNo,
    "isCancel" to o.isCancel, "isTransfer" to if (o.transferred) "1" else "0", "receiverName" to o.receiverName,
    "jiehuoTime" to time(o.jiehuoTime), "serialNo" to o.serialNo, "receiverAddress" to o.receiverAddress,
    "cancelTime" to time(o.cancelTime), "sourceType" to o.sourceType, "daodaTime" to time(o.daodaTime),
    "shopLng" to o.shopLng, "shopLat" to o.shopLat, "prepareTime" to (o.placeOrderTime + 10 * 60_000L).toString(),
    "busId" to if (o.selfDelivery) o.store.id else "", "oldReceiverAddress" to o.oldReceiverAddress, "oldReceiverName" to o.oldReceiverName
)

private fun canSee(s: ServerState, u: User, o: Order): Boolean =
    o.riderId == u.id || u.id in o.riders || o.transfer?.toRiderId == u.id || o in s.poolFor(u) ||
            (u.identity == "1" && o.store.id in u.storeIds)

private fun near(lat: Double, lng: Double, toLat: Double, toLng: Double, replenish: Int, what: String, action: String) {
    val d = distance(lat, lng, toLat, toLng)
    if (d > NEAR_M && replenish != 3) throw ApiError(Codes.DISTANCE, "警告：当前距${what}约${metres(d)}米，大于指定范围，是否确认$action？")
}

private fun operate(c: Call): Any? {
    val s = c.state
    val u = c.user
    val o = orderOf(c)
    val (lat, lng) = position(c) ?: throw ApiError(Codes.PARAM, "定位获取失败")
    val replenish = c.optInt("replenish", 0)
    if (o.isCancel == 1) throw ApiError(Codes.ORDER_STATE, "订单已取消")
    val now = s.now()
    when (c.int("operate")) {
        1 -> {
            if (o.riderId == u.id) throw ApiError(Codes.ORDER_STATE, if (o.state == 10) "不能抢自己转出的订单" else "您已抢到该订单")
            if ((o.state != -1 && o.state != 10) || o.transfer?.toRiderId != null) throw ApiError(Codes.ORDER_STATE, "手慢了，订单已被抢")
            if (o !in s.poolFor(u)) throw ApiError(Codes.ORDER_STATE, "您不能抢该订单")
            if (u.workState != 3) throw ApiError(Codes.NOT_ALLOWED, "请先开工")
            if (u.source == 0 && !u.activated) throw ApiError(Codes.NOT_ALLOWED, "请先完成资料认证并缴纳押金")
            if (s.activeOrders(u).size >= gradeOf(s, u).orderCount) throw ApiError(Codes.NOT_ALLOWED, "已达到当前等级的最大接单量")
            val t = o.transfer
            if (t != null) { // from the pool of transfers: the first rider pays the extra fee and is told
                o.transfer = null
                o.transferred = true
                o.fee += t.extraFee
                t.fromRiderId?.let { from ->
                    s.users[from]?.let {
                        it.balance -= t.extraFee
                        it.transfersDone += now
                        if (t.extraFee > 0) s.ledger += Entry(s.nextId(), from, "EXTRA_FEE", t.extraFee, now, o.id, o.orderNo)
                    }
                    s.push(from, 10, "转单成功", o)
                }
            }
            o.state = 0
            o.riderId = u.id
            o.riders += u.id
            o.qiangdanTime = now
            o.daodianTime = null
            o.jiehuoTime = null
        }
        2 -> {
            own(o, u)
            if (o.state != 0) throw ApiError(Codes.ORDER_STATE, "当前订单状态不能到店")
            near(lat, lng, o.shopLat, o.shopLng, replenish, "商家", "到店")
            o.state = 1
            o.daodianTime = now
        }
        3 -> {
            own(o, u)
            if (o.state != 1) throw ApiError(Codes.ORDER_STATE, "当前订单状态不能取货")
            if ((c.opt("valid") ?: "").trim() != o.pickupCode) throw ApiError(Codes.PICKUP_CODE, "取货码错误")
            near(lat, lng, o.shopLat, o.shopLng, replenish, "商家", "取货")
            o.state = 2
            o.jiehuoTime = now
        }
        4 -> {
            own(o, u)
            if (o.state != 2) throw ApiError(Codes.ORDER_STATE, "当前订单状态不能送达")
            val d = distance(lat, lng, o.receiverLat, o.receiverLng)
            val remarks = (c.opt("remarks") ?: "").trim()
            if (d > REGION_M) {
                val today = dayKey(now)
                val used = u.crossRegionUsed[today] ?: 0
                val remain = (gradeOf(s, u).arriveAcrossRegions - used).coerceAtLeast(0)
                val needRemarks = if (u.source == 1) 1 else 0
                if (replenish != 1 || remain == 0) throw ApiError(
                    Codes.CROSS_REGION, "当前位置距收货地址约${metres(d)}米，已超出送达区域",
                    linkedMapOf("remain" to remain, "needRemarks" to needRemarks)
                )
                if (needRemarks == 1 && remarks.isEmpty()) throw ApiError(Codes.CROSS_REGION_REMARK, "跨地域送达请填写备注")
                u.crossRegionUsed[today] = used + 1
                o.crossRegion = true
                o.remarks = remarks
            } else if (d > NEAR_M && replenish != 3 && replenish != 1) {
                throw ApiError(Codes.DISTANCE, "警告：当前距收货地址约${metres(d)}米，大于指定范围，是否确认送达？")
            }
            o.state = 3
            o.daodaTime = now
            if (o.isCancel == 2) o.isCancel = 0 // delivered before the cancel request was granted
            s.addIncome(u, o)
        }
        5 -> {
            own(o, u)
            if (o.state != 0 && o.state != 1) throw ApiError(Codes.ORDER_STATE, "取货后不能取消订单")
            o.state = -1
            o.riderId = null
            o.qiangdanTime = null
            o.daodianTime = null
            s.announce(o)
        }
        else -> throw ApiError(Codes.PARAM, "操作类型错误")
    }
    return NOTHING
}

/** Remaining transfers today: rider transfers, transfer requests (6 a day) and the wait before the next request (5 min from the third on). */
private fun transferTimes(s: ServerState, u: User): Triple<Int, Int, Int> {
    val today = dayStart(s.now())
    val done = u.transfersDone.count { it >= today }
    val requests = u.transferRequests.filter { it >= today }
    val wait = if (requests.size >= 2) (300 - (s.now() - requests.last()) / 1000).coerceAtLeast(0).toInt() else 0
    return Triple((gradeOf(s, u).changOrderCount - done).coerceAtLeast(0), (6 - requests.size).coerceAtLeast(0), wait)
}

private fun checkTransferable(s: ServerState, u: User, o: Order, limits: Boolean) {
    own(o, u)
    if (o.transfer != null) throw ApiError(Codes.TRANSFER, "订单正在转单中")
    if (o.state !in listOf(0, 1, 2)) throw ApiError(Codes.ORDER_STATE, "当前订单状态不能转单")
    if (!limits) return
    val (rider, requests, wait) = transferTimes(s, u)
    if (rider <= 0 || requests <= 0) throw ApiError(Codes.TRANSFER, "已无剩余转单次数")
    if (wait > 0) throw ApiError(Codes.TRANSFER, "请${wait}秒后再发起转单")
}

private fun offerTo(s: ServerState, u: User, o: Order, target: User) {
    if (target.id == u.id) throw ApiError(Codes.TRANSFER, "不能转单给自己")
    if (target.frozen || target.workState != 3) throw ApiError(Codes.TRANSFER, "对方骑手未开工")
    if ((target.source == 3) != o.selfDelivery || (target.source != 0 && o.store.id !in target.storeIds))
        throw ApiError(Codes.TRANSFER, "对方骑手不能配送该订单")
    o.transfer = Transfer(u.id, target.id, false, 0.0, s.now(), o.state)
    o.state = 9
    s.push(target.id, 13, "${u.idName}向您转单", o, fromUserName = u.idName)
}

/** The rider holding [orderId] asks [toUserId] to take it over, as `order/changOrder` does (for tests acting as that rider). */
fun ServerState.requestTransfer(orderId: Int, toUserId: Int) {
    val o = orders[orderId] ?: error("no order $orderId")
    val from = o.riderId?.let { users[it] } ?: error("order $orderId has no rider")
    checkTransferable(this, from, o, limits = false)
    offerTo(this, from, o, users[toUserId] ?: error("no user $toUserId"))
}

private fun acceptTransfer(c: Call): Any? {
    val s = c.state
    val u = c.user
    val o = orderOf(c)
    val t = o.transfer
    if (t == null || t.toRiderId != u.id || o.isCancel == 1) throw ApiError(Codes.TRANSFER, "转单已失效")
    if (s.activeOrders(u).size >= gradeOf(s, u).orderCount) throw ApiError(Codes.NOT_ALLOWED, "已达到当前等级的最大接单量")
    o.transfer = null
    o.riderId = u.id
    o.riders += u.id
    o.state = if (t.prevState == 2) 2 else 0
    if (o.state == 0) { o.qiangdanTime = s.now(); o.daodianTime = null }
    t.fromRiderId?.let { from ->
        o.transferred = true
        s.users[from]?.transfersDone?.add(s.now())
        s.push(from, 10, "转单成功", o)
    }
    return NOTHING
}

private fun refuseTransfer(c: Call): Any? {
    val s = c.state
    val u = c.user
    val o = orderOf(c)
    val t = o.transfer
    if (t == null || t.toRiderId != u.id) throw ApiError(Codes.TRANSFER, "转单已失效")
    c.opt("userCode")?.takeIf { it.isNotBlank() && it != u.userCode }?.let { throw ApiError(Codes.PARAM, "骑手编号不符") }
    s.endTransfer(o)
    if (t.fromRiderId != null) s.push(t.fromRiderId, 11, "对方拒绝了转单", o) else { o.declined += u.id; s.announce(o) }
    return NOTHING
}

private fun cancelTransfer(c: Call): Any? {
    val s = c.state
    val u = c.user
    val o = orderOf(c)
    val t = o.transfer
    if (o.riderId != u.id || t == null || t.fromRiderId != u.id) throw ApiError(Codes.TRANSFER, "没有进行中的转单")
    s.endTransfer(o)
    t.toRiderId?.let { s.push(it, 12, "转单已取消", o, needResponse = false) }
    return NOTHING
}

private fun orderList(c: Call): Any? {
    val s = c.state
    val u = c.user
    val at = position(c)
    val type = c.int("type")
    val (page, size) = c.page()
    val list = sorted(listed(s, u, type, at), type, c.opt("sort")?.toIntOrNull(), at)
    return linkedMapOf("total" to list.size, "items" to list.drop((page - 1) * size).take(size).map { orderItemJson(s, u, it, type) })
}

private fun orderCount(c: Call): Any? {
    val s = c.state
    val u = c.user
    val at = position(c)
    val pool = visiblePool(s, u, at)
    return linkedMapOf(
        "waitDeliveryNo" to listed(s, u, 2, at).size, "waitGrabNo" to pool.size,
        "waitPickNo" to listed(s, u, 1, at).size, "surplusCount" to pool.count { it.state == 10 }
    )
}

private fun orderDetail(c: Call): Any? {
    val s = c.state
    val u = c.user
    val o = orderOf(c)
    val rider = c.opt("riderId")?.toIntOrNull()
    if (rider != null && u.identity == "1" && o.store.id in u.storeIds) return orderDetailJson(o, u)
    if (!canSee(s, u, o)) throw ApiError(Codes.ORDER_NOT_FOUND, "订单不存在")
    return orderDetailJson(o, u)
}

fun orderRoutes(r: Routes) {
    val svc = Stack.SERVICE

    r.get(svc, "order/list", ::orderList)
    r.get(svc, "order/count", ::orderCount)
    r.get(svc, "order/detail", ::orderDetail)
    r.post(svc, "order/operate", ::operate)
    r.get(svc, "order/getNewOrder", ::acceptTransfer)
    r.get(svc, "order/refuseChangOrder", ::refuseTransfer)
    r.get(svc, "order/delChangOrderInfo", ::cancelTransfer)

    r.get(svc, "order/getUserOrderTimes") { c ->
        val o = orderOf(c)
        own(o, c.user)
        if (o.state !in listOf(0, 1, 2)) throw ApiError(Codes.ORDER_STATE, "当前订单状态不能转单")
        val (rider, requests, wait) = transferTimes(c.state, c.user)
        linkedMapOf("changeOrderTimes" to rider.toString(), "orderPoolTimes" to requests.toString(), "orderPoolCountdown" to wait.toString())
    }

    r.get(svc, "order/changOrder") { c ->
        val s = c.state
        val u = c.user
        val o = orderOf(c)
        val target = s.userByCode(c.str("userCode").trim()) ?: throw ApiError(Codes.USER_NOT_FOUND, "骑手不存在")
        checkTransferable(s, u, o, limits = true)
        offerTo(s, u, o, target)
        u.transferRequests += s.now()
        NOTHING
    }

    r.get(svc, "order/changeToOrderPool") { c ->
        val s = c.state
        val u = c.user
        val o = orderOf(c)
        val fee = c.opt("extraFee")?.trim()?.ifEmpty { "0" }?.toDoubleOrNull() ?: throw ApiError(Codes.PARAM, "加价金额错误")
        if (fee < 0 || fee > 100) throw ApiError(Codes.MONEY, "加价金额须在0到100元之间")
        s.settle(u)
        if (fee > u.balance) throw ApiError(Codes.MONEY, "余额不足，无法加价")
        checkTransferable(s, u, o, limits = true)
        o.transfer = Transfer(u.id, null, true, fee, s.now(), o.state)
        o.state = 10
        u.transferRequests += s.now()
        s.announce(o)
        NOTHING
    }

    r.post(svc, "order/userOrderList") { c ->
        val s = c.state
        val u = c.user
        val now = s.now()
        val from = when (c.optInt("scope", 1)) { 1 -> dayStart(now); 2 -> dayStart(now) - 6 * 86_400_000L; else -> monthStart(now) }
        val keyword = (c.opt("keyword") ?: "").trim()
        val reported = s.errorReports.filter { it.riderId == u.id }.associateBy { it.orderId }
        val bad = s.evaluations.filter { it.riderId == u.id && !it.good && !it.removed }.associateBy { it.orderId }
        val list = s.orders.values.filter { u.id in it.riders && (it.qiangdanTime ?: it.placeOrderTime) >= from }
            .filter {
                when (c.optInt("isCancel", 0)) { 1 -> it.isCancel == 1; 2 -> it.id in reported || it.id in bad; else -> true }
            }
            .filter {
                keyword.isEmpty() || listOf(it.orderNo, it.serialNo, it.store.name, it.receiverName, it.receiverAddress).any { f -> f.contains(keyword) }
            }
            .sortedByDescending { it.qiangdanTime ?: it.placeOrderTime }
        val (page, size) = c.page()
        linkedMapOf("total" to list.size, "pageIndex" to page, "pageSize" to size, "items" to list.drop((page - 1) * size).take(size).map { o ->
            linkedMapOf(
                "amount" to o.amount, "orderNo" to o.orderNo, "isCancel" to o.isCancel, "isTransfer" to if (o.transferred) 1 else 0,
                "shopLogo" to "", "receiverName" to o.receiverName, "shopName" to o.store.name, "serialNo" to o.serialNo,
                "receiverAddress" to o.receiverAddress, "goodsNames" to o.goods.map { it.name }, "orderTime" to o.placeOrderTime,
                "goodsTotal" to o.goods.sumOf { it.num }, "daodaTime" to time(o.daodaTime), "id" to o.id,
                // 4: transferred out to another rider
                "state" to if (o.riderId != u.id && o.isCancel != 1) 4 else o.state,
                "reportName" to (reported[o.id]?.let { REPORT_TYPES[it.reportId] } ?: bad[o.id]?.reportName ?: "")
            )
        })
    }

    r.get(svc, "error/getErrorReport") { _ -> REPORT_TYPES.map { linkedMapOf("reportName" to it.value, "id" to it.key) } }

    r.post(svc, "error/saveErrorReport") { c ->
        val s = c.state
        val u = c.user
        val o = orderOf(c)
        if (o.riderId != u.id && u.id !in o.riders) throw ApiError(Codes.ORDER_STATE, "该订单不属于您")
        val type = c.int("reportId")
        if (type !in REPORT_TYPES) throw ApiError(Codes.PARAM, "报备类型错误")
        val urls = listOf("reportUrl", "reportUrl2", "reportUrl3").mapNotNull { c.opt(it)?.trim()?.ifEmpty { null } }
        if (urls.any { it.substringAfterLast("/files/", "") !in s.files }) throw ApiError(Codes.FILE, "报备图片不存在，请重新上传")
        if ((type == 7 || type == 8) && urls.isEmpty()) throw ApiError(Codes.PARAM, "请至少上传一张报备图片")
        if (s.errorReports.any { it.orderId == o.id && it.riderId == u.id && it.reportId == type }) throw ApiError(Codes.NOT_ALLOWED, "该订单已报备")
        s.errorReports += ErrorReport(s.nextId(), u.id, o.id, type, urls, c.opt("mark") ?: "", s.now())
        NOTHING
    }

    // ---- self-delivery (source 3): the same orders rules, riders of the same store, no transfer limits
    r.get(svc, "v180/devliey/order/list", ::orderList)
    r.get(svc, "v180/devliey/order/count", ::orderCount)
    r.get(svc, "v180/devliey/order/detail", ::orderDetail)
    r.post(svc, "v180/devliey/order/operate", ::operate)
    r.get(svc, "v180/devliey/getNewOrder", ::acceptTransfer)
    r.get(svc, "v180/devliey/order/refuseChangOrder", ::refuseTransfer)
    r.post(svc, "v180/devliey/delChangOrderInfo", ::cancelTransfer)

    r.post(svc, "v180/devliey/changOrder") { c ->
        val s = c.state
        val u = c.user
        val o = orderOf(c)
        val target = s.users[c.int("newUserId")] ?: throw ApiError(Codes.USER_NOT_FOUND, "骑手不存在")
        checkTransferable(s, u, o, limits = false)
        offerTo(s, u, o, target)
        NOTHING
    }

    r.get(svc, "v180/devliey/userInfo") { c ->
        val busId = c.str("busId").trim()
        if (busId !in c.user.storeIds) throw ApiError(Codes.STORE, "门店不存在")
        c.state.users.values.filter { it.source == 3 && busId in it.storeIds && it.id != c.user.id && !it.frozen }
            .map { linkedMapOf("idName" to it.idName, "phone" to it.phone, "id" to it.id) }
    }

    r.get(svc, "v180/devliey/busInfo") { c ->
        c.user.storeIds.mapNotNull { c.state.stores[it] }.map { linkedMapOf("bus_id" to it.id, "bus_name" to it.name) }
    }

    r.get(svc, "v180/user/rider/info") { c ->
        val s = c.state
        val u = c.user
        val today = dayStart(s.now())
        linkedMapOf(
            "userId" to u.id.toString(), "idName" to u.idName, "phone" to u.phone,
            "toDayOrderCount" to s.completed(u).count { (it.daodaTime ?: 0) >= today }.toString(),
            "totalOrder" to s.completed(u).size.toString()
        )
    }
}
