/*
 * Gives each installation a stable identifier. The first call creates a random UUID and stores it
 * in private preferences, and later calls return the stored value.
 */
package com.talrono.devicedna.signal

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.util.UUID

internal class VDeviceIdSignal : DeviceSignal {
    override fun get(context: Context): Map<String, JsonElement> =
        hashMapOf("vDeviceId" to JsonPrimitive(getVDeviceId(context)))

    private fun getVDeviceId(context: Context): String? {
        with(context.getSharedPreferences("DeviceDNA", Context.MODE_PRIVATE)) {
            // Checking contains first means a stored id is returned unchanged, and a new UUID is
            // created only when none was saved.
            return if (contains("Judo-vDeviceId")) {
                getString("Judo-vDeviceId", "")
            } else {
                val id = UUID.randomUUID().toString()
                // apply writes in the background, so the new id is returned without waiting for
                // the disk write.
                edit().putString("Judo-vDeviceId", id).apply()
                id
            }
        }
    }
}
