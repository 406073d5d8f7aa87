package io.tormera.sdk

/**
 * Handed in by the SDK's callers.
 */
internal interface RewardsManager {
    suspend fun flush()
}
