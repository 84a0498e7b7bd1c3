/*
 * Describes a user account: identity, login token, working state, document review codes and linked
 * stores. It also holds the constants those fields are compared against, and the class is marked
 * deprecated.
 */
package com.ellenia.chaomeng.model

@Deprecated("Deprecated 1.5 will delete")
class UserInfo {

    object UserStatus {
        const val STATUS_BANNED = 0
        const val STATUS_ORDER = 1
        const val STATUS_REST = 2
        const val STATUS_START = 3

    }


    var userId: String? = null
    var phone: String? = null//电话号
    var idName: String? = null//配送名字
    var background: String? = null
    var userCode: String? = null//员工号
    var token: String? = null//登录验证标志
    /**
     * -1 matches none of the work-state constants 0 to 3, so a fresh instance matches no status.
     */
    var state: Int = -1//当前状态
    var source: Int? = 0
    var idCardStatus: String? = ""//身份证状态 0：未上传  1：审核中 2：审核失败 3审核成功
    var healthCardStatus: String? = ""//健康证状态
    var deposit: String? = ""//保证金
    var userStore:  ArrayList<UserStore>? = null//骑士门店信息

    class UserStore {
        var storeName: String? = null//门店名称
        var storeId: String? = null//门店id
    }

    companion object {

        /**未上传（去注册）*/
        const val STATUS_NOT_UPLOADED = "0"
        /**待审核（正在审核）*/
        const val STATUS_WAIT_REVIEW = "1"
        /**审核失败*/
        const val STATUS_REVIEW_FAILED = "2"
        /**审核成功*/
        const val STATUS_REVIEW_SUCCESS = "3"
        /**
         * These share their values with UserStatus: RESTING equals STATUS_REST (2) and WORKING
         * equals STATUS_START (3), so constants from either set compare equal against state.
         */
        const val STATUS_BANNED = 0
        const val STATUS_ORDER = 1
        const val STATUS_RESTING = 2
        const val STATUS_WORKING = 3

        const val KEY_TOKEN = "token"
        const val KEY_PHONE = "login_phone"
        const val KEY_USERID = "userid"
        const val KEY_USERCODE = "usercode"
    }


}
