/*
 * Carries an error's category, HTTP status, user message and description; logMessage also becomes
 * the exception message.
 */
package lk.slt.selfcare.net.exeption

open class ExceptionBase(var errorCategory: Int,
                         var httpCode: Int,
                         var errorMessage: String,
                         var errorDescription: String,
                         var logMessage: String) : Exception(logMessage) {
}
