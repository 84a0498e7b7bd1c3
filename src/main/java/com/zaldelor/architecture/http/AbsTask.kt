package com.zaldelor.architecture.http

import retrofit2.Call

/**
 * 表示一个任务，可代表一个请求或一个上传下载任务
 */
abstract class AbsTask<R>(open val call: Call<R>)
