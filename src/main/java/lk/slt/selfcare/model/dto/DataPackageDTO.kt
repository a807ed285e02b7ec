package lk.slt.selfcare.model.dto

/**
 * Data holder class to hold Data Package details for RecyclerView items.
 * vodId - the unique ID that can be used to get Package Details using the API
 * type - type of this Data Package, one of Constant.PACKAGE_TYPE_STANDARD, _SPECIAL and _BEYOND
 */
open class DataPackageDTO(var title: String, var vodId: Int, var type: Int, var selectedVolume: String)
