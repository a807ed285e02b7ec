package lk.slt.selfcare.model.dto

/**
 * Data holder to keep daily usage records
 * standard - the usage of package, free and promotional data
 * free - the usage of free data, all these are pure upload, unmetered download data
 */
open class DailyUsageDTO(
    var date: String,
    var displayDate: String,
    var standardPercentage: Double,
    var totalPercentage: Double,
    var standard: String,
    var free: String,
    var total: String,
    var isError: Boolean
)
