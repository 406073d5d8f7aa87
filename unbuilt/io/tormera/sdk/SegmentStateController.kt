/*
 * Tracks a segment control snapshot and changes it only when the network monitor reports internet
 * access. Every suspend entry point first ignores ControlEventNoop events, then waits for the
 * active network state on the IO dispatcher. Changes made inside the mutex rebuild the snapshot
 * from its notReady and executed flags. Calling refreshState and then markExecuted moves a
 * not-ready snapshot to APPLIED and then EXECUTED.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Manages segment control lifecycle state.
 *
 * The controller protects state changes with a mutex and only runs meaningful
 * transitions when the device currently has an active internet connection.
 */
internal class SegmentStateController(
    private val networkMonitor: NetworkMonitor,
    private val ioDispatcher: CoroutineDispatcher,
) : Cache, CapabilitiesCacheUpdater, MediationOverrideUpdater {
    /**
     * Guards the copy-and-assign updates of state in the three suspend methods.
     */
    val stateMutex = Mutex()
    var state: ControlStateSnapshot =
        ControlStateSnapshot(
            executed = false,
            notReady = false,
            state = SegmentControlState.NOT_NEEDED,
        )

    override fun onNetworkChanged(manifest: Manifest?) {
        // Launches in a new scope and returns at once, so callers do not wait for the network
        // check or the update.
        CoroutineScope(ioDispatcher).launch {
            val networkState = networkMonitor.awaitActiveNetworkState()
            state.updateState(networkState.hasInternet)
        }
    }

    override suspend fun onStateRequested(event: ControlEvent) {
        if (event is ControlEvent.ControlEventNoop) return
        withContext(ioDispatcher) {
            val networkState = networkMonitor.awaitActiveNetworkState()
            // When offline, the snapshot stays exactly as it was.
            if (!networkState.hasInternet) return@withContext
            stateMutex.withLock {
                state =
                    state.copy(
                        state =
                            when {
                                // notReady is checked before executed, so a snapshot with both
                                // flags set maps to NOT_READY.
                                state.notReady -> SegmentControlState.NOT_READY
                                state.executed -> SegmentControlState.EXECUTED
                                else -> SegmentControlState.NOT_NEEDED
                            },
                    )
            }
        }
    }

    override suspend fun refreshState(event: ControlEvent): ControlStateSnapshot? {
        if (event is ControlEvent.ControlEventNoop) return null
        
        return withContext(ioDispatcher) {
            val networkState = networkMonitor.awaitActiveNetworkState()
            // Offline calls return the current snapshot unchanged, while noop events return null.
            if (!networkState.hasInternet) return@withContext state

            val refreshed = stateMutex.withLock {
                state =
                    state.copy(
                        notReady = false,
                        state =
                            when {
                                // The when block reads the snapshot from before this copy, so
                                // notReady=true becomes APPLIED even though the copy clears
                                // notReady.
                                state.notReady -> SegmentControlState.APPLIED
                                state.executed -> SegmentControlState.EXECUTED
                                else -> SegmentControlState.NOT_NEEDED
                            },
                    )
                state
            }

            return@withContext refreshed
        }
    }

    override suspend fun markExecuted(event: ControlEvent) {
        if (event is ControlEvent.ControlEventNoop) return

        withContext(ioDispatcher) {
            val networkState = networkMonitor.awaitActiveNetworkState()
            if (!networkState.hasInternet) return@withContext

            stateMutex.withLock {
                // Only an APPLIED state becomes EXECUTED; any other state becomes NOT_NEEDED, and
                // the executed flag is left unchanged.
                state =
                    state.copy(
                        notReady = false,
                        state = if (state.state == SegmentControlState.APPLIED) SegmentControlState.EXECUTED else SegmentControlState.NOT_NEEDED,
                    )
            }
        }
    }
}
