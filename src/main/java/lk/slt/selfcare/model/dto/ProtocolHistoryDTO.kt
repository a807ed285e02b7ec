package lk.slt.selfcare.model.dto

/**
 * list comprised of data types e.g. http, social, discovery, optimized
 * title holds the usage date
 */
open class ProtocolHistoryDTO(val title: String, val protocols: List<ProtocolDTO> = emptyList()) {
    /**
     * Percentages in the same order as protocols; an empty list gives an empty array.
     */
    val usagePercentageAsIntArray: IntArray
        get() {
            val dataSet = ArrayList<Int>()
            for (p in protocols) {
                dataSet.add(p.percentage)
            }
            return dataSet.toIntArray()
        }

    /**
     * LinkedHashMap keeps protocol order, and a repeated protocol name keeps its position but
     * takes the later percentage.
     */
    val usagesAsHashMap: Map<String, String>
        get() {
            val dataSet: MutableMap<String, String> = LinkedHashMap()
            for (p in protocols) {
                dataSet[p.protocol] = p.usagePercentage
            }
            return dataSet
        }
}
