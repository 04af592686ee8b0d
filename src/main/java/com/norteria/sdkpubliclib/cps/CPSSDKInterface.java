package com.norteria.sdkpubliclib.cps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.norteria.sdkpubliclib.UserParameter;

/** What the host SDK tells an ad-attribution channel of the game's events. */
public interface CPSSDKInterface {

    void init(Application application);

    void applicationInitParams(CPSBean cpsBean);

    void initAct(Activity activity);

    void initOaid(Context context, CPSCallbackListener<DeviceIdCallBack> activate);

    void loginEvent(String user_id, String imei, CPSType.LoginState login_state, LoginParameter loginParameter);

    void logoutEvent();

    void registerEvent(boolean b, CPSType.RegisterType registerType, String s, UserParameter userParameter, String s1);

    void payResultEvent(String cpOrderNumber, boolean payResult, double payPrice, CPSType.PayType payType, PayParameter payParams);

    void payTrainEvent(String agentConfigUid, double amount, PayParameter payParams);

    void roleCreateEvent(String agentConfigUid, RoleParameter roleParameter);

    void roleUpgradeEvent(int level, String agentConfigUid, RoleParameter roleParameter);

    void onResume(Activity act);

    void onPause(Activity act);

    /** The host hands the channel a value through this when it has one. */
    interface CPSCallbackListener<T> {
        void oaid(T t);
    }

    /** Receives the device's ids once the host has read them. */
    interface DeviceIdCallBack {
        void oaid(String id, boolean limitOaid, String oaid, String vaid);
    }
}
