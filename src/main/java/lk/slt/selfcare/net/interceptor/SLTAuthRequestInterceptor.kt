/*
 * Adds three headers to every outgoing OkHttp request: a bearer token when one is available, a
 * no-cache directive and the client id. It then passes the rebuilt request down the chain.
 */
package lk.slt.selfcare.net.interceptor

import lk.slt.selfcare.util.config.AuthenticationHelper
import okhttp3.Interceptor
import okhttp3.Response

class SLTAuthRequestInterceptor : Interceptor {


    companion object {
        private val HEADER_KEY_CONTENT_TYPE = "Content-Type"
        private var HEADER_KEY_AUTHORIZATION = "Authorization"
        private var HEADER_KEY_CACHE = "Cache-Control"
        private var HEADER_KEY_CLIENT_ID = "X-IBM-Client-Id"

        private var HEADER_VALUE_CACHE = "no-cache"
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        val builder = chain.request().newBuilder()
        builder.headers(chain.request().headers())

        // This blocks the interceptor thread until the helper returns. A null token sends the
        // request without any Authorization header.
        val authToken = AuthenticationHelper.blockingGetAuthToken()

        if (null != authToken) {
            builder.header(HEADER_KEY_AUTHORIZATION, "Bearer $authToken")
        }
        // header() replaces any value already set under the same name, so the caller's own
        // Cache-Control is overwritten.
        builder.header(HEADER_KEY_CACHE, HEADER_VALUE_CACHE)
        builder.header(HEADER_KEY_CLIENT_ID, AuthenticationHelper.getClientId())

        return chain.proceed(builder.build())
    }
}
