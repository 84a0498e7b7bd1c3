// Part of the replacement of the app's backend (a server that can't be had here): the data the
// server starts with (unless started with `--empty` / `StubServer(seed = false)`), made up here,
// all near one position in Shenzhen (22.54, 113.95).
//
// Accounts (login password "abc123" for every one; the app sends its md5):
//   13800000001 张三  common rider (source 0), activated: ID and health approved, deposit 100,
//                     balance 256.50, an ICBC card, pay password "123456"; two delivered orders
//                     (one with a bad evaluation that can be appealed) and one cancelled order
//   13800000002 李四  common rider, new: nothing uploaded, no deposit (sees the blocking dialog)
//   13800000003 钱一  common rider, ID and health under review (state.review(id, ...) decides)
//   13800000011 王五  store rider (source 1) and store manager (identity "1") of 1001 and 1002
//   13800000012 赵六  store rider of 1001, documents under review (a rider approval for 王五)
//   13800000013 陈十  store rider of 1001, working, holding orders in states 0, 1 and 2; has an
//                     appeal against a bad evaluation waiting for 王五
//   13800000021 孙七  self-delivery rider (source 3) of store 1003, holding one order at the shop
//   13800000022 周八  self-delivery rider of store 1003
//   13800000099 冻结  common rider, frozen (login answers 1010)
// Not registered: 13800000031 吴九, imported by store 1001 (checkSource answers source "1").
// Stores: 1001 蜜蜂生鲜(科技园店), 1002 示例便利店(深大店), 1003 示例私房菜(后海店, self-delivery).
// Pick-up codes are random 4 digits: read them from state.order(id).pickupCode.
package stubserver

import java.util.Base64

/** A 1x1 PNG for the seeded document and card photos. */
private val PIXEL = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")

