/*
 * Checks AssetFileLoader on the real file system inside a temporary folder. The test copies a
 * stream into a directory, finds the file again by the last segment of its asset name, deletes the
 * directory, and then expects the lookup to fail.
 */
package io.tormera.sdk

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AssetFileLoaderTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val loader = AssetFileLoader(LocalFileSystem(), LogcatLogger("AssetFileLoaderTest"))

    @Test
    fun copiedAssetIsFoundByItsLastSegmentUntilItsDirectoryIsDeleted() = runBlocking<Unit> {
        val directory = File(folder.root, "ad-1").path

        val copied = loader.copyAsset("images/banners/img.png", "png bytes".byteInputStream(), directory)
        assertEquals(AssetRef("$directory/img.png"), copied)
        assertEquals("png bytes", File(copied.path).readText())
        // A different prefix still finds the file because only the last segment is matched.
        // "img2.png" is not found, so the match is on the whole name.
        assertEquals(copied, loader.findAsset("other/img.png", directory))
        assertNull(loader.findAsset("img2.png", directory))

        loader.deleteAssetDirectory(directory)
        assertFalse(File(directory).exists())
        assertNull(loader.findAsset("img.png", directory))
        // A second delete of a directory that is already gone is expected not to throw.
        loader.deleteAssetDirectory(directory)
    }
}
