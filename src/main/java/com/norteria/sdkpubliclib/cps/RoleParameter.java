package com.norteria.sdkpubliclib.cps;

/** What the host tells of the player's role. */
public class RoleParameter {

    public String rolename;
    private final String vip_level;

    public RoleParameter(String rolename, String vip_level) {
        this.rolename = rolename;
        this.vip_level = vip_level;
    }

    public String getVip_level() {
        return vip_level;
    }
}
