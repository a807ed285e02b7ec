package lk.slt.selfcare.model.dto

/**
 * Data holder to keep a list of DailyUsageDTO finally grouped by month and year
 * or single month date
 * previous_1 and previous_2 - contains month data, when summarized as month-year
 * This data holder use in both Total Usage and Download and Upload Usage Data Load
 */
open class DetailUsageDTO(
    var previous_1: String,
    var previous_2: String,
    val dailyUsages: List<DailyUsageDTO> = ArrayList()
)
