package com.brivovex.sdk.union.util;

import com.norteria.core.SDKCommonCallback;
import com.norteria.sdkpubliclib.api.COMMON_URL;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class NetUtils {

    /**
     * Reports an event of the ad channel to the SDK's server. The callback gets the server's answer
     * when it accepts, an empty string when it refuses or can't be reached.
     */
    public static void sdkReport(int sdkChannel, int type, String imei, String oaid, String userId,
                                 String amount, String orderSn, final SDKCommonCallback callback) {
        OkHttpUtils.post()
                .url(COMMON_URL.REPORT_URL)
                .addParams("channel", String.valueOf(sdkChannel))
                .addParams("type", String.valueOf(type))
                .addParams("imei", String.valueOf(imei))
                .addParams("oaid", String.valueOf(oaid))
                .addParams("user_id", String.valueOf(userId))
                .addParams("amount", String.valueOf(amount))
                .addParams("order_sn", String.valueOf(orderSn))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.result("");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        callback.result(response);
                    }
                });
    }
}
