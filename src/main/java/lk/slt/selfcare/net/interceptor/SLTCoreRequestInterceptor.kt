/*
 * Works like SLTAuthRequestInterceptor without the token step. Each request gets no-cache and the
 * client id before proceeding, so no helper call blocks here.
 */
package lk.slt.selfcare.net.interceptor

import lk.slt.selfcare.util.config.AuthenticationHelper
import okhttp3.Interceptor
import okhttp3.Response

class SLTCoreRequestInterceptor : Interceptor {


    companion object {
        private var HEADER_KEY_CACHE = "Cache-Control"
        private var HEADER_KEY_CLIENT_ID = "X-IBM-Client-Id"

        private var HEADER_VALUE_CACHE = "no-cache"
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        val builder = chain.request().newBuilder();
        builder.headers(chain.request().headers())

        // Using header() rather than addHeader() keeps a single value for each name even if the
        // caller set one.
        builder.header(HEADER_KEY_CACHE, HEADER_VALUE_CACHE)
        builder.header(HEADER_KEY_CLIENT_ID, AuthenticationHelper.getClientId())

        return chain.proceed(builder.build())
    }
}
