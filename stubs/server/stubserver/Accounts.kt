// Part of the replacement of the app's backend (a server that can't be had here): accounts.
// SMS codes, login by password or code, registration (common rider source "0", store rider source
// "1"), store activation, user info, work state and online time, address, pay password, and the
// legacy forgot-password and change-phone flows. Passwords arrive as lower-case md5 hex and are
// kept as such; the new stack's pay password arrives raw and is kept as its md5.
package stubserver

/**
 * Registers the rider account endpoints on Routes. Each handler reads parameters from its context
 * c, checks them, throws ApiError with a code and message when a check fails, and reads or changes
 * the shared ServerState (users, stores, imports, tickets, tokens, SMS codes). Handlers needed by
 * both client stacks are built once as Handler values and registered under Stack.SERVICE and
 * Stack.LEGACY, and setPayPassword branches on c.stack. Answers are linkedMapOf so keys keep their
 * order, and many ids and statuses are sent as strings. PHONE takes exactly 11 digits beginning
 * with 1, checked after trim.
 */
private val PHONE = Regex("^1\\d{10}$")

/** The 18-character ID card number with its GB 11643 check character. */
fun validIdCard(id: String): Boolean {
    // Any length other than 18, or any non-digit before the last character, fails here, so the
    // indexing below stays in range.
    if (!Regex("^\\d{17}[0-9Xx]$").matches(id)) return false
    val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    // Weighted sum of the first 17 digits; its remainder mod 11 indexes the check table, so a sum
    // of 200 gives 200 % 11 = 2 and the expected character 'X'. The last character is upper-cased
    // before comparing, so 'x' also passes.
    val sum = (0 until 17).sumOf { (id[it] - '0') * weights[it] }
    return "10X98765432"[sum % 11] == id[17].uppercaseChar()
}

/** Completes 17 digits with their check character (seed data). */
fun idCardWithCheck(first17: String): String {
    val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    // Same weights, table and remainder as validIdCard, so validIdCard accepts the result when
    // first17 is 17 digits.
    return first17 + "10X98765432"[(0 until 17).sumOf { (first17[it] - '0') * weights[it] } % 11]
}

/** `UserInfo` of the login answer (legacy `model.UserInfo` too). */
fun userInfoJson(s: ServerState, u: User, token: String) = linkedMapOf(
    "userId" to u.id.toString(), "phone" to u.phone, "idName" to u.idName, "background" to u.background.toString(),
    "userCode" to u.userCode, "token" to token, "state" to u.workState, "source" to u.source,
    "idCardStatus" to idCardStatusOf(u).toString(), "healthCardStatus" to u.healthCardStatus.toString(),
    "deposit" to money(u.deposit), "userStore" to storesJson(s, u)
)

/** A store rider's app reads only 0 (未上传) and 1 (已上传): an upload under review or approved is 1, a rejected one 0. */
private fun idCardStatusOf(u: User) = if (u.source != 1) u.idCardStatus else if (u.idCardStatus == 1 || u.idCardStatus == 3) 1 else 0

/**
 * Store ids missing from s.stores are dropped by mapNotNull; the order follows u.storeIds.
 */
fun storesJson(s: ServerState, u: User) = u.storeIds.mapNotNull { s.stores[it] }.map { linkedMapOf("storeName" to it.name, "storeId" to it.id) }

/**
 * Profile for the user center: the adjusted idCardStatus and the stores as in userInfoJson, plus
 * score, total hours and the saved address with its coordinates.
 */
private fun userCenterJson(s: ServerState, u: User): Map<String, Any?> {
    // Score is 100, plus one per good evaluation, minus three per bad one not removed, with 0 as
    // the floor: 5 good and 2 bad give 100 + 5 - 6 = 99. Good evaluations count even when removed.
    val good = s.evaluations.count { it.riderId == u.id && it.good }
    val bad = s.evaluations.count { it.riderId == u.id && !it.good && !it.removed }
    return linkedMapOf(
        "userCode" to u.userCode, "phone" to u.phone, "idName" to u.idName, "source" to u.source.toString(),
        "idCardStatus" to idCardStatusOf(u).toString(), "healthCardStatus" to u.healthCardStatus.toString(),
        "deposit" to money(u.deposit), "score" to maxOf(0, 100 + good - 3 * bad).toString(),
        "totalHours" to money(s.hours(u)), "identity" to u.identity, "userStore" to storesJson(s, u),
        "address" to u.address, "lng" to u.addressLng, "lat" to u.addressLat
    )
}

