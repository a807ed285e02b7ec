/*
 * Builds and caches a Retrofit instance for each API controller subclass, using the base URL and
 * OkHttp client builder that the subclass supplies and a default Gson converter.
 */
package lk.slt.selfcare.net.controller

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class ApiControllerBase {
    companion object {
        const val TIME_OUT_IN_SECONDS = 20L
    }

    private var mRetrofitInitiator: Retrofit? = null
    private var mGson: Gson? = null

    // Helpers
    fun getRetrofit(): Retrofit {
        if (mRetrofitInitiator == null) {
            val retrofitInitiatorBuilder = Retrofit.Builder()
            retrofitInitiatorBuilder.baseUrl(getBaseUrl())
            retrofitInitiatorBuilder.addConverterFactory(GsonConverterFactory.create(mGson!!))
            mRetrofitInitiator = retrofitInitiatorBuilder
                    .client(getAuthOkHttpClient().build()).build()
        }
        return mRetrofitInitiator!!
    }

    // Inheriting methods
    protected abstract fun getBaseUrl(): String
    protected abstract fun getAuthOkHttpClient(): OkHttpClient.Builder

    // Init
    init {
        // Runs before any subclass init, so mGson is set when a subclass's init calls getRetrofit;
        // otherwise the non-null assertion there would throw.
        mGson = GsonBuilder().create()
    }
}
