// Part of the replacement of the app's backend (a server that can't be had here): the wallet.
// Balance, deposit and income (an order's fee settles at 6:00 the next morning), the income and
// withdrawal history, bank cards (the number must pass the Luhn check and start with a known
// prefix of one of the supported banks), withdrawals and deposit refunds against the pay password
// (md5 from the legacy screen, raw from the deposit screen), and deposit recharges whose payment page
// is /pay/<id> (a second recharge while one is open answers 1033).
package stubserver

val BANKS = listOf("工商银行", "建设银行", "中国银行", "农业银行", "招商银行", "中信银行", "民生银行")

/** Card number prefixes (BIN) of the supported banks. */
val BANK_PREFIXES = linkedMapOf(
    "622202" to "工商银行", "622208" to "工商银行", "621226" to "工商银行", "621558" to "工商银行",
    "621700" to "建设银行", "622700" to "建设银行", "436742" to "建设银行", "622280" to "建设银行",
    "621661" to "中国银行", "621663" to "中国银行", "456351" to "中国银行", "601382" to "中国银行",
    "622848" to "农业银行", "622845" to "农业银行", "622846" to "农业银行", "622841" to "农业银行",
    "622588" to "招商银行", "621483" to "招商银行", "410062" to "招商银行", "622575" to "招商银行",
    "622690" to "中信银行", "622691" to "中信银行", "621771" to "中信银行", "433670" to "中信银行",
    "622622" to "民生银行", "415599" to "民生银行", "421393" to "民生银行", "622615" to "民生银行"
)

fun luhn(number: String): Boolean {
    if (number.isEmpty() || !number.all { it.isDigit() }) return false
    val sum = number.reversed().mapIndexed { i, ch ->
        val d = ch - '0'
        if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
    }.sum()
    return sum % 10 == 0
}

/** Completes digits with their Luhn check digit (seed data). */
fun withLuhn(digits: String): String = (0..9).map { digits + it }.first { luhn(it) }

/** The bank of a card number, or an error the app shows. */
fun bankOf(cardNo: String): String {
    val no = cardNo.replace(" ", "")
    if (!Regex("^\\d{16}(\\d{3})?$").matches(no) || !luhn(no)) throw ApiError(Codes.BANK_CARD, "银行卡号无效")
    return BANK_PREFIXES.entries.firstOrNull { no.startsWith(it.key) }?.value ?: throw ApiError(Codes.BANK_CARD, "暂不支持该银行的银行卡")
}

/** The legacy history's orderType of a ledger entry: 1/2 income (settled or not), 3 extra fee paid, 4-6 deposit refund, 7-9 withdrawal. */
private fun entryType(s: ServerState, e: Entry): String = when (e.kind) {
    "INCOME" -> if (e.availableAt <= s.now()) "1" else "2"
    "EXTRA_FEE" -> "3"
    else -> {
        val w = e.withdrawal!!
        val base = if (w.type == 1) 4 else 7
        (base + when (w.state) { 0 -> 0; 1 -> 1; else -> 2 }).toString()
    }
}

