/*
 * Holds, unchanged and immutable, the user id, user name and jh_channel value that the host passes
 * with a register event. The getters hand them back exactly as given.
 */
package com.norteria.sdkpubliclib;

/** The user the host reports. */
public class UserParameter {

    private final String userId;
    private final String userName;
    private final String jh_channel;

    public UserParameter(String userId, String userName, String jh_channel) {
        this.userId = userId;
        this.userName = userName;
        this.jh_channel = jh_channel;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getJh_channel() {
        return jh_channel;
    }
}
