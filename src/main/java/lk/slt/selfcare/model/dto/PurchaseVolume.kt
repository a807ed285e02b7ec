package lk.slt.selfcare.model.dto

/**
 * Data holder class to keep details related to Data Package/Volume Purchases
 * To be used with RecyclerView Item, this data class is designed to create a flexible
 * groupings with different types of scenarios
 * 1. Date and After that time values, then Total purchased amount during the day
 * 2. Date and After that items for individual Data Package purchase entries
 */
open class PurchaseVolume(
    var volume: String,
    var method: String,
    var date: String,
    var time: String,
    var amount: String,
    var borrower: String,
    var volumeUnit: String
) {

    /**
     * Joins volume and unit with no space, so "5" and "GB" give "5GB".
     */
    val dataVolume:String
        get() = volume + volumeUnit

    /**
     * Builds a display label from borrower, so "Sam" gives "Added by Sam"; an empty borrower
     * leaves just "Added by ".
     */
    val addedBy:String
        get() = "Added by $borrower"
}
