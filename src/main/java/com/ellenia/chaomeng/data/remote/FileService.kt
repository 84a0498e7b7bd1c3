/*
 * Uploads image files through one POST whose body the caller assembles as a RequestBody, and
 * returns information on the stored files as a list.
 */
package com.ellenia.chaomeng.data.remote

import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.file.FileInfo
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface FileService {

    /** 上传图片文件 */
    @POST("file/image")
    fun uploadFile(@Body body: RequestBody): Observable<BaseResponse<List<FileInfo>>>

}
