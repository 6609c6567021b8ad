/*
 * Per-signal tests under Robolectric, each reading the merged map through DeviceDNA and checking
 * one key. SDK_INT is overridden where a signal reads differently on older releases, and
 * permissions are granted or withheld to show what each value needs.
 */
package com.talrono.devicedna.signal

import android.Manifest
import android.media.AudioManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import com.talrono.devicedna.app
import com.talrono.devicedna.connectWifi
import com.talrono.devicedna.deviceSignals
import com.talrono.devicedna.grant
import com.talrono.devicedna.setDefaultNumber
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.util.UUID

/** Each signal as an app reads it, through DeviceDNA. */
@RunWith(RobolectricTestRunner::class)
class DeviceSignalsTest {

    /**
     * Compares the whole JSON object as text, so field order, permissionState and number are
     * checked together.
     */
    private fun telephone() = deviceSignals().getValue("consumer.telephone").toString()

    /**
     * Null when the wifiName key is absent, which is how a missing name shows.
     */
    private fun wifiName() = deviceSignals()["wifiName"]?.asString

    /**
     * Overwrites Build.VERSION.SDK_INT by reflection so the signals behave as on an older release.
     */
    private fun setSdk(sdk: Int) = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

    @Test
    fun telephoneReadsNumberOfDefaultSubscription() {
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        setDefaultNumber()
        // permissionState 0 is PackageManager.PERMISSION_GRANTED.
        assertEquals("""{"permissionState":0,"number":"+15550100"}""", telephone())
    }

    @Test
    fun telephoneWithoutPermissionIsEmptyAndDenied() {
        setDefaultNumber()
        // Without permissions the number is an empty string rather than absent, and
        // permissionState is -1, PERMISSION_DENIED.
        assertEquals("""{"permissionState":-1,"number":""}""", telephone())
    }

    @Test
    fun telephoneBeforeTiramisuReadsLine1NumberUnderReadSmsAlone() {
        setSdk(Build.VERSION_CODES.S)
        grant(Manifest.permission.READ_SMS)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number("+15550199")
        // On S, READ_SMS alone is enough to read the line-1 number, yet permissionState still
        // reports -1, so it does not follow READ_SMS.
        assertEquals("""{"permissionState":-1,"number":"+15550199"}""", telephone())
    }

    @Test
    fun vDeviceIdIsOneUuidKeptAcrossInstances() {
        val first = deviceSignals().getValue("vDeviceId").asString
        // Round-tripping through UUID.fromString shows the value is a UUID in canonical text form.
        assertEquals(first, UUID.fromString(first).toString())
        // A second, new DeviceDNA gives the same value, so the id outlives a single instance.
        assertEquals(first, deviceSignals().getValue("vDeviceId").asString)
    }

    @Test
    fun volumeIsPercentageOfMusicStreamMaximum() {
        val audioManager = app.getSystemService(AudioManager::class.java)!!
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // At the stream's own maximum the percentage is exactly 100, whatever that maximum is.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0)
        assertEquals(100, deviceSignals().getValue("device.volumePercentage").asInt)
    }

    @Test
    fun wifiNameIsSsidWithoutQuotes() {
        grant(Manifest.permission.ACCESS_NETWORK_STATE)
        connectWifi("\"Home\"", SupplicantState.COMPLETED)
        assertEquals("Home", wifiName())
    }

    @Test
    fun wifiNotCompletedGivesNoName() {
        grant(Manifest.permission.ACCESS_NETWORK_STATE)
        // Only a COMPLETED connection yields a name; while associating, the key is left out.
        connectWifi("\"Home\"", SupplicantState.ASSOCIATING)
        assertEquals(null, wifiName())
    }

    @Test
    fun wifiNameBeforeQNeedsWifiStateAndFineLocation() {
        setSdk(Build.VERSION_CODES.P)
        val wifiInfo = connectWifi("\"Home\"", SupplicantState.COMPLETED)
        // On P the test also puts the same WifiInfo on WifiManager's connection info.
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifiInfo)
        grant(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE)
        // Network and wifi state alone give no name on P; it appears only once fine location is
        // granted too.
        assertEquals(null, wifiName())
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals("Home", wifiName())
    }
}
