/*
 * Gathers every device signal into one map by running a fixed list of signals against the same
 * Context and merging their maps.
 */
package com.talrono.devicedna

import android.content.Context
import com.google.gson.JsonElement
import com.talrono.devicedna.signal.DeviceSignal
import com.talrono.devicedna.signal.TelephoneNumberSignal
import com.talrono.devicedna.signal.VDeviceIdSignal
import com.talrono.devicedna.signal.VolumeSignal
import com.talrono.devicedna.signal.WifiNameSignal

/**
 * The library's entry: gathers every device signal into one map of JSON values.
 */
class DeviceDNA(private val context: Context) {

    private val signals: List<DeviceSignal> =
        listOf(TelephoneNumberSignal(), VDeviceIdSignal(), VolumeSignal(), WifiNameSignal())

    /**
     * Each signal's map is poured into one shared HashMap in list order, so on a duplicate key the
     * later signal wins, and a signal returning an empty map adds nothing.
     */
    fun getDeviceSignals(): Map<String, JsonElement> =
        signals.fold(HashMap()) { all, signal -> all.apply { putAll(signal.get(context)) } }
}
