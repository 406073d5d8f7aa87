/*
 * Checks the Gson mapping of the stored and network models. It covers snake_case keys on write and
 * round-trip equality. It also covers nested config parsing, a missing object left null, and the
 * key AdPickerUsage accepts on read.
 */
package io.tormera.sdk

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class JsonModelsTest {

    private val gson = Gson()

    @Test
    fun modelsReadAndWriteTheirKeys() {
        val auction = AuctionDTO(bidCpi = 1.5, bidCpm = 20, platform = "android")
        // bidCpm is an integer and is written as 20, not 20.0. The keys appear in the order the
        // expected string fixes.
        assertEquals("""{"bid_cpi":1.5,"bid_cpm":20,"platform":"android"}""", gson.toJson(auction))
        assertEquals(auction, gson.fromJson(gson.toJson(auction), AuctionDTO::class.java))

        val config = """{"cpi":0.4,"config":{"skip_enabled":true,"skip_countdown":5,"skip_delay":2,""" +
            """"prompt_playback":false,"prompt_dismiss":true,"audio_muted":false}}"""
        assertEquals(AdConfigDTO(0.4, AdConfigDTO.ConfigDTO(true, 5, 2, false, true, false)), gson.fromJson(config, AdConfigDTO::class.java))
        // The JSON integer 1 is read into the Double field as 1.0. The absent "config" key leaves
        // the nested object null.
        assertEquals(AdConfigDTO(1.0, null), gson.fromJson("""{"cpi":1}""", AdConfigDTO::class.java))

        // The Long timestamp is written as a plain integer with no exponent.
        val general = GeneralStorageData(isInstallReferrerTracked = true, timestampSinceLastSuccessfulManifestDataSync = 1700000000000)
        assertEquals("""{"is_install_referrer_tracked":true,"timestamp_since_last_successful_manifest_data_sync":1700000000000}""", gson.toJson(general))
        assertEquals(general, gson.fromJson(gson.toJson(general), GeneralStorageData::class.java))

        assertEquals("""{"selected":["ad-7"]}""", gson.toJson(AdPickerUsage(mutableSetOf("ad-7"))))
    }

    @Test
    fun adPickerUsageReadsTheAlternateKey() {
        // "a" is accepted on read, while writing uses "selected", as the assertion on the line
        // above shows.
        assertEquals(setOf("ad-1", "ad-2"), gson.fromJson("""{"a":["ad-1","ad-2"]}""", AdPickerUsage::class.java).selected)
    }
}
