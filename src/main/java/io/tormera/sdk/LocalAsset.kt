package io.tormera.sdk

internal data class LocalAsset(
    val id: String,
    val remoteUrl: String,
    val path: Result<Any?>,
) {
    /**
     * Prints path as a Result, showing either the success value or the failure.
     */
    override fun toString(): String {
        return "LocalAsset(id=$id, source=$remoteUrl, state=$path)"
    }
}
