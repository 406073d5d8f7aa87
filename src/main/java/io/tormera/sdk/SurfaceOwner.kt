package io.tormera.sdk

import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Handed in by the SDK's callers: draws on the surface of a view while it has one.
 */
internal interface SurfaceOwner {
    fun updateSurface(view: SurfaceView, holder: SurfaceHolder?)
}
