/*
 * Collects the device's phone number and the READ_PHONE_STATE permission state, and returns both
 * in one JSON object under a single key. get records the permission state and passes the number
 * lookup to getMobileNumber. getMobileNumber uses SubscriptionManager on Android 13 and later and
 * TelephonyManager on earlier versions, and each path reads the number only after its own
 * permission checks pass.
 */
package com.talrono.devicedna.signal

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.talrono.devicedna.PermissionUtil

internal class TelephoneNumberSignal : DeviceSignal {

    override fun get(context: Context): Map<String, JsonElement> {
        val permissionState =
            PermissionUtil.getPermissionState(context, Manifest.permission.READ_PHONE_STATE)

        // The permission state is stored next to the number, so a consumer can tell an empty
        // number caused by a missing permission from one the platform did not supply.
        val telephone = JsonObject().apply {
            add("permissionState", JsonPrimitive(permissionState))
            add("number", JsonPrimitive(getMobileNumber(context)))
        }

        return hashMapOf("consumer.telephone" to telephone)
    }

    /**
     * Lint cannot see the checks done through PermissionUtil, so the missing-permission warning is
     * suppressed here.
     */
    @SuppressLint("MissingPermission")
    private fun getMobileNumber(context: Context): String {
        // Stays empty when no manager is available or no permission is granted.
        var number = ""

        // From Android 13 (TIRAMISU), only READ_PHONE_NUMBERS is checked, and the number is read
        // for the default subscription.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val manager =
                context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager?
            if ((manager != null) &&
                PermissionUtil.isPermissionGranted(
                    context,
                    Manifest.permission.READ_PHONE_NUMBERS
                )
            ) {
                number = manager.getPhoneNumber(SubscriptionManager.DEFAULT_SUBSCRIPTION_ID)
            }
        } else {
            // Below Android 13, any one of these three permissions is enough to read line1Number.
            val manager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            if ((manager != null) &&
                (PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE) ||
                        PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_SMS) ||
                        PermissionUtil.isPermissionGranted(
                            context,
                            Manifest.permission.READ_PHONE_NUMBERS
                        ))
            ) {
                number = manager.line1Number
            }
        }

        return number
    }
}
