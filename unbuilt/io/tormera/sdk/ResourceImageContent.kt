/*
 * Draws a drawable resource to fill all available space, inset by 2 dp, without an accessibility
 * description.
 */
package io.tormera.sdk

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

class ResourceImageContent(
    private val resourceId: Int,
    private val changed: Int
) {

    @Composable
    fun Content() {
        val modifier = Modifier
            .fillMaxSize()
            .padding(2.dp)
        Image(
            painter = painterResource(resourceId),
            contentDescription = null,
            modifier = modifier,
            contentScale = ContentScale.FillBounds,
        )
    }
}
