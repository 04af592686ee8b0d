/* Stand-in for Kuaishou's ad SDK: gives the SDK the device's OAID. */
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
