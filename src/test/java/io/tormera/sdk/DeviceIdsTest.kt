/*
 * Checks the two device identifiers under Robolectric. The advertising id falls back to an empty
 * string, and the cookie id is made once and then read back from the "sdk" shared preferences.
 */
package io.tormera.sdk

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class DeviceIdsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun advertisingIdIsEmptyWhenTheLookupThrows() {
        // Play services are missing here, and the lookup on the main thread throws before it asks them.
        assertEquals("", AdvertisingIdProvider(context).getAdvertisingId())
    }

    @Test
    fun firstHolderMakesACookieIdAndLaterHoldersReadItBack() {
        val preferences = context.getSharedPreferences("sdk", Context.MODE_PRIVATE)
        val cookieId = CookieIdHolder(PreferencesAdStorage(preferences)).cookieId

        // UUID.fromString followed by toString gives the canonical lowercase form. Equality
        // therefore shows the id is a UUID already in that form.
        assertEquals(cookieId, UUID.fromString(cookieId).toString())
        // A new holder on the same preferences returns the stored id instead of generating
        // another.
        assertEquals(cookieId, CookieIdHolder(PreferencesAdStorage(preferences)).cookieId)
    }
}
