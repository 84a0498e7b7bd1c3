/*
 * Serializable account record that UserManager stores, with string identity codes and integer VIP
 * level codes in the companion. String fields default to empty or "0.00", and level defaults to -1
 * until it is set.
 */
package com.zaldelor.common.model

import java.io.Serializable

class User : Serializable {
    companion object {
        val IDENTITY_NORMAL_USER = "0"
        val IDENTITY_VIP = "1"

        val LEVEL_NORMAL_USER = 0
        val LEVEL_WUZHE = 101
        val LEVEL_DAXIA = 102
        val LEVEL_BANGZHU = 103
        val LEVEL_MENGZHU = 104
        val LEVEL_DONGSHI = 105
    }

    var nickname: String? = ""
    var headimgurl: String? = ""
    var brokerage: String? = "0.00"
    var bonus: String? = "0.00"

    /**
     * identity: 0: 普通用户; 1: VIP
     *      VIP: 级别分为 5 级，【武者】（101）、【大侠】（102）、【帮主】（103）、【盟主】（104）、【董事】（105）
     */
    var identity: String? = ""
    var level: Int = -1
    var uid: String? = ""
    var parentName: String? = ""
}
