/*
 * Declares the Retrofit endpoint that posts form-encoded fields to oauth2/token and parses the
 * reply as an AuthToken.
 */
package lk.slt.selfcare.net.api

import lk.slt.selfcare.model.authentication.AuthToken
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiSltAuthentication {


    @FormUrlEncoded
    @POST("oauth2/token")
    fun requestAuthToken(@FieldMap data: HashMap<String, String>): Call<AuthToken>

}
