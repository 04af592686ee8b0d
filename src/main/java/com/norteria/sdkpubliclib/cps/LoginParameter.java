package com.norteria.sdkpubliclib.cps;

/** What the host tells of a login. */
public class LoginParameter {
}
