package io.tormera.sdk

internal data class LocalAsset(
    val id: String,
    val source: String,
    val value: Result<Any?>,
) {
    /**
     * Prints value as a Result, showing either the success value or the failure.
     */
    override fun toString(): String {
        return "LocalAsset(id=$id, source=$source, state=$value)"
    }
}
