package com.fenvelor.cctvscanner.configuration

/** The outcome of a validation rule - either valid or carrying a human-readable error. */
data class ValidationResult(
    val isValid : Boolean,
    val errorMessage: String? = null,
) {
    /**
     * ok() always has a null message and error() a non-null one, so errorMessage alone shows the
     * outcome.
     */
    companion object {
        fun ok() = ValidationResult(isValid = true)
        fun error(message: String) = ValidationResult(isValid = false, errorMessage = message)
    }

}
