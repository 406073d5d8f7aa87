/*
 * Handles a reward's monetization action by opening the app store for that reward on the main
 * dispatcher, and reports the outcome through a completion callback.
 */
package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MonetizationController(
    private val logger: Logger,
    repository: AdRepository,
    ad: Ad,
    private val appStore: AppStore,
    private val mainDispatcher: CoroutineDispatcher
) : AdController(logger, repository, ad) {

    override fun onMonetizationAction(reward: Reward, activity: Activity, completion: (MonetizationResult) -> Unit) {
        logger.debug("onMonetizationAction - reward = ${reward.id}")

        // The method returns before the store opens; completion runs later, from the store's
        // success or error callback.
        CoroutineScope(mainDispatcher).launch {
            val callback = MonetizationCallback(completion)
            val request = StoreRequest(reward.id, reward.payload)

            appStore.open(request, activity, callback)
        }
    }
}
