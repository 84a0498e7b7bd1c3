// Stand-in for RxDownload3's zlc.season.rxdownload3.http.OkHttpClientFactoryImpl (not served): a
// plain OkHttp client with download-friendly timeouts.
package zlc.season.rxdownload3.http

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class OkHttpClientFactoryImpl : OkHttpClientFactory {
    override fun build(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()
}
