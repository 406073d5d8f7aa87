/*
 * Models monetization outcomes as a closed set: two readiness singletons, a success with optional
 * purchase details, and an error. The success flag lets callers branch without a type check.
 */
package io.tormera.sdk

sealed class MonetizationResult(val success: Boolean) {
    object Ready : MonetizationResult(true)

    object NotReady : MonetizationResult(false)

    /**
     * Every field defaults to null, so a bare SuccessResult() reports success with no details.
     */
    data class SuccessResult(
        val monetizationId: String? = null,
        val monetizationToken: String? = null,
        val monetizationQuantity: Int? = null
    ) : MonetizationResult(true) {
        override fun toString(): String {
            return "Success(" +
                "monetizationId=$monetizationId, " +
                "monetizationToken=$monetizationToken, " +
                "monetizationQuantity=$monetizationQuantity)"
        }
    }

    data class ErrorResult(val error: String, val message: String) : MonetizationResult(false) {
        override fun toString(): String {
            return "Error(error=$error, message=$message)"
        }
    }
}
