/*
 * An exception that carries only a message, with no cause attached.
 */
package io.tormera.sdk

class SdkException(message: String) : Exception(message)
