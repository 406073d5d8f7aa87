package io.tormera.sdk

/**
 * Why an ad could not be shown.
 */
class ShowError(val type: Type, message: String) : Exception(message) {
    enum class Type {
        MEDIA_PLAYER_ERROR,
    }
}
