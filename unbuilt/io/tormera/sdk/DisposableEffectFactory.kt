/*
 * Supplies a DisposableEffect body that does no setup and returns an EffectDisposer wrapping the
 * handler.
 */
package io.tormera.sdk

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class DisposableEffectFactory(
    private val effect: EffectHandler
): (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return EffectDisposer(effect)
    }
}
