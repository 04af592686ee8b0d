/*
 * Reads the device's IMEI through the TelephonyManager of the context it wraps. It turns every
 * failure or missing value into the literal text "null", so callers always get a string to send.
 */
package com.brivovex.sdk.union.common;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/** The device's ids. */
public class DeviceInfo {

    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    public static DeviceInfo getInstance(Context context) {
        // A new wrapper is made on each call and nothing is cached, so each call's context is the
        // one that gets used.
        return new DeviceInfo(context);
    }

    /** The IMEI, or "null" when the device gives none. */
    public String getIMEIDefaultNull() {
        try {
            // Without READ_PHONE_STATE the call throws a SecurityException, which is a
            // RuntimeException, so the catch below returns "null".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            // TextUtils.isEmpty is true for both null and "", so either gives the four-letter text
            // "null" rather than a null reference.
            return TextUtils.isEmpty(imei) ? "null" : imei;
        } catch (RuntimeException e) {
            return "null";
        }
    }
}
