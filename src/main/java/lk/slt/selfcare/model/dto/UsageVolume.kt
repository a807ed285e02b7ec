package lk.slt.selfcare.model.dto

/**
 * Data holder class which carries details related to Selected data volume
 * ex: Bridged data package or pure standard or free volume
 * After all this data will be displayed in Data on Day section of Default Dashboard
 *
 * title - Title of the measurement e.g. Monthly Volume - Bridged
 * limit - Total limit of the data usage
 * percentage - percentage of the usage in respect to limit
 * remaining - volume remained for usage within a certain period
 * used - total used data volume matches to an indication of remaining
 * validTill - indicates the valid until date e.g. 2020-09-15 or in short format 15 Sep
 * type - the volume type of represented volume (e.g. Bridge, Standard, Free)
 */
open class UsageVolume(
    var title: String,
    var limit: String,
    var percentage: Int,
    var remaining: String,
    var used: String,
    var validTill: String,
    var type: Int,
    var volumeUnit: String
) {

    /**
     * The display getters append volumeUnit directly, so limit "40" with unit "GB" gives "40GB".
     */
    val usageLimit: String
        get() = limit + volumeUnit

    /**
     * Percentage is not clamped, so a value above 100 shows as is, e.g. "120%".
     */
    val usagePercentage: String
        get() = "$percentage%"

    /**
     * Used and remaining are strings, so no arithmetic checks they add up to the limit.
     */
    val usedVolume:String
        get() = used + volumeUnit

    val remainingVolume: String
        get() = remaining + volumeUnit
}
