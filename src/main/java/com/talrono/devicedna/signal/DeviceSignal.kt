/*
 * The contract each gathered signal keeps; every returned map is merged into DeviceDNA's result.
 */
package com.talrono.devicedna.signal

import android.content.Context
import com.google.gson.JsonElement

/**
 * One device signal: reads its values from the device and gives them under their JSON keys.
 */
internal interface DeviceSignal {
    fun get(context: Context): Map<String, JsonElement>
}
