/*
 * Mutable holder for a success result's type, code, message and description, the same fields as
 * ErrorResponse.
 */
package lk.slt.selfcare.model.dao

class SuccessResponse(var type: Int, var code: Int, var message: String, var description: String)
