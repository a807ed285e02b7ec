/*
 * Bundles a subscriber id and a reporting package id with device details for Gson to serialize.
 */
package lk.slt.selfcare.model.request

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, so omitted arguments still serialize as empty values.
 */
data class SubscribeProtocolRequest(
    @SerializedName("subscriberid")      val subscriberid: String = "",
    @SerializedName("reportingpackageid") val reportingpackageid: String = "",
    @SerializedName("uuid")              val uuid: String = "",
    @SerializedName("devicemodel")       val devicemodel: String = "",
    @SerializedName("devicename")        val devicename: String = ""
)
