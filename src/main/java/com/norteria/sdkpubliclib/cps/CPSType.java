package com.norteria.sdkpubliclib.cps;

/** Kinds of the events that the host reports. */
public class CPSType {

    public enum LoginState {
    }

    public enum RegisterType {
    }

    public enum PayType {
    }
}
