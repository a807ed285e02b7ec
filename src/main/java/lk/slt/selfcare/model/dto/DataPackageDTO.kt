package lk.slt.selfcare.model.dto

/**
 * Data holder class to hold Data Package details for RecyclerView items.
 * vodId - the unique ID that can be used to get Package Details using the API
 * type - type of this Data Package, PRIMARY package type is 1 and SECONDARY is 2
 */
open class DataPackageDTO(var title: String, var vodId: Int, var type: Int, var selectedVolume: String)
