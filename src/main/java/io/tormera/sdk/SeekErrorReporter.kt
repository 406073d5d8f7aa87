/*
 * Reports a failed seek to the last frame as a media-player ShowError to the player's listener, or
 * does nothing if there is none.
 */
package io.tormera.sdk

internal class SeekErrorReporter(private val videoPlayer: VideoPlayer, private val exception: Exception) {
    fun report() {
        val listener = videoPlayer.listener ?: return

        val error = ShowError(
            ShowError.Type.MEDIA_PLAYER_ERROR,
            "SeekToLastFrame error: ${exception.message}"
        )

        listener.onShowError(error)
    }
}
