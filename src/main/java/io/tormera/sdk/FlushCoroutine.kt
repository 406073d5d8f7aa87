/*
 * Lets a coroutine suspend on the rewards manager's flush.
 */
package io.tormera.sdk

internal class FlushCoroutine(private val rewardsManager: RewardsManager) {
    suspend fun flush() {
        this.rewardsManager.flush()
    }
}
