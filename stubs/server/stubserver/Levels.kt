// Part of the replacement of the app's backend (a server that can't be had here): levels, scores,
// evaluations and appeals. A rider's grade follows the number of orders delivered (store riders,
// source 1, have the personal grade 7); the grade sets how many orders a rider may hold, transfers
// a day and cross-region arrivals a day. A bad evaluation can be appealed once; an appeal of a
// store rider goes to the store manager's approvals, others wait for the platform
// (`ServerState.decideAppeal`).
package stubserver

/** promotionCount: delivered orders needed; orderCount: orders held at once; changOrderCount: transfers a day. */
class Grade(val id: Int, val name: String, val promotionCount: Int, val orderCount: Int, val changOrderCount: Int, val disclaimerCount: Int, val arriveAcrossRegions: Int)

val GRADES = listOf(
    Grade(1, "青铜骑士", 0, 5, 3, 1, 3),
    Grade(2, "白银骑士", 50, 6, 4, 1, 3),
    Grade(3, "黄金骑士", 200, 8, 5, 2, 4),
    Grade(4, "铂金骑士", 500, 10, 6, 2, 5),
    Grade(5, "钻石骑士", 1000, 12, 8, 3, 6),
    Grade(6, "王者骑士", 2000, 15, 10, 3, 8),
    Grade(7, "专送骑士", 0, 20, 10, 3, 10)
)

fun gradeOf(s: ServerState, u: User): Grade =
    if (u.source == 1) GRADES.last() else GRADES.take(6).last { s.completed(u).size >= it.promotionCount }

/** Appeal reasons offered as chips. */
val APPEAL_REASONS = listOf("顾客未在家", "顾客电话无法接通", "商家出餐慢", "收货地址有误", "恶劣天气", "交通管制")

fun levelRoutes(r: Routes) {
    val svc = Stack.SERVICE

    r.get(svc, "grade/findAll") { _ ->
        GRADES.map {
            linkedMapOf(
                "gradeName" to it.name, "gradeId" to it.id, "promotionCount" to it.promotionCount, "orderCount" to it.orderCount,
                "changOrderCount" to it.changOrderCount, "disclaimerCount" to it.disclaimerCount, "arriveAcrossRegions" to it.arriveAcrossRegions
            )
        }
    }

    r.get(svc, "grade/center") { c ->
        val u = c.user
        val g = gradeOf(c.state, u)
        val total = c.state.completed(u).size
        val next = GRADES.take(6).firstOrNull { it.promotionCount > total }
        linkedMapOf(
            "userId" to u.id.toString(), "gradeId" to g.id.toString(), "gradeName" to g.name, "totalOrderCount" to total,
            "nextCount" to (if (g.id == 7 || next == null) 0 else next.promotionCount - total).toString(),
            "orderCount" to g.orderCount, "changOrderCount" to g.changOrderCount,
            "disclaimerCount" to g.disclaimerCount.toString(), "arriveAcrossRegions" to g.arriveAcrossRegions
        )
    }

    r.get(svc, "v150/userScoreInfo") { c ->
        val mine = c.state.evaluations.filter { it.riderId == c.user.id }
        linkedMapOf(
            "positiveCount" to mine.count { it.good }, "negativeCount" to mine.count { !it.good && !it.removed },
            "appealCount" to c.state.approvals.values.count { it.type == 1 && it.riderId == c.user.id }
        )
    }

    // type as the app sends it: 0 good, 1 bad (the service comment's 3 good also accepted)
    r.post(svc, "v150/userScorePraise") { c ->
        val type = c.int("type")
        val good = when (type) { 0, 3 -> true; 1 -> false; else -> null }
        val mine = c.state.evaluations.filter { it.riderId == c.user.id && it.good == good && !it.removed }
        val counts = LinkedHashMap<String, Int>()
        mine.forEach { e -> e.reasons.forEach { counts[it] = (counts[it] ?: 0) + 1 } }
        linkedMapOf(
            "tab" to counts.map { linkedMapOf("number" to it.value, "reason" to it.key) },
            "content" to mine.filter { it.other.isNotBlank() }.sortedByDescending { it.createTime }
                .map { linkedMapOf("createTime" to it.createTime, "other_reason" to it.other) }
        )
    }

    // {id, reportName} of a bad evaluation of this order that can still be appealed, else null
    r.post(svc, "v150/getStateAppeal") { c ->
        val e = c.state.evaluations.firstOrNull { it.orderId == c.int("orderId") && it.riderId == c.user.id && !it.good && !it.removed && !it.appealed }
        e?.let { linkedMapOf("id" to it.id, "reportName" to it.reportName) }
    }

    r.get(svc, "v150/getAppealList") { _ -> APPEAL_REASONS }

    // the rider's appeals
    r.post(svc, "v150/getAppeal") { c ->
        c.state.approvals.values.filter { it.type == 1 && it.riderId == c.user.id }.map {
            linkedMapOf("id" to it.id, "orderId" to it.orderId, "reportId" to it.reportId, "mark" to it.mark, "state" to it.state, "reason" to it.reason)
        }
    }

    r.post(svc, "v150/saveAppeal") { c ->
        val s = c.state
        val u = c.user
        val mark = c.str("mark").trim()
        if (mark.isEmpty()) throw ApiError(Codes.PARAM, "请输入申诉原因")
        val e = s.evaluations.firstOrNull { it.id == c.int("reportId") && it.orderId == c.int("orderId") && it.riderId == u.id && !it.good }
            ?: throw ApiError(Codes.PARAM, "申诉记录不存在")
        if (e.appealed) throw ApiError(Codes.NOT_ALLOWED, "该订单已申诉")
        val order = s.orders[e.orderId]!!
        e.appealed = true
        val a = Approval(s.nextId(), 1, u.id, if (u.source == 1) order.store.id else "", s.now())
        a.orderId = order.id
        a.reportId = e.id
        a.mark = mark
        s.approvals[a.id] = a
        NOTHING
    }
}
