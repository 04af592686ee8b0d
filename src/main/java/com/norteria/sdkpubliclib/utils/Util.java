/*
 * Reads one value from the application's manifest meta-data. It gives null when the package, the
 * meta-data bundle or the key is absent.
 */
package com.norteria.sdkpubliclib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Util {

    /** The application's meta-data value under the key, or null. */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An app that declares no meta-data has a null bundle, which gives null here instead
            // of an exception.
            Object value = metaData == null ? null : metaData.get(key);
            // toString turns non-string values into text, so a value stored as the integer 90001
            // comes back as "90001".
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