fun seed(s: ServerState) {
    val now = s.now()
    val hour = 3_600_000L
    val day = 24 * hour
    fun photo(name: String): String {
        s.files[name] = StoredFile(name, "image/png", PIXEL)
        return s.fileUrl(name)
    }
    fun documents(u: User, status: Int) {
        u.gender = "M"; u.birthday = "631123200000"; u.validStartDay = (now - 400 * day).toString(); u.validEndDay = (now + 3000 * day).toString()
        for (i in 0..2) u.idCardUrls[i] = photo("seed-${u.id}-id$i.png")
        u.healthCardNo = "44030012345" + u.id; u.healthCity = "广东省深圳市南山区"; u.issueTime = (now - 100 * day).toString()
        for (i in 0..1) u.healthCardUrls[i] = photo("seed-${u.id}-health$i.png")
        u.idCardStatus = status; u.healthCardStatus = status
    }

    s.addStore("1001", "蜜蜂生鲜(科技园店)", 22.5405, 113.9530, "深圳市南山区科技园科苑路15号", "075526000001")
    s.addStore("1002", "示例便利店(深大店)", 22.5333, 113.9366, "深圳市南山区南海大道3688号", "075526000002")
    s.addStore("1003", "示例私房菜(后海店)", 22.5170, 113.9420, "深圳市南山区后海大道2388号", "075526000003", selfDelivery = true)

    val zhang = s.addUser("13800000001", "张三", idCardWithCheck("44030519900101123"), "abc123", 0)
    documents(zhang, 3)
    zhang.deposit = 100.0
    zhang.balance = 256.50
    zhang.payPassword = md5("123456")
    zhang.cards += Card(s.nextId(), zhang.id, withLuhn("622202100012345678"), "工商银行", "张三", photo("seed-card.png"), now - 30 * day)
    zhang.workPeriods += longArrayOf(now - 2 * day - 5 * hour, now - 2 * day - hour)
    zhang.workPeriods += longArrayOf(now - day - 6 * hour, now - day - 2 * hour)

    s.addUser("13800000002", "李四", idCardWithCheck("44030519920202234"), "abc123", 0)
    val qian = s.addUser("13800000003", "钱一", idCardWithCheck("44030519930303345"), "abc123", 0)
    documents(qian, 1)

    val wang = s.addUser("13800000011", "王五", idCardWithCheck("44030519880404456"), "abc123", 1, "1001", "1002")
    wang.identity = "1"
    documents(wang, 3)
    val zhao = s.addUser("13800000012", "赵六", idCardWithCheck("44030519950505567"), "abc123", 1, "1001")
    documents(zhao, 1)
    Approval(s.nextId(), 2, zhao.id, "1001", now - 3 * hour).let { s.approvals[it.id] = it }
    val chen = s.addUser("13800000013", "陈十", idCardWithCheck("44030519910606678"), "abc123", 1, "1001")
    documents(chen, 3)
    s.setWorkState(chen, 3)
    chen.workSince = now - 2 * hour
    chen.lat = 22.5410; chen.lng = 113.9520

    val sun = s.addUser("13800000021", "孙七", idCardWithCheck("44030519870707789"), "abc123", 3, "1003")
    s.addUser("13800000022", "周八", idCardWithCheck("44030519960808890"), "abc123", 3, "1003")
    s.addUser("13800000099", "冻结", idCardWithCheck("44030519970909901"), "abc123", 0).frozen = true
    s.imports += Import("13800000031", "吴九", "1001")

    fun goods(vararg items: Pair<String, Double>) = items.map { Goods(s.nextId(), it.first, "标准", 1, it.second) }

    // waiting to be grabbed
    s.addOrder("1001", "刘女士", "13900000001", "深圳市南山区高新南一道6号", 22.5385, 113.9555, 7.0, goods("有机蔬菜套餐" to 45.0, "鲜牛奶" to 12.0), notify = false)
    s.addOrder("1001", "黄先生", "13900000002", "深圳市南山区科技南十二路18号", 22.5290, 113.9530, 8.5, goods("水果拼盘" to 58.0), notify = false)
    s.addOrder("1002", "何女士", "13900000003", "深圳市南山区南油大道1088号", 22.5280, 113.9250, 6.0, goods("矿泉水(箱)" to 30.0, "方便面" to 15.0), notify = false)
    s.addOrder("1002", "林先生", "13900000004", "深圳市南山区桃园路2号", 22.5460, 113.9230, 9.0, goods("日用品礼包" to 66.0), minutes = 60, notify = false)

    // 陈十's orders: grabbed, at the shop, picked up
    for ((i, state) in listOf(0, 1, 2).withIndex()) {
        val o = s.addOrder("1001", listOf("郑女士", "冯先生", "曹女士")[i], "1390000001$i", listOf("深圳市南山区海天一色雅居", "深圳市南山区蔚蓝海岸", "深圳市南山区科技园北区")[i],
            22.5350 + i * 0.004, 113.9480 + i * 0.003, 7.5, goods("生鲜套餐${i + 1}" to 40.0 + i * 10), notify = false)
        o.state = state; o.riderId = chen.id; o.riders += chen.id
        o.qiangdanTime = now - 20 * 60_000L
        if (state >= 1) o.daodianTime = now - 12 * 60_000L
        if (state >= 2) o.jiehuoTime = now - 5 * 60_000L
    }
    // 陈十's delivered order with a bad evaluation, appealed: waits for 王五
    val chenDone = s.addOrder("1001", "杨先生", "13900000020", "深圳市南山区科技园南区", 22.5360, 113.9500, 7.0, goods("水果" to 35.0), notify = false)
    chenDone.state = 3; chenDone.riderId = chen.id; chenDone.riders += chen.id
    chenDone.qiangdanTime = now - day - 40 * 60_000L; chenDone.daodaTime = now - day
    chenDone.placeOrderTime = now - day - 45 * 60_000L; chenDone.arriveTime = chenDone.placeOrderTime + 45 * 60_000L
    val chenBad = s.evaluate(chenDone.id, false, listOf("配送慢"), "送得太晚")
    chenBad.appealed = true
    Approval(s.nextId(), 1, chen.id, "1001", now - 20 * hour).let { it.orderId = chenDone.id; it.reportId = chenBad.id; it.mark = "#商家出餐慢#出餐晚了二十分钟"; s.approvals[it.id] = it }

    // 张三's history: two delivered (one good, one bad evaluation), one cancelled
    for ((i, good) in listOf(true, false).withIndex()) {
        val o = s.addOrder("1002", listOf("罗女士", "谢先生")[i], "1390000003$i", listOf("深圳市南山区学府路", "深圳市南山区南新路")[i],
            22.5300 + i * 0.003, 113.9300 + i * 0.002, 6.5 + i, goods("零食礼包" to 28.0 + i), notify = false)
        o.state = 3; o.riderId = zhang.id; o.riders += zhang.id
        o.qiangdanTime = now - (i + 1) * day - hour; o.daodianTime = o.qiangdanTime!! + 10 * 60_000L
        o.jiehuoTime = o.qiangdanTime!! + 15 * 60_000L; o.daodaTime = o.qiangdanTime!! + 35 * 60_000L
        o.placeOrderTime = o.qiangdanTime!! - 5 * 60_000L; o.arriveTime = o.placeOrderTime + 45 * 60_000L
        s.ledger += Entry(s.nextId(), zhang.id, "INCOME", o.fee, o.daodaTime!!, o.id, o.orderNo).also { it.availableAt = Long.MIN_VALUE }
        if (good) s.evaluate(o.id, true, listOf("快速准时", "热情礼貌"), "小哥很准时")
        else s.evaluate(o.id, false, listOf("态度差"), "")
    }
    val cancelled = s.addOrder("1001", "吕先生", "13900000040", "深圳市南山区大冲", 22.5420, 113.9480, 7.0, goods("牛排" to 88.0), notify = false)
    cancelled.state = 7; cancelled.isCancel = 1; cancelled.riderId = zhang.id; cancelled.riders += zhang.id
    cancelled.qiangdanTime = now - 3 * hour; cancelled.cancelTime = now - 2 * hour; cancelled.cancelNote = "顾客取消订单"
    cancelled.placeOrderTime = now - 3 * hour - 5 * 60_000L; cancelled.arriveTime = cancelled.placeOrderTime + 45 * 60_000L
    Withdrawal(s.nextId(), zhang.id, 2, 100.0, zhang.cards[0], now - 3 * day, "W" + (now - 3 * day)).let { w ->
        w.state = 1
        s.withdrawals += w
        s.ledger += Entry(s.nextId(), zhang.id, "WITHDRAWAL", w.amount, w.time, null, w.serialNum).also { it.withdrawal = w }
    }

    // self-delivery orders of store 1003
    s.addOrder("1003", "高女士", "13900000050", "深圳市南山区后海滨路", 22.5130, 113.9450, 5.0, goods("招牌红烧肉" to 48.0), notify = false)
    s.addOrder("1003", "梁先生", "13900000051", "深圳市南山区中心路", 22.5200, 113.9380, 5.0, goods("清蒸鱼" to 68.0), notify = false)
    s.addOrder("1003", "宋女士", "13900000052", "深圳市南山区登良路", 22.5110, 113.9350, 5.0, goods("小炒肉" to 38.0), notify = false).let {
        it.state = 1; it.riderId = sun.id; it.riders += sun.id; it.qiangdanTime = now - 15 * 60_000L; it.daodianTime = now - 5 * 60_000L
    }

    s.addNotice(0, "平台服务协议更新", "《骑手服务协议》已更新，请在关于我们中查看。").createTime = now - 2 * day
    s.addNotice(1, "恶劣天气配送安全提醒", "近期有强降雨，请注意骑行安全，必要时可申请延时送达。").createTime = now - day
    s.addNotice(2, "新骑手冲单奖励", "本周完成30单可获得50元奖励。")
    s.publishVersion("1.4.0", "当前版本")
}
