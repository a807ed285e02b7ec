package lk.slt.selfcare

import lk.slt.selfcare.util.Environment

/**
 * Written by hand in place of the one the Android Gradle build generates. Both environments point
 * at the stand-in server in stubs/ on this machine.
 */
object BuildConfig {
    /**
     * ApiEndpoints starts on the staging URL no matter what this names.
     */
    val environment = Environment.STAGING
    /**
     * AppTest takes the port its test server listens on from this URL.
     */
    const val SERVER_URL_STAGING = "http://127.0.0.1:8089/"
    const val SERVER_URL_PRODUCTION = "http://127.0.0.1:8089/"
}
