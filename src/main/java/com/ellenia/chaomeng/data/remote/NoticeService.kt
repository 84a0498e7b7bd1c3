/*
 * Declares the in-app notice endpoints: paging the message list by state, reading one notice,
 * reading and changing push settings, and marking all notices read. queryMessageList pages with
 * pageNo and defaults to a page size of 10.
 */
package com.ellenia.chaomeng.data.remote

import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.notice.RespNotice
import com.ellenia.chaomeng.data.entity.notice.RespNoticeDetail
import com.ellenia.chaomeng.data.entity.notice.RespNoticeState
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * changeNoticeState and queryNoticeSetting are form-encoded POSTs, so their arguments travel in
 * the request body, while the GET methods carry theirs in the URL.
 */
interface NoticeService {

    /**
     * Kept as an Int so it can be passed directly as the state argument of queryMessageList to
     * request every notice.
     */
    companion object {

        /** 查询所有公告 */
        const val NOTICE_MESSAGE_STATE_ALL = 99

    }

    /** 修改推送状态 */
    @FormUrlEncoded
    @POST("notice/changeNoticeState")
    fun changeNoticeState(@Field("state") state: Int, @Field("dispatch") dispatch: Int)
    : Observable<BaseResponse<Any>>

    /**
     * 查询站内消息列表
     * @param state 公告类型：-1：公告 0 未读，1:已读 99:所有公告
     */
    @GET("notice/noticeList")
    fun queryMessageList(@Query("state") state: Int, @Query("pageNo") index: Int,
                         @Query("pageSize") pageSize: Int = 10): Observable<BaseResponse<RespNotice>>

    /** 站内消息详情 */
    @GET("notice/noticeInfo")
    fun queryNoticeDetail(@Query("id") id: String, @Query("userId") userId: String)
    : Observable<BaseResponse<RespNoticeDetail>>

    /** 查询站内消息设置 */
    @FormUrlEncoded
    @POST("notice/findNoticeState")
    fun queryNoticeSetting(@Field("userId") userId: String): Observable<BaseResponse<RespNoticeState>>

    /** 一键已读所有公告 */
    @GET("notice/oneRead")
    fun readMessage(): Observable<BaseResponse<Any>>

}
