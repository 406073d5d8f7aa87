/*
 * Implements FileSystem with java.io files. Directories are made together with any missing
 * parents, writes replace the file's contents, and deleting a directory removes everything under
 * it.
 */
package io.tormera.sdk

import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

class LocalFileSystem : FileSystem {

    override fun exists(path: String): Boolean = File(path).exists()

    override fun createDirectory(path: String) {
        File(path).mkdirs()
    }

    override fun writeFile(stream: InputStream, path: String) {
        File(path).outputStream().use { stream.copyTo(it) }
    }

    override fun deleteDirectory(path: String) {
        val directory = File(path)
        // A missing directory is reported with FileNotFoundException, as the interface describes.
        if (!directory.exists()) {
            throw FileNotFoundException(path)
        }
        directory.deleteRecursively()
    }
}
