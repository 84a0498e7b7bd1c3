package me.foji.anko

// A mainland China mobile number: 11 digits, starting with 1 and then 3 to 9.
private val PHONE_NUMBER = Regex("^1[3-9]\\d{9}$")

/** Whether the text is a mainland China mobile number, e.g. "13800138000". */
fun String.isPhoneNumber(): Boolean = PHONE_NUMBER.matches(trim())
