/*
 * Reports the music stream volume as a whole-number percentage of that stream's maximum.
 */
package com.talrono.devicedna.signal

import android.content.Context
import android.media.AudioManager
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

internal class VolumeSignal : DeviceSignal {

    override fun get(context: Context): Map<String, JsonElement> {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        val musicVolume = audioManager?.let {
            // Multiplying before dividing keeps integer precision. Volume 7 of a maximum of 15
            // gives 700 / 15 = 46. A missing AudioManager yields 0.
            it.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 /
                it.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        } ?: 0
        return hashMapOf("device.volumePercentage" to JsonPrimitive(musicVolume))
    }
}
