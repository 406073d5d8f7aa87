package io.tormera.sdk

import java.io.InputStream

/**
 * The device's files, by path. Each method throws java.io.FileNotFoundException where the path it
 * needs is missing.
 */
interface FileSystem {
    fun exists(path: String): Boolean

    fun createDirectory(path: String)

    fun writeFile(stream: InputStream, path: String)

    fun deleteDirectory(path: String)
}
