/*
 * Holds shared preference-style string keys and integer type codes as compile-time constants,
 * which Kotlin inlines into each caller.
 */
package com.ellenia.chaomeng.common

@Deprecated(
    message = "will remove in 1.5.0"
)
object Constant {
    const val KEY_VIBRATION = "key_vibration"
    const val KEY_ISBEEP = "key_beep"
    const val KEY_ISNOTICE = "key_notice"
    const val KEY_IDCARDSTATUS = "key_idcard_status"
    const val KEY_HEALTHCARDSTATUS = "key_healthcard_status"
    const val KEY_BANKID = "key_bankid"
    const val KEY_DEPOSIT = "key_deposit"
    const val KEY_BANKNAME = "key_bankname"
    const val KEY_BANK_NO = "key_bank_no"

    /**
     * Codes repeat across groups: TYPE_DEPOSIT equals TYPE_NOMAL, and TYPE_CODE equals
     * TYPE_WITHDRAW.
     */
    const val TYPE_NOMAL = 1
    const val TYPE_WITHDRAW = 2
    const val TYPE_SETPAYPWD = 3
    const val TYPE_OTHER = 4
    const val TYPE_DEPOSIT = 1
    const val TYPE_CODE = 2
    const val KEY_USERTYPE = "key_user_type"
}
