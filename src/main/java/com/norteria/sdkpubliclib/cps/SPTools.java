package com.norteria.sdkpubliclib.cps;

import android.util.Log;

/** The SDK's debug log. */
public class SPTools {

    public static void d(String msg) {
        Log.d("SPTools", msg);
    }
}
