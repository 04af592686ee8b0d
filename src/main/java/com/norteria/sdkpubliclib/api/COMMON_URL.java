package com.norteria.sdkpubliclib.api;

/** The SDK server's addresses, on the base that the system property sdk.server gives. */
public class COMMON_URL {

    public static final String BASE_URL = System.getProperty("sdk.server", "http://localhost:8080");
    public static final String REPORT_URL = BASE_URL + "/sdk/report";
    public static final String AD_URL = BASE_URL + "/sdk/ad_log";
}
