/*
 * Yields a new random UUID on each call.
 */
package io.tormera.sdk

import java.util.UUID

internal object UuidGenerator {
    fun generate(): UUID = UUID.randomUUID()
}
