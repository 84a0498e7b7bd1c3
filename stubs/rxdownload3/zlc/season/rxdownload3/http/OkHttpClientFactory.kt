// Stand-in for RxDownload3's zlc.season.rxdownload3.http.OkHttpClientFactory (not served): makes the
// OkHttp client the downloads use.
package zlc.season.rxdownload3.http

import okhttp3.OkHttpClient

interface OkHttpClientFactory {
    fun build(): OkHttpClient
}
