package lk.slt.selfcare.model.dto

/**
 * Data holder class to hold Protocol Usage summaries done on different days, this get data
 * from the API and pass that data to ViewHolder items.
 */
class DetailReportDTO(val date: String, val protocols: List<ProtocolHistoryDTO> = emptyList())
