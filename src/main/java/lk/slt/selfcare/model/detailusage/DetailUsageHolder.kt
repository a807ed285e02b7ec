/*
 * Pairs a type string with a DetailUsagePrevious list of daily rows.
 */
package lk.slt.selfcare.model.detailusage

class DetailUsageHolder(val type: String, val usageDetails: DetailUsagePrevious){

}
