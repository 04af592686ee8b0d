package com.norteria.sdkpubliclib.cps;

/** The host's parameters for a channel. */
public class CPSBean {

    private final String channelId;

    public CPSBean(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
