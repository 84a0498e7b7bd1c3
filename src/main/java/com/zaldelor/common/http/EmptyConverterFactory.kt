package com.zaldelor.common.http

import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Added before the JSON converter: an empty response body converts to null instead of failing
 * the JSON parse. Any other body goes to the next converter that accepts the type.
 */
class EmptyConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>,
                                       retrofit: Retrofit): Converter<ResponseBody, *>? {
        val delegate = retrofit.nextResponseBodyConverter<Any>(this, type, annotations)
        return Converter<ResponseBody, Any?> { body ->
            // exhausted() waits for the first byte without consuming it, so chunked bodies of
            // unknown length are recognised too.
            if (body.source().exhausted()) {
                body.close()
                null
            } else {
                delegate.convert(body)
            }
        }
    }
}
