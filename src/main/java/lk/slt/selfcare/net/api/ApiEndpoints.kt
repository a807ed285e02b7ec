/*
 * Builds server URLs from one mutable base address, which starts as the staging URL until
 * setEnvironment replaces it. Each getter appends its path when called, so a later environment
 * change affects every URL built after it.
 */
package lk.slt.selfcare.net.api

import lk.slt.selfcare.BuildConfig
import lk.slt.selfcare.util.Environment

object ApiEndpoints {

    private var serverUrl = BuildConfig.SERVER_URL_STAGING

    val urlTermsAndConditions: String
        get() = serverUrl + "terms"

    fun setEnvironment(environment: Environment) {
        serverUrl = when (environment) {
            Environment.STAGING -> BuildConfig.SERVER_URL_STAGING
            Environment.PRODUCTION -> BuildConfig.SERVER_URL_PRODUCTION
        }
    }

    fun getBaseUrlAuthentication(): String = serverUrl + "auth/"

    fun getBaseUrlService(): String = serverUrl + "api/"

    fun getBaseUrlPayment(): String = serverUrl + "payment"
}
