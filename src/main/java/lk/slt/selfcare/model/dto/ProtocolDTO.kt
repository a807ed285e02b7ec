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
        // Equal when both the protocol and its percentage match; null and other types are unequal.
        return other is ProtocolDTO && this.protocol == other.protocol && this.percentage == other.percentage
    }

    override fun hashCode(): Int {
        return 31 * protocol.hashCode() + percentage
    }
}
