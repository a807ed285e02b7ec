/*
 * Holds the subscriber, vodid and device details for an add-to-bill request, which Gson
 * serializes.
 */
package lk.slt.selfcare.model.request

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, so none is ever null.
 */
data class AddToBillRequest(
    @SerializedName("subscriberid")
    val subscriberid: String = "",

    @SerializedName("vodid")
    val vodid: String = "",

    @SerializedName("uuid")
    val uuid: String = "",

    @SerializedName("devicename")
    val devicename: String = "",

    @SerializedName("devicemodel")
    val devicemodel: String = ""
)
