/*
 * Deprecated holder of a base URL set by init. Both create overloads build a Retrofit through
 * RetrofitMachine, wrapping the URL in ServerSwitcherImpl.
 */
package com.zaldelor.common.http

import com.zaldelor.common.R

import retrofit2.Retrofit

@Deprecated( "Deprecated 1.5 will delete" )
class RetrofitFacatory {

    companion object {

        private var baseUrl = ""

        fun init(url: String) {
            baseUrl = url
        }

        fun create(url: String): Retrofit {
            return RetrofitMachine.get(ServerSwitcherImpl(url)).retrofit
        }

        fun create(): Retrofit {
            // Before init is called, this passes an empty base URL.
            return create(baseUrl)
        }

        fun getCertificate(): Int {
            return R.raw.juhuixia
        }
    }
}
