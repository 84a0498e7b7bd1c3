/*
 * Declares the single version-check endpoint and the two stateId values used with it; checkVersion
 * sends VERSION_RELEASE unless a caller passes VERSION_DEBUG.
 */
package com.ellenia.chaomeng.data.remote

import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.edition.RespCheckVersion
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface EditionService {

    /** 检查版本更新 */
    @GET("edition/getLatestEditionInfo")
    fun checkVersion(@Query("stateId") stateId: String = VERSION_RELEASE)
    : Observable<BaseResponse<RespCheckVersion>>

    /**
     * Kept as strings because they go straight into the stateId query parameter.
     */
    companion object {

        /** 查询版本更新的测试版本 */
        const val VERSION_DEBUG = "3"

        /** 查询版本更新的发布版本 */
        const val VERSION_RELEASE = "1"

    }

}
