/*
 * Shared fixtures that set up the Robolectric application's permissions, the default
 * subscription's phone number and a wifi connection, then read the result as an app would, through
 * a fresh DeviceDNA. Tests call the setup helpers first and deviceSignals last.
 */
package com.talrono.devicedna

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.SupplicantState
import android.telephony.SubscriptionManager
import com.google.gson.JsonElement
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo

/** Test helpers: the app under Robolectric, its permissions, number and wifi, and the library's answer. */
val app: Application get() = RuntimeEnvironment.getApplication()

fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

/**
 * Stores +15550100 on the default subscription, the exact number the telephone tests expect.
 */
fun setDefaultNumber() = shadowOf(app.getSystemService(SubscriptionManager::class.java))
    .setPhoneNumber(SubscriptionManager.DEFAULT_SUBSCRIPTION_ID, "+15550100")

/**
 * Builds a new DeviceDNA on each call, so a test reading twice goes through two separate
 * instances.
 */
fun deviceSignals(): Map<String, JsonElement> = DeviceDNA(app).getDeviceSignals()

/** Puts a wifi connection in the given state on the active network, and gives its WifiInfo. */
fun connectWifi(ssid: String, state: SupplicantState) = ShadowWifiInfo.newInstance().also { wifiInfo ->
    shadowOf(wifiInfo).setSSID(ssid)
    shadowOf(wifiInfo).setSupplicantState(state)
    // The WifiInfo becomes the transport info of wifi-transport capabilities, so it is reachable
    // through ConnectivityManager; WifiManager is not touched here.
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(capabilities).setTransportInfo(wifiInfo)
    val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    // Ties the capabilities to whichever network the shadow reports as active.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}
