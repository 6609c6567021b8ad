/*
 * Reports the name (SSID) of the Wi-Fi network the device is connected to, or an empty map when it
 * can't be read. get chooses the path by API level. From Android 10 (Q) it reads WifiInfo from the
 * active network's capabilities through ConnectivityManager, and earlier it uses
 * WifiManager.connectionInfo. Each path needs its own permissions and a COMPLETED supplicant
 * state, and both pass the SSID to formatSsidToJsonForm for cleanup.
 */
package com.talrono.devicedna.signal

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.talrono.devicedna.PermissionUtil

internal class WifiNameSignal : DeviceSignal {

    override fun get(context: Context): Map<String, JsonElement> {
        // WifiManager is taken from the application context so that it is not tied to a
        // shorter-lived Activity context.
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        return if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (connectivityManager != null)) {
            getWifiNamePostQ(context, connectivityManager)
        } else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && (wifiManager != null)) {
            getWifiNamePreQ(context, wifiManager)
        } else {
            emptyMap()
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun getWifiNamePostQ(
        context: Context,
        connectivityManager: ConnectivityManager
    ): Map<String, JsonElement> {
        if (PermissionUtil.isPermissionGranted(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            if ((capabilities != null) && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            ) {
                // transportInfo holds a WifiInfo only for Wi-Fi transports, so as? yields null
                // instead of throwing for any other kind.
                val wifiInfo = capabilities.transportInfo as? WifiInfo
                // Only a finished association counts. A network that is still authenticating
                // yields no name.
                if ((wifiInfo != null) &&
                    (wifiInfo.supplicantState == SupplicantState.COMPLETED) &&
                    (wifiInfo.ssid != null)
                ) {
                    return formatSsidToJsonForm(wifiInfo.ssid)
                }
            }
        }
        return emptyMap()
    }

    /**
     * connectionInfo is deprecated on newer APIs, but this path runs only below Q.
     */
    @Suppress("DEPRECATION")
    private fun getWifiNamePreQ(
        context: Context,
        wifiManager: WifiManager
    ): Map<String, JsonElement> {
        // Before Q, both Wi-Fi state and fine location permissions are needed before the SSID is
        // read.
        if (PermissionUtil.isPermissionGranted(context, Manifest.permission.ACCESS_WIFI_STATE) &&
            PermissionUtil.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            val wifiInfo = wifiManager.connectionInfo
            if ((wifiInfo.supplicantState == SupplicantState.COMPLETED) &&
                (wifiInfo.ssid != null)
            ) {
                return formatSsidToJsonForm(wifiInfo.ssid)
            }
        }

        return emptyMap()
    }

    /**
     * The platform wraps UTF-8 SSIDs in double quotes. Removing every quote turns "HomeNet" with
     * its surrounding quotes into HomeNet, and also removes any quotes inside the name itself.
     */
    private fun formatSsidToJsonForm(ssid: String): Map<String, JsonElement> =
        hashMapOf("wifiName" to JsonPrimitive(ssid.replace("\"", "")))
}
