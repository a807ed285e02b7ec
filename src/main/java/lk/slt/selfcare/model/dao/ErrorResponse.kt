package lk.slt.selfcare.model.dao

import lk.slt.selfcare.util.config.Assembler

class ErrorResponse(var type: Int, var code: Int, var message: String, var description: String) {
    companion object {
        /**
         * A getter, not a stored value, so each read builds a fresh ErrorResponse through
         * Assembler; changing one copy never affects another.
         */
        val noInternetErrorResponse: ErrorResponse
            get() = Assembler.getApiError(
                866,
                999,
                "No Internet",
                "App requires a working internet connection, which you don't have at the moment")

        /**
         * Type and code here differ from the no-internet case, so callers can tell the two apart.
         */
        val timeOutErrorResponse: ErrorResponse
            get() = Assembler.getApiError(
                865,
                998,
                "Service Not Available",
                "Broken connection! Please try again later.")
    }
}
