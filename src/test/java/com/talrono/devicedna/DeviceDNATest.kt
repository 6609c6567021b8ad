/*
 * End-to-end check under Robolectric: it grants every permission, sets the number, music volume
 * and a completed wifi connection, then reads all signals at once through DeviceDNA.
 */
package com.talrono.devicedna

import android.Manifest
import android.media.AudioManager
import android.net.wifi.SupplicantState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceDNATest {

    @Test
    fun gathersAllFourSignals() {
        // Grants every permission the single-signal tests exercise, so none of the four keys is
        // left out.
        grant(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_SMS, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION
        )
        setDefaultNumber()
        app.getSystemService(AudioManager::class.java)!!.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        // The SSID carries its quotes, and the asserted name has them stripped.
        connectWifi("\"Cafe\"", SupplicantState.COMPLETED)

        val signals = deviceSignals()

        // Exactly these four keys: an extra key or a missing one, such as wifiName left out, fails
        // here.
        assertEquals(
            setOf("consumer.telephone", "vDeviceId", "device.volumePercentage", "wifiName"),
            signals.keys
        )
        assertEquals("+15550100", signals.getValue("consumer.telephone").asJsonObject["number"].asString)
        // 5 / 15 is 33.3, so the percentage is asserted as the whole number 33.
        assertEquals(33, signals.getValue("device.volumePercentage").asInt) // 5 of the music stream's 15
        assertEquals("Cafe", signals.getValue("wifiName").asString)
    }
}
