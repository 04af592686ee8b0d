package com.norteria.sdkpubliclib.cps;

import android.app.Activity;

/** Base of every channel: the calls a channel may leave to it. */
public abstract class AbstractCPSImpl implements CPSSDKInterface {

    @Override
    public void applicationInitParams(CPSBean cpsBean) {
    }

    @Override
    public void onResume(Activity act) {
    }

    @Override
    public void onPause(Activity act) {
    }
}
