package lk.slt.selfcare.model.dto

/**
 * Data holder class for Protocol details
 * percentage is the usage share of the given protocol stored as Int
 */
open class ProtocolDTO(
    var protocol: String,
    var percentage: Int
) {
    /**
     * Formats the Int with a percent sign, so 42 becomes "42%".
     */
    val usagePercentage:String
        get() = "$percentage%"

    override fun equals(other: Any?): Boolean {
        // Equality compares only percentage; other types throw ClassCastException, and null throws
        // NullPointerException.
        return this.percentage == (other as ProtocolDTO).percentage
    }
}
