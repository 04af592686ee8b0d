package com.norteria.sdkpubliclib.utils;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

public class CPSUtil {

    /** The pairs as JSON text, the content of a channel's logs. */
    public static String toContent(Context context, Map<String, String> content) {
        return new JSONObject(content).toString();
    }
}
