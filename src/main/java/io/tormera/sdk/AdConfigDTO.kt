/*
 * Gson-mapped ad configuration: a cpi value plus an optional nested block of skip, prompt and
 * audio settings, each of which may be absent and so is nullable.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal data class AdConfigDTO(
    @SerializedName("cpi") val cpi: Double,
    @SerializedName("config") val config: ConfigDTO?,
) {
    data class ConfigDTO(
        @SerializedName("skip_enabled") var skipEnabled: Boolean?,
        @SerializedName("skip_countdown") var skipCountdown: Int?,
        @SerializedName("skip_delay") var skipDelay: Int?,
        @SerializedName("prompt_playback") var promptPlayback: Boolean?,
        @SerializedName("prompt_dismiss") var promptDismiss: Boolean?,
        @SerializedName("audio_muted") var audioMuted: Boolean?,
    )
}
