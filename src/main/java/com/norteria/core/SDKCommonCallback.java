package com.norteria.core;

/** Gets a request's answer. */
public interface SDKCommonCallback {
    void result(String result);
}
