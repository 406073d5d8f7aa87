/*
 * Forwards the surface lifecycle of one SurfaceView to its owner: creation passes the holder,
 * destruction passes null, and size or format changes are ignored.
 */
package io.tormera.sdk

import android.view.SurfaceHolder
import android.view.SurfaceView

internal class SurfaceHolderCallback(
    private val owner: SurfaceOwner,
    private val surfaceView: SurfaceView
) : SurfaceHolder.Callback {
    override fun surfaceCreated(holder: SurfaceHolder) {
        owner.updateSurface(surfaceView, holder)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        owner.updateSurface(surfaceView, null)
    }

    override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
    ) = Unit
}
