package com.ellenia.chaomeng.lanuch.provider

fun md5(str: String): String {
	try {
		val digest = java.security.MessageDigest.getInstance("MD5")
		// Kotlin's toByteArray encodes the string as UTF-8.
		digest.update(str.toByteArray())
		val messageDigest = digest.digest()
		// Create Hex String
		val hexString = StringBuilder()
		val md5Str = java.math.BigInteger(1, messageDigest).toString(16)
		// BigInteger drops leading zeros, so pad to 32 hex digits; a 31-digit result gets one "0".
		for (i in 0 until 32 - md5Str.length) {
			hexString.append("0")
		}
		hexString.append(md5Str)
		return hexString.toString()
	} catch (e: Exception) {
		throw java.lang.Exception("MD5加密出现错误，" + e.toString())
	}

}