/** Online time of the month of [date], per day (scope 1) or per week (scope 2), newest first. */
fun onlineTime(s: ServerState, u: User, date: Long, scope: Int): List<Map<String, Any?>> {
    val result = ArrayList<Map<String, Any?>>()
    val monthEnd = monthEnd(date)
    // Walks the month in buckets from its start; each bucket's end becomes the next bucket's
    // start, until monthEnd.
    var day = monthStart(date)
    while (day < monthEnd) {
        val cal = java.util.Calendar.getInstance(ZONE).apply { timeInMillis = day }
        val end = if (scope == 2) {
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (d + 5) % 7 is 0 on Monday
            // through 6 on Sunday. A Wednesday (4) gives 2 and moves 5 days on to Monday; a Monday
            // moves a full 7 days.
            cal.add(java.util.Calendar.DAY_OF_YEAR, 7 - ((cal.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7)) // next Monday
            // Clamped to monthEnd so the last week stops with the month. The first week is short
            // when the month does not begin on a Monday.
            minOf(dayStart(cal.timeInMillis), monthEnd)
        } else dayStart(day + 36 * 3_600_000L)
        val hours = s.hours(u, day, end)
        // Buckets with no hours are left out. endDay is end - 1, the last millisecond inside the
        // bucket, and hours use one decimal with a US '.' separator.
        if (hours > 0) result += linkedMapOf("startDay" to day.toString(), "endDay" to (end - 1).toString(), "workHour" to String.format(java.util.Locale.US, "%.1f", hours))
        day = end
    }
    // Built oldest first and reversed, so the newest bucket comes first.
    return result.reversed()
}

fun accountRoutes(r: Routes) {
    val svc = Stack.SERVICE
    val old = Stack.LEGACY

    // Only type 3 requires an existing account; any other type, 1 by default, sends to any
    // well-formed number.
    val sendSms: Handler = { c ->
        val phone = c.str("phone").trim()
        if (!PHONE.matches(phone)) throw ApiError(Codes.PARAM, "请输入正确的手机号")
        val type = c.optInt("type", 1)
        if (type == 3 && c.state.userByPhone(phone) == null) throw ApiError(Codes.USER_NOT_FOUND, "用户不存在")
        c.state.sendSms(phone, type)
        NOTHING
    }
    r.post(svc, "user/sendsms", sendSms)
    r.get(old, "user/sendsms", sendSms)

    r.post(svc, "user/login") { c ->
        val s = c.state
        val u = s.userByPhone(c.str("phone").trim()) ?: throw ApiError(Codes.USER_NOT_FOUND, "用户不存在")
        // A frozen account is refused before the credentials are checked.
        if (u.frozen) throw ApiError(Codes.FROZEN, "账号已被冻结，请联系客服")
        val password = c.opt("password")
        // With a password, the lower-cased md5 hex is compared with the stored one. Without it, an
        // SMS code is required and consumed on success.
        if (password != null) {
            if (password.lowercase() != u.password) throw ApiError(Codes.PASSWORD, "密码错误")
        } else s.checkSms(u.phone, c.str("code"), consume = true)
        userInfoJson(s, u, s.login(u))
    }

    r.get(svc, "user/logout") { c ->
        c.user
        c.state.logout(c.token)
        NOTHING
    }

    r.post(svc, "v160/user/checkSource") { c ->
        val phone = c.str("phone").trim()
        val name = c.str("idName").trim()
        if (!PHONE.matches(phone)) throw ApiError(Codes.PARAM, "请输入正确的手机号")
        if (c.state.userByPhone(phone) != null) throw ApiError(Codes.PHONE_TAKEN, "该手机号已注册，请直接登录")
        // Source "1" only when an import row matches both phone and trimmed name exactly;
        // otherwise "0".
        val imported = c.state.imports.any { it.phone == phone && it.idName == name }
        linkedMapOf("phone" to phone, "idName" to name, "source" to if (imported) "1" else "0")
    }

    // Shared by user/check and user/register, in this order: phone already registered, bad ID card
    // number, ID card already used by any user (ignoring case).
    fun checkNewRider(s: ServerState, phone: String, idCard: String) {
        if (s.userByPhone(phone) != null) throw ApiError(Codes.PHONE_TAKEN, "该手机号已注册，请直接登录")
        if (!validIdCard(idCard)) throw ApiError(Codes.ID_CARD, "身份证号格式不正确")
        if (s.users.values.any { it.idCard.equals(idCard, true) }) throw ApiError(Codes.ID_CARD, "该身份证号已注册")
    }

    r.post(svc, "user/check") { c ->
        val phone = c.str("phone").trim()
        checkNewRider(c.state, phone, c.str("idCard").trim())
        // The code is checked but not consumed, so user/register can use it again and consume it.
        c.state.checkSms(phone, c.str("code"), consume = false)
        NOTHING
    }

    r.post(svc, "user/register") { c ->
        val s = c.state
        val phone = c.str("phone").trim()
        // Upper-cased, so a stored check character is always 'X'.
        val idCard = c.str("idCard").trim().uppercase()
        val name = c.str("idName").trim()
        // Lower-cased before the hex check, so upper-case md5 hex is accepted and kept in lower
        // case.
        val password = c.str("password").lowercase()
        if (name.isEmpty()) throw ApiError(Codes.PARAM, "姓名不能为空")
        if (!Regex("^[0-9a-f]{32}$").matches(password)) throw ApiError(Codes.PARAM, "密码格式不正确")
        checkNewRider(s, phone, idCard)
        val source = c.int("source")
        var store: Store? = null
        // Source 1 needs an existing store whose name matches the given one, source 0 needs no
        // store, and any other value is refused.
        if (source == 1) {
            store = s.stores[c.str("storeId").trim()] ?: throw ApiError(Codes.STORE, "门店不存在")
            if (store.name != c.str("storeName").trim()) throw ApiError(Codes.STORE, "门店名称与门店编号不符")
        } else if (source != 0) throw ApiError(Codes.PARAM, "注册来源错误")
        // The SMS code is consumed only after every other check has passed, so an invalid request
        // leaves it usable.
        s.checkSms(phone, c.str("code"), consume = true)
        val u = User(s.nextId(), phone, name, idCard, password, source)
        // -1 when the client sends no background.
        u.background = c.optInt("background", -1)
        store?.let { u.storeIds += it.id }
        s.users[u.id] = u
        // Drops this phone's import rows once the rider exists.
        s.imports.removeAll { it.phone == phone }
        NOTHING
    }

    r.post(svc, "user/storeInfo") { c ->
        val store = c.state.stores[c.str("storeId").trim()] ?: throw ApiError(Codes.STORE, "门店不存在")
        linkedMapOf("storeName" to store.name)
    }

    r.post(svc, "user/active") { c ->
        val store = c.state.stores[c.str("storeId").trim()] ?: throw ApiError(Codes.STORE, "门店不存在")
        if (store.name != c.str("storeName").trim()) throw ApiError(Codes.STORE, "门店名称与门店编号不符")
        // Self-delivery stores are refused; a store the rider already has is not added twice.
        if (store.selfDelivery) throw ApiError(Codes.STORE, "该门店不支持骑手认证")
        if (store.id !in c.user.storeIds) c.user.storeIds += store.id
        NOTHING
    }

    r.get(svc, "user/userCenterBaseInfo") { c -> userCenterJson(c.state, c.user) }

    r.post(svc, "user/userOrderInfo") { c ->
        val s = c.state
        val u = c.user
        val today = dayStart(s.now())
        val grade = gradeOf(s, u)
        linkedMapOf(
            "gradeName" to grade.name, "gradeId" to grade.id.toString(),
            "todayOrderCount" to s.completed(u).count { (it.daodaTime ?: 0) >= today },
            "todayIncome" to s.ledger.filter { it.userId == u.id && it.kind == "INCOME" && it.time >= today }.sumOf { it.amount },
            "userId" to u.id, "totalOrderCount" to s.completed(u).size
        )
    }

    r.get(svc, "user/getState") { c -> c.user.workState }

    r.post(svc, "user/updateUserState") { c ->
        val u = c.user
        val state = c.int("state")
        // Only 2 and 3 are accepted. Moving to 3 requires source 0 riders to be activated, with
        // cityName empty when absent. Moving to 2 is refused while any order is active.
        if (state != 2 && state != 3) throw ApiError(Codes.PARAM, "状态错误")
        if (state == 3) {
            if (u.source == 0 && !u.activated) throw ApiError(Codes.NOT_ALLOWED, "请先完成资料认证并缴纳押金")
            u.cityName = c.opt("cityName") ?: ""
        } else if (c.state.activeOrders(u).isNotEmpty()) throw ApiError(Codes.NOT_ALLOWED, "您还有未完成的订单")
        c.state.setWorkState(u, state)
        NOTHING
    }

    r.post(svc, "user/saveAdd") { c ->
        val u = c.user
        u.addressLng = c.str("lng")
        u.addressLat = c.str("lat")
        u.address = c.str("address")
        NOTHING
    }

    r.post(svc, "user/updateIdCard") { c ->
        val idCard = c.str("idCard").trim().uppercase()
        if (!validIdCard(idCard)) throw ApiError(Codes.ID_CARD, "身份证号格式不正确")
        // Compared by identity so the caller can resubmit their own number, while any other user
        // holding it blocks the change.
        if (c.state.users.values.any { it !== c.user && it.idCard.equals(idCard, true) }) throw ApiError(Codes.ID_CARD, "该身份证号已注册")
        c.user.idName = c.str("idName").trim()
        c.user.idCard = idCard
        NOTHING
    }

    // pay password: user/state, user/verify, user/setPayPassword on both stacks
    val hasPayPassword: Handler = { c -> linkedMapOf("hasPayPassword" to if (c.user.payPassword != null) 1 else 0) }
    r.get(svc, "user/state", hasPayPassword)
    r.get(old, "user/state", hasPayPassword)

    val verify: Handler = { c ->
        val u = c.user
        if (c.str("phone").trim() != u.phone) throw ApiError(Codes.PARAM, "手机号与账号不符")
        c.state.checkSms(u.phone, c.str("code"), consume = true)
        // starts with a letter: the app reads it back through org.json from "{ticket=...}", where a digit could make it a number
        val ticket = "T" + java.util.UUID.randomUUID().toString().replace("-", "")
        c.state.tickets[ticket] = u.id to c.state.now() + 10 * 60_000L
        linkedMapOf("ticket" to ticket)
    }
    r.get(svc, "user/verify", verify)
    r.get(old, "user/verify", verify)

    val setPayPassword: Handler = { c ->
        val u = c.user
        val ticket = c.state.tickets.remove(c.str("ticket"))
        if (ticket == null || ticket.first != u.id || ticket.second < c.state.now()) throw ApiError(Codes.PAY_PASSWORD, "验证已失效，请重新验证手机")
        val given = c.str("payPassword")
        u.payPassword = if (c.stack == Stack.LEGACY) {
            if (!Regex("^[0-9a-fA-F]{32}$").matches(given)) throw ApiError(Codes.PARAM, "支付密码格式不正确")
            given.lowercase()
        } else {
            if (given.length != 6) throw ApiError(Codes.PARAM, "请输入6位字符密码")
            md5(given)
        }
        linkedMapOf("hasPayPassword" to 1)
    }
    r.post(svc, "user/setPayPassword", setPayPassword)
    r.post(old, "user/setPayPassword", setPayPassword)

    r.post(svc, "user/workTime") { c ->
        val u = c.opt("userId")?.toIntOrNull()?.let { c.state.users[it] } ?: c.user
        if (u !== c.user && c.user.identity != "1") throw ApiError(Codes.NOT_ALLOWED, "无权查看")
        val (page, size) = c.page()
        // Page numbers start at 1: page 2 with size 10 skips 10 buckets and returns the next 10.
        onlineTime(c.state, u, c.long("date"), c.optInt("scope", 1)).drop((page - 1) * size).take(size)
    }

    r.post(svc, "user/correct") { c ->
        val u = c.user
        val from = c.long("startTime")
        val to = c.long("endTime")
        if (to < from) throw ApiError(Codes.PARAM, "时间范围错误")
        u.corrections += longArrayOf(from, to)
        // recomputes the periods of the range: overlapping ones (e.g. from two devices) are merged
        val inRange = u.workPeriods.filter { it[1] > from && it[0] < to }.sortedBy { it[0] }
        u.workPeriods.removeAll(inRange)
        for (p in inRange) {
            val last = u.workPeriods.lastOrNull()
            if (last != null && last[1] >= p[0] && last[0] <= p[0]) last[1] = maxOf(last[1], p[1]) else u.workPeriods += p
        }
        // Appended periods can land after later ones, so the list is sorted by start again.
        u.workPeriods.sortBy { it[0] }
        NOTHING
    }

    // ---- legacy: forgot password and change phone

    r.post(old, "user/findUserByPhone") { c ->
        val u = c.state.userByPhone(c.str("phone").trim()) ?: throw ApiError(Codes.USER_NOT_FOUND, "未查到相关用户信息")
        // Returns the account with an empty token; no session is created.
        userInfoJson(c.state, u, "")
    }

    r.post(old, "user/findPassword") { c ->
        val u = c.state.userByPhone(c.str("phone").trim()) ?: throw ApiError(Codes.USER_NOT_FOUND, "用户不存在")
        // Not consumed here; updateUserPassword consumes the same code.
        c.state.checkSms(u.phone, c.str("code"), consume = false)
        linkedMapOf("userId" to u.id)
    }

    r.post(old, "user/updateUserPassword") { c ->
        val s = c.state
        val u = s.users[c.int("userId")] ?: throw ApiError(Codes.USER_NOT_FOUND, "未查到相关用户信息")
        val password = c.str("newPwd").lowercase()
        if (!Regex("^[0-9a-f]{32}$").matches(password)) throw ApiError(Codes.PARAM, "密码格式不正确")
        s.checkSms(u.phone, c.str("code"), consume = true)
        u.password = password
        // Token keys are collected into a list before logout runs, so logout's changes to tokens
        // do not happen during the iteration over it. Every session of the user ends.
        s.tokens.entries.filter { it.value == u.id }.map { it.key }.forEach { s.logout(it) }
        NOTHING
    }

    r.post(old, "user/checkInfo") { c ->
        val u = c.state.userByPhone(c.str("phone").trim()) ?: throw ApiError(Codes.USER_NOT_FOUND, "用户不存在")
        // The name must match exactly, and the ID card is compared without regard to case.
        if (u.idName != c.str("idName").trim() || !u.idCard.equals(c.str("idCard").trim(), true))
            throw ApiError(Codes.ID_CARD, "姓名或身份证号与账号不符")
        c.state.checkSms(u.phone, c.str("code"), consume = true)
        linkedMapOf("userId" to u.id)
    }

    r.post(old, "user/updateUserPhone") { c ->
        val s = c.state
        val u = s.users[c.int("userId")] ?: throw ApiError(Codes.USER_NOT_FOUND, "用户不存在")
        val phone = c.str("phone").trim()
        if (!PHONE.matches(phone)) throw ApiError(Codes.PARAM, "请输入正确的手机号")
        if (s.userByPhone(phone) != null) throw ApiError(Codes.PHONE_TAKEN, "该手机号已注册")
        val password = c.str("newpwd").lowercase()
        if (!Regex("^[0-9a-f]{32}$").matches(password)) throw ApiError(Codes.PARAM, "密码格式不正确")
        // The code is checked against the new phone, so it must have been sent to that number. The
        // password is replaced and every session is ended too.
        s.checkSms(phone, c.str("code"), consume = true)
        u.phone = phone
        u.password = password
        s.tokens.entries.filter { it.value == u.id }.map { it.key }.forEach { s.logout(it) }
        NOTHING
    }
}
