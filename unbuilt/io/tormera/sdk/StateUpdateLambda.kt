/*
 * Rebuilds the controller's segment control snapshot from the provider's current config under its
 * mutex.
 */
package io.tormera.sdk

import kotlinx.coroutines.sync.withLock

internal class StateUpdateLambda(
    private val controller: SegmentStateController,
    private val provider: ConfigProvider?
) {
    suspend fun invoke() {
        // The lock makes reading the old state and writing the new snapshot one step.
        controller.stateMutex.withLock {
            val config = provider?.currentConfig()
            // A null provider or config counts as disabled.
            val isSegmentControlEnabled = config?.isSegmentControlEnabled() == true
            // Keep the current control state while enabled, otherwise mark it as not needed
            val segmentState = if (isSegmentControlEnabled) controller.state.state else SegmentControlState.NOT_NEEDED
            controller.state = ControlStateSnapshot(isSegmentControlEnabled, isSegmentControlEnabled, segmentState)
        }
    }
}
