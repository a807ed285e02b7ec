/*
 * Holds a user name, a connection and an active flag, which defaults to false.
 */
package lk.slt.selfcare.model.dto

open class Account(var userName: String, var connection: String, var isActive: Boolean = false)
