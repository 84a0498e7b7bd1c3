package com.zaldelor.architecture.http

/**
 * 数据为空 Exception
 */
class DataEmptyException(): Exception()
