/*
 * Holds a title, a message, an action id and three button labels, each with a default value.
 */
package lk.slt.selfcare.model.dto

open class Message(
    var title: String = "",
    var message: String = "",
    var actionId: Int = 567,
    var positiveButton: String = "ok",
    var negativeButton: String = "",
    var neutralButton: String = ""
)
