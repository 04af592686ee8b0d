/* Stand-in for Kuaishou's ad SDK: each call writes what it was given to the Android log, nothing more. */
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

public class TurboAgent {

    private static void log(String msg) {
        Log.i("TurboAgent", msg);
    }

    public static void init(TurboConfig config) {
        log("init appId=" + config.appId + " appName=" + config.appName + " channel=" + config.appChannel
                + " oaid=" + config.oaidProxy.getOAID() + " debug=" + config.enableDebug);
    }

    public static void onAppActive() {
        log("onAppActive");
    }

    public static void onRegister() {
        log("onRegister");
    }

    public static void on2dayStay() {
        log("on2dayStay");
    }

    public static void onPay(double amount) {
        log("onPay " + amount);
    }

    public static void onGameCreateRole(String roleName) {
        log("onGameCreateRole " + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        log("onGameUpgradeRole " + level);
    }

    public static void onVipLevelUp(int vipLevel) {
        log("onVipLevelUp " + vipLevel);
    }

    public static void onPageResume(Activity activity) {
        log("onPageResume " + activity.getClass().getName());
    }

    public static void onPagePause(Activity activity) {
        log("onPagePause " + activity.getClass().getName());
    }
}
