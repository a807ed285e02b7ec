package lk.slt.selfcare.model.dto

/**
 * Data holder class containing reporting date, speed status and usage data
 * of a single data usage record
 *
 * reportedDate - the date of the day that these usages are measured
 * speed - downstream speed tracking status e.g. HIGH_SPEED, ZERO_SPEED
 */
open class UsageSummaryDTO(
    val reportedDate: String,
    val speed: String,
    val usages: List<UsageVolume> = ArrayList()
) {
    /**
     * Pads speed with one space on each side, so "HIGH_SPEED" becomes " HIGH_SPEED ".
     */
    val speedStatus: String
        get() = " $speed "
}
