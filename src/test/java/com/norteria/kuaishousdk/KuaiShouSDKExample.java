/*
 * Plays one game session through the shared channel, in the host's order, with no assertions. It
 * fakes the IMEI and manifest meta-data, sends real HTTP to COMMON_URL's base, and prints every
 * Android log line to stdout. Between steps it pumps the main looper so that the server's answers,
 * which are posted there, get delivered.
 */
package com.norteria.kuaishousdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.brivovex.sdk.cps.CPSTools;
import com.norteria.sdkpubliclib.UserParameter;
import com.norteria.sdkpubliclib.cps.CPSBean;
import com.norteria.sdkpubliclib.cps.CPSSDKInterface;
import com.norteria.sdkpubliclib.cps.PayParameter;
import com.norteria.sdkpubliclib.cps.RoleParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The host SDK's part: one game session's events, told to the channel; the Android log goes to stdout. */
@RunWith(RobolectricTestRunner.class)
public class KuaiShouSDKExample {

    @Test
    public void gameSession() throws InterruptedException {
        // Makes each log line visible, including the TurboAgent lines that show which events
        // reached the ad agent.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The grant and the IMEI let DeviceInfo read "860000000000001" instead of "null".
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("860000000000001");
        // The channel reads these two manifest keys through Util.getMetaData, and with no bundle
        // it sends no activation report.
        Bundle metaData = new Bundle();
        metaData.putString("KS_APP_ID", "90001");
        metaData.putString("KS_APP_NAME", "Example Game");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // The activity is built but never created; the session only passes it along.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        RoleParameter role = new RoleParameter("Hero", "2");

        // Channel id first, then device ids, then the activity: the same order the tests use
        // before activation is sent.
        CPSSDKInterface sdk = CPSTools.getInstance();
        sdk.applicationInitParams(new CPSBean("example_channel"));
        sdk.initOaid(app, listener -> listener.oaid("id", false, "example-oaid", "vaid"));
        sdk.initAct(activity);
        // Events are expected to reach TurboAgent only after activation's answer has come back, so
        // the session waits here before going on.
        answers();
        sdk.onResume(activity);
        // The arguments the channel ignores are passed as null; only the UserParameter carries
        // data.
        sdk.registerEvent(true, null, null, new UserParameter("10001", "player", "example_channel"), null);
        answers();
        sdk.loginEvent("10001", null, null, null);
        sdk.roleCreateEvent("10001", role);
        sdk.roleUpgradeEvent(10, "10001", role);
        answers();
        sdk.payResultEvent("order-1", true, 6.0, null, new PayParameter("order-1"));
        answers();
        sdk.payTrainEvent("10001", 12.0, new PayParameter("order-2"));
        answers();
        sdk.onPause(activity);
    }

    /** Lets the server's answers arrive: runs the main looper for a second. */
    private static void answers() throws InterruptedException {
        // 50 rounds of 20 ms give about one second. Each idle delivers whatever answers have been
        // posted by then, and nothing checks that they arrived.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
