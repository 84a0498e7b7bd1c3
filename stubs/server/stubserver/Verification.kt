// Part of the replacement of the app's backend (a server that can't be had here): uploads and
// document verification. Images arrive as multipart part `files` (unsigned) and are kept and served
// back under /files/<name> (URLs without commas, '=' or '}', which the legacy screen's parsing
// needs; `fileUrl` comes first for the same reason). ID card and health certificate submissions
// must point at uploaded images; they go "under review" (1) until the platform
// (`ServerState.review`) or the rider's store manager passes (3) or rejects (2) them.
package stubserver

private val IMAGE_EXT = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")

private fun requireUploaded(s: ServerState, url: String, what: String) {
    if (url.isBlank() || url.substringAfterLast("/files/", "") !in s.files) throw ApiError(Codes.FILE, "${what}图片不存在，请重新上传")
}

/** The store manager's approval of [u]'s documents, opened or refreshed on each submission. */
private fun openReview(s: ServerState, u: User) {
    for (storeId in u.storeIds) {
        val open = s.approvals.values.firstOrNull { it.type == 2 && it.riderId == u.id && it.storeId == storeId && it.state == "0" }
        if (open == null) Approval(s.nextId(), 2, u.id, storeId, s.now()).let { s.approvals[it.id] = it }
    }
}

fun examineJson(u: User) = linkedMapOf(
    "birthday" to u.birthday, "gender" to u.gender, "healthCardNo" to u.healthCardNo, "issueTime" to u.issueTime,
    "healthCardUrl1" to u.healthCardUrls[0], "healthCardUrl2" to u.healthCardUrls[1], "healthCardStatus" to u.healthCardStatus.toString(),
    "reviewer" to u.reviewer, "userId" to u.id, "idName" to u.idName, "cityName" to u.healthCity, "validStartDay" to u.validStartDay,
    "idCardUrl1" to u.idCardUrls[0], "idCardUrl2" to u.idCardUrls[1], "idCardUrl3" to u.idCardUrls[2],
    "idCardStatus" to u.idCardStatus.toString(), "validEndDay" to u.validEndDay
)

fun verificationRoutes(r: Routes) {
    val svc = Stack.SERVICE

    val upload: Handler = { c ->
        val s = c.state
        c.user
        val files = c.parts.filter { it.name == "files" && it.fileName != null }
        if (files.isEmpty()) throw ApiError(Codes.FILE, "请选择图片")
        files.map { p ->
            val ext = p.fileName!!.substringAfterLast('.', "").lowercase()
            val isImage = (p.contentType ?: "").startsWith("image/") || ext in IMAGE_EXT
            if (!isImage) throw ApiError(Codes.FILE, "仅支持上传图片")
            if (p.bytes.size > 10 * 1024 * 1024) throw ApiError(Codes.FILE, "图片不能超过10M")
            val name = "f${s.nextId()}." + (ext.takeIf { it in IMAGE_EXT } ?: "jpg")
            val type = if ((p.contentType ?: "").startsWith("image/") && p.contentType != "image/*") p.contentType!! else "image/" + (if (ext == "jpg") "jpeg" else ext.ifEmpty { "jpeg" })
            s.files[name] = StoredFile(name, type, p.bytes)
            linkedMapOf("fileUrl" to s.fileUrl(name), "contentType" to type, "fileName" to name, "fileSize" to p.bytes.size.toString())
        }
    }
    r.post(svc, "file/image", upload)
    r.post(Stack.LEGACY, "file/image", upload)

    r.post(svc, "examine/getExamineInfo") { c ->
        val u = c.opt("userId")?.toIntOrNull()?.let { c.state.users[it] } ?: c.user
        if (u !== c.user && !(c.user.identity == "1" && u.storeIds.any { it in c.user.storeIds })) throw ApiError(Codes.NOT_ALLOWED, "无权查看")
        examineJson(u)
    }

    r.post(svc, "v160/examine/addIdCard") { c ->
        val s = c.state
        val u = c.user
        if (u.idCardStatus == 3) throw ApiError(Codes.NOT_ALLOWED, "身份证已审核通过")
        val name = c.str("idName").trim()
        val gender = c.str("gender")
        if (name.isEmpty()) throw ApiError(Codes.PARAM, "姓名不能为空")
        if (gender != "M" && gender != "F") throw ApiError(Codes.PARAM, "性别错误")
        val start = c.long("validStartDay")
        val end = c.long("validEndDay")
        c.long("birthday")
        if (end < start) throw ApiError(Codes.PARAM, "有效期结束日期不能早于开始日期")
        if (end < dayStart(s.now())) throw ApiError(Codes.PARAM, "身份证已过期")
        val urls = listOf("idCardUrl1", "idCardUrl2", "idCardUrl3").map { c.str(it).trim() }
        urls.forEachIndexed { i, url -> requireUploaded(s, url, listOf("身份证正面", "身份证反面", "手持身份证")[i]) }
        u.submittedFrom = c.dbl("lat") to c.dbl("lng")
        u.idName = name
        u.gender = gender
        u.birthday = c.str("birthday").trim()
        u.validStartDay = start.toString()
        u.validEndDay = end.toString()
        urls.forEachIndexed { i, url -> u.idCardUrls[i] = url }
        u.idCardStatus = 1
        u.rejectReason = ""
        openReview(s, u)
        NOTHING
    }

    r.post(svc, "v160/examine/addHealthCard") { c ->
        val s = c.state
        val u = c.user
        if (u.healthCardStatus == 3) throw ApiError(Codes.NOT_ALLOWED, "健康证已审核通过")
        val number = c.str("healthCardNo").trim()
        if (!Regex("^\\d{4,30}$").matches(number)) throw ApiError(Codes.PARAM, "健康证号格式不正确")
        val city = c.str("cityName").trim()
        if (city.isEmpty()) throw ApiError(Codes.PARAM, "请选择发证城市")
        val issued = c.long("issueTime")
        if (issued > s.now()) throw ApiError(Codes.PARAM, "发证日期不能晚于今天")
        val urls = listOf("healthCardUrl1", "healthCardUrl2").map { c.str(it).trim() }
        urls.forEachIndexed { i, url -> requireUploaded(s, url, listOf("健康证正面", "手持健康证")[i]) }
        u.submittedFrom = c.dbl("lat") to c.dbl("lng")
        if (c.str("idName").trim().isNotEmpty()) u.idName = c.str("idName").trim()
        u.healthCardNo = number
        u.healthCity = city
        u.issueTime = issued.toString()
        urls.forEachIndexed { i, url -> u.healthCardUrls[i] = url }
        u.healthCardStatus = 1
        u.rejectReason = ""
        openReview(s, u)
        NOTHING
    }
}