fun walletRoutes(r: Routes) {
    val svc = Stack.SERVICE
    val old = Stack.LEGACY

    r.get(svc, "wallet/info") { c ->
        val u = c.user
        c.state.settle(u)
        linkedMapOf(
            "cards" to u.cards.map {
                linkedMapOf("createTime" to it.createTime, "cardname" to it.cardName, "id" to it.id, "updateTime" to it.createTime.toString(), "cardno" to it.cardNo, "userId" to u.id)
            },
            "balance" to u.balance, "deposit" to u.deposit
        )
    }

    r.get(old, "wallet/info") { c ->
        val u = c.user
        c.state.settle(u)
        linkedMapOf(
            "balance" to money(u.balance), "deposit" to money(u.deposit), "excludeBalance" to money(c.state.pendingIncome(u)),
            "cards" to u.cards.map { cardJson(it) }
        )
    }

    r.post(svc, "wallet/withdrawal") { c ->
        val s = c.state
        val u = c.user
        if (c.opt("userId") != u.id.toString()) throw ApiError(Codes.PARAM, "用户信息不符")
        val card = u.cards.firstOrNull { it.id.toString() == c.str("cardId").trim() } ?: throw ApiError(Codes.BANK_CARD, "请选择银行卡")
        val stored = u.payPassword ?: throw ApiError(Codes.PAY_PASSWORD, "请先设置支付密码")
        val given = c.opt("payPassword") ?: throw ApiError(Codes.PAY_PASSWORD, "请输入支付密码")
        if (given.lowercase() != stored && md5(given) != stored) throw ApiError(Codes.PAY_PASSWORD, "支付密码错误")
        val amount = c.dbl("amount")
        val type = c.int("type")
        s.settle(u)
        when (type) {
            2 -> {
                if (amount < 10) throw ApiError(Codes.MONEY, "提现金额最低10元起")
                if (amount > u.balance + 0.005) throw ApiError(Codes.MONEY, "可提现余额不足")
                u.balance -= amount
            }
            1 -> {
                if (u.deposit <= 0 || Math.abs(amount - u.deposit) > 0.005) throw ApiError(Codes.MONEY, "退还金额须等于押金")
                if (s.activeOrders(u).isNotEmpty()) throw ApiError(Codes.NOT_ALLOWED, "您还有未完成的订单")
                u.deposit = 0.0
                s.setWorkState(u, 2)
            }
            else -> throw ApiError(Codes.PARAM, "提现类型错误")
        }
        val w = Withdrawal(s.nextId(), u.id, type, amount, card, s.now(), "W" + s.now() + s.nextId())
        s.withdrawals += w
        s.ledger += Entry(s.nextId(), u.id, if (type == 1) "DEPOSIT_REFUND" else "WITHDRAWAL", amount, s.now(), null, w.serialNum).also { it.withdrawal = w }
        NOTHING
    }

    r.get(svc, "recharge/entranceState") { c ->
        val u = c.user
        if (c.state.recharges.any { it.userId == u.id && it.state == 0 }) throw ApiError(Codes.RECHARGE_PENDING, "系统检测有一笔充值处理中，是否继续充值？")
        NOTHING
    }

    r.get(svc, "recharge/entrance") { c ->
        val s = c.state
        val u = c.user
        val amount = c.dbl("amount")
        if (amount <= 0) throw ApiError(Codes.MONEY, "充值金额错误")
        if (c.str("channel") != "zfb") throw ApiError(Codes.PARAM, "不支持的支付方式")
        if (u.deposit >= 100) throw ApiError(Codes.NOT_ALLOWED, "押金已缴纳，无需充值")
        // continuing after the 1033 question closes the open recharge
        s.recharges.filter { it.userId == u.id && it.state == 0 }.forEach { it.state = 6; it.updateTime = s.now() }
        val id = "R" + s.now() + s.nextId()
        val recharge = Recharge(id, "CZ" + s.now(), u.id, amount, s.now())
        s.recharges += recharge
        linkedMapOf("third_order_id" to id, "codeUrl" to "${s.baseUrl}/pay/$id")
    }

    r.get(svc, "recharge/info") { c ->
        val r0 = c.state.recharges.firstOrNull { it.id == c.str("third_order_id") && it.userId == c.user.id }
            ?: throw ApiError(Codes.PARAM, "充值记录不存在")
        linkedMapOf(
            "createTime" to r0.createTime, "orderno" to r0.orderNo, "money" to r0.amount.toInt(), "id" to r0.id,
            "state" to r0.state, "type" to 1, "updateTime" to r0.updateTime, "userId" to r0.userId
        )
    }

    // ---- legacy wallet screens

    r.get(old, "wallet/order") { c ->
        val s = c.state
        val u = c.user
        s.settle(u)
        val now = s.now()
        val from = when (c.optInt("scope", 1)) { 1 -> dayStart(now); 2 -> dayStart(now) - 6 * 86_400_000L; 3 -> monthStart(now); else -> 0L }
        val entries = s.ledger.filter { it.userId == u.id && it.time >= from }.sortedByDescending { it.time }
        val (page, size) = c.page()
        linkedMapOf(
            "income" to money(entries.filter { it.kind == "INCOME" }.sumOf { it.amount }),
            "expenses" to money(entries.filter { it.kind != "INCOME" && it.withdrawal?.state != 0 }.sumOf { it.amount }),
            "items" to entries.drop((page - 1) * size).take(size).map {
                linkedMapOf(
                    "id" to (it.orderId?.toString() ?: it.withdrawal?.id?.toString() ?: it.id.toString()), "orderNo" to it.orderNo,
                    "amount" to money(it.amount), "orderTime" to it.time.toString(), "orderType" to entryType(s, it)
                )
            }
        )
    }

    r.get(old, "wallet/withdrawalhistory") { c ->
        val s = c.state
        val u = c.user
        val from = c.opt("from")?.toLongOrNull() ?: 0L
        val to = c.opt("to")?.toLongOrNull()?.let { dayStart(it) + 86_400_000L } ?: Long.MAX_VALUE
        val (page, size) = c.page()
        linkedMapOf("items" to s.withdrawals.filter { it.userId == u.id && it.type == 2 && it.time in from until to }
            .sortedByDescending { it.time }.drop((page - 1) * size).take(size).map {
                linkedMapOf(
                    "state" to it.state, "time" to it.time.toString(), "cardName" to it.card.cardName,
                    "cardLastNo" to it.card.cardNo.takeLast(4), "serialNum" to it.serialNum, "amount" to money(it.amount)
                )
            })
    }

    r.post(old, "wallet/checkcard") { c -> c.user; linkedMapOf("cardName" to bankOf(c.str("cardno"))) }

    r.post(old, "bank/support") { c -> c.user; BANKS.mapIndexed { i, name -> linkedMapOf("id" to (i + 1).toString(), "bankName" to name) } }

    r.post(old, "wallet/addcard") { c ->
        val s = c.state
        val u = c.user
        val cardNo = c.str("cardNo").replace(" ", "")
        val bank = bankOf(cardNo)
        if (c.str("cardName").trim() != bank) throw ApiError(Codes.BANK_CARD, "卡号与所属银行不符")
        if (c.str("idName").trim() != u.idName) throw ApiError(Codes.BANK_CARD, "持卡人须与实名信息一致")
        val image = c.str("cardImage").trim()
        if (image.substringAfterLast("/files/", "") !in s.files) throw ApiError(Codes.FILE, "请上传银行卡图片")
        if (u.cards.any { it.cardNo == cardNo }) throw ApiError(Codes.BANK_CARD, "该银行卡已绑定")
        val card = Card(s.nextId(), u.id, cardNo, bank, u.idName, image, s.now())
        u.cards += card
        cardJson(card)
    }
}

fun cardJson(card: Card) = linkedMapOf(
    "idName" to card.holder, "cardNo" to card.cardNo, "cardName" to card.cardName, "cardImage" to card.image, "id" to card.id.toString()
)
