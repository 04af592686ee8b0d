/*
 * Checks each host event against a MockWebServer that stands in for the SDK server, mostly through
 * the shared CPSTools instance and sometimes through a fresh KuaiShouSDKImpl. Answers are posted
 * to the main looper, so await pumps it until the expected log text shows up. sent() then drains
 * the recorded form posts, and find picks one by path and type. Calls to the ad agent are seen
 * only as TurboAgent log lines, which count tallies since the last ShadowLog.reset.
 */
package com.norteria.kuaishousdk;

import static org.junit.Assert.*;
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
import com.norteria.sdkpubliclib.utils.BasePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** Each event the host tells the channel of, through CPSTools.getInstance(), against a scripted SDK server. */
@RunWith(RobolectricTestRunner.class)
public class KuaiShouSDKImplTest {

    /**
     * Calling url() starts the server. It is shared by every test, so requests from one test stay
     * queued until the next test drains them.
     */
    private static final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    static {
        // This must run before COMMON_URL is initialised, because its constants read the property
        // then. Stripping the trailing slash keeps the path single: ".../" plus "/sdk/report"
        // would otherwise give "//sdk/report".
        System.setProperty("sdk.server", server.url("").toString().replaceAll("/$", ""));
    }

    @Before
    public void setUp() throws Exception {
        // Restores the default report answer, a price of 0, because the pay test replaces it.
        answerReports(new MockResponse().setBody("{\"price\":0}"));
        // Drains requests left by earlier tests, so that each test's sent() sees only its own.
        sent();
        // The grant and the IMEI let DeviceInfo read "86001", which reports and logs are expected
        // to carry.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("86001");
        // Writes the two keys straight into the package's application info, where Util.getMetaData
        // reads them.
        Bundle metaData = new Bundle();
        metaData.putString("KS_APP_ID", "KS-1");
        metaData.putString("KS_APP_NAME", "Game");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        activity = Robolectric.buildActivity(Activity.class).get();
    }

    /**
     * entryIsOneProxyThatPassesFailuresOn checks that this is the same object on every call.
     */
    private static CPSSDKInterface sdk() {
        return CPSTools.getInstance();
    }

    /** Channel, device ids and activation, as the host starts the channel; waits for the "7" log's answer. */
    private void start(CPSSDKInterface sdk) throws Exception {
        // Clearing the log makes the await below count from zero, even when start runs twice in
        // one test.
        ShadowLog.reset();
        sdk.applicationInitParams(new CPSBean("ch-1"));
        sdk.initOaid(app, listener -> listener.oaid("id", false, "oaid-1", "vaid"));
        sdk.initAct(activity);
        // Exactly one answer log is expected after activation. Later awaits in the same test count
        // on from this one, so after register they wait for 2.
        await("接口返回", 1);
    }

    /**
     * The dispatcher replaces queued responses. Only report paths get the scripted answer; all
     * other paths get a plain success.
     */
    private static void answerReports(MockResponse answer) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // "/sdk/report" ends with "/report", while "/sdk/ad_log" does not and takes the
                // fixed body.
                return request.getPath().endsWith("/report") ? answer : new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\"}");
            }
        });
    }

    /** Runs the main looper until the log holds the text the given times, for 5 s at most. */
    private static void await(String text, int times) throws InterruptedException {
        // 500 rounds of 10 ms give 5 s at most, and the loop stops early once the count is
        // reached. Sleeping lets OkHttp's threads finish, and idle runs the callbacks they posted.
        for (int i = 0; i < 500 && count(text) < times; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The check is for equality, so a surplus of matching lines fails too; the text serves as
        // the failure message.
        assertEquals(text, times, count(text));
    }

    private static long count(String text) {
        // Tag and message are joined with a space, so "TurboAgent onPay 6.0" matches tag
        // TurboAgent with message "onPay 6.0".
        return ShadowLog.getLogs().stream().filter(item -> (item.tag + " " + item.msg).contains(text)).count();
    }

    /** The form fields of each request that reached the server since the last call, with its path. */
    private static List<Map<String, String>> sent() throws Exception {
        List<Map<String, String>> sent = new ArrayList<>();
        // A timeout of zero returns null at once when nothing is queued, so requests still in
        // flight are missed; callers drain only after an await.
        for (RecordedRequest request; (request = server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            Map<String, String> fields = new HashMap<>();
            fields.put("path", request.getPath());
            for (String pair : request.getBody().readUtf8().split("&")) {
                // Splitting at the first "=" keeps any later "=" in the value, and decoding turns
                // "+" and %-escapes back into text.
                String[] field = pair.split("=", 2);
                fields.put(field[0], URLDecoder.decode(field[1], "UTF-8"));
            }
            sent.add(fields);
        }
        return sent;
    }

    /** The sent report ("report") or log ("ad_log") of the type, or null. */
    private static Map<String, String> find(List<Map<String, String>> sent, String path, String type) {
        // Returns the first match by arrival order. When there is none it gives null, and a .get
        // on that null fails the test.
        return sent.stream().filter(f -> f.get("path").endsWith(path) && f.get("type").equals(type)).findFirst().orElse(null);
    }

    @Test
    public void entryIsOneProxyThatPassesFailuresOn() {
        assertSame(sdk(), sdk());
        // A null PayParameter must throw out of the shared entry rather than be caught inside it.
        assertThrows(NullPointerException.class, () -> sdk().payTrainEvent("uid", 1, null));
    }

    @Test
    public void channelGoesWithTheLogs() throws Exception {
        start(sdk());
        Map<String, String> log = find(sent(), "ad_log", "7");
        // The CPSBean's channel id is expected both as its own field and inside the JSON content.
        assertEquals("ch-1", log.get("jh_channel"));
        assertTrue(log.get("content").contains("\"jh_channel\":\"ch-1\""));
    }

    @Test
    public void deviceIdsGoWithReportsAndLogs() throws Exception {
        start(sdk());
        List<Map<String, String>> sent = sent();
        // Activation's report (type 1) and its log (type 7) are both checked for the same ids.
        for (Map<String, String> fields : new Map[]{find(sent, "report", "1"), find(sent, "ad_log", "7")}) {
            assertEquals("86001", fields.get("imei"));
            assertEquals("oaid-1", fields.get("oaid"));
        }
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(null);
        start(sdk());
        // With no IMEI, DeviceInfo sends the text "null".
        assertEquals("null", find(sent(), "report", "1").get("imei"));
    }

    @Test
    public void activationSetsUpKuaishouAndPostsSignedLog() throws Exception {
        start(sdk());
        List<Map<String, String>> sent = sent();
        assertEquals("2", find(sent, "report", "1").get("channel"));
        // The meta-data, the CPSBean channel and the OAID from initOaid's callback all reach the
        // agent's init, exactly once.
        assertEquals(1, count("TurboAgent init appId=KS-1 appName=Game channel=ch-1 oaid=oaid-1"));
        assertEquals(1, count("TurboAgent onAppActive"));
        Map<String, String> log = find(sent, "ad_log", "7");
        assertTrue(log.get("content").contains("\"data\":\"active\""));
        // The sign is the lowercase MD5 hex of the fixed string followed by the log's time field.
        // BigInteger(1, …) reads the digest as positive, and %032x pads it to 32 digits, matching
        // Cryptography.md5.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("SIGN_SALT_PLACEHOLDER" + log.get("time")).getBytes());
        assertEquals(String.format("%032x", new BigInteger(1, md5)), log.get("sign"));
    }

    @Test
    public void activationRefusedOrUnreachableLeavesReportingOff() throws Exception {
        // A separate instance keeps this test's failed activation away from the shared one.
        CPSSDKInterface channel = new KuaiShouSDKImpl();
        for (SocketPolicy policy : new SocketPolicy[]{SocketPolicy.KEEP_OPEN, SocketPolicy.DISCONNECT_AT_START}) {
            // A 500 status goes through onError; DISCONNECT_AT_START drops the connection instead.
            // In both cases NetUtils passes "" to the callback.
            answerReports(new MockResponse().setResponseCode(500).setBody("{}").setSocketPolicy(policy));
            start(channel);
            // The activation log is sent even when the report is refused.
            assertNotNull(find(sent(), "ad_log", "7"));
            channel.roleCreateEvent("uid", new RoleParameter("Hero", "1"));
            channel.onResume(activity);
            // "TurboAgent" matches every agent line, so neither init nor any later event may reach
            // the agent.
            assertEquals(0, count("TurboAgent"));
        }
    }

    @Test
    public void withoutMetaDataNothingIsReportedButEventsAreLogged() throws Exception {
        // With no bundle, each key read through Util.getMetaData gives null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        CPSSDKInterface channel = new KuaiShouSDKImpl();
        ShadowLog.reset();
        channel.initAct(activity);
        channel.registerEvent(true, null, null, new UserParameter("u1", "Ann", "ch-1"), null);
        await("接口返回", 1);
        List<Map<String, String>> sent = sent();
        // No activation report is expected without meta-data, yet the register log (type 1) still
        // goes out with the user name.
        assertNull(find(sent, "report", "1"));
        assertTrue(find(sent, "ad_log", "1").get("content").contains("Ann"));
    }

    @Test
    public void registerReportsTheUser() throws Exception {
        start(sdk());
        sdk().registerEvent(true, null, null, new UserParameter("u1", "Ann", "ch-1"), null);
        // Two answers: the one counted during start, plus the register's.
        await("接口返回", 2);
        List<Map<String, String>> sent = sent();
        assertEquals("u1", find(sent, "report", "2").get("user_id"));
        assertEquals(1, count("TurboAgent onRegister"));
        assertTrue(find(sent, "ad_log", "1").get("content").contains("Ann"));
    }

    @Test
    public void loginReportsNextDayStayOnceAfterAYesterdayStart() throws Exception {
        start(sdk());
        BasePreference preference = new BasePreference(app);
        sdk().loginEvent("u1", null, null, null);
        assertEquals(daysAgo(0), preference.getString("KS_START_APP_DAY"));
        // Days 2, 1, 1 give counts 0, 1, 1: a start two days back reports no next-day stay, and
        // yesterday reports it only once.
        for (int days : new int[]{2, 1, 1}) {
            preference.setString("KS_START_APP_DAY", daysAgo(days));
            sdk().loginEvent("u1", null, null, null);
            assertEquals(days == 2 ? 0 : 1, count("TurboAgent on2dayStay"));
        }
        await("接口返回", 2);
        assertEquals("u1", find(sent(), "ad_log", "9").get("user_id"));
    }

    private static String daysAgo(int days) {
        // days * 86400000L is that many 24-hour days in milliseconds. The L keeps the product
        // long, and the format matches TimeUtil.
        return new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - days * 86400000L);
    }

    @Test
    public void payReportsTheServersPriceOrTheAmount() throws Exception {
        start(sdk());
        sdk().payResultEvent("o-0", false, 6.0, null, null);
        // The exact count of 2 below means the failed payment o-0 is expected to send nothing that
        // gets answered.
        sdk().payResultEvent("o-1", true, 6.0, null, null);
        // With the server's price at 0, the agent gets the amount: 6.0.
        await("TurboAgent onPay 6.0", 1);
        await("接口返回", 2);
        List<Map<String, String>> sent = sent();
        assertEquals("6.0", find(sent, "report", "3").get("amount"));
        assertEquals("o-1", find(sent, "report", "3").get("order_sn"));
        assertEquals("o-1", find(sent, "ad_log", "3").get("order_sn"));
        answerReports(new MockResponse().setBody("{\"price\":3}"));
        sdk().payTrainEvent("uid", 12.0, new PayParameter("o-2"));
        // Now the server answers a price of 3, so 3.0 is sent rather than the 12.0 amount.
        await("TurboAgent onPay 3.0", 1);
        await("接口返回", 3);
        // The order number comes from the PayParameter, and sent() holds only requests since the
        // previous drain.
        assertEquals("o-2", find(sent(), "report", "3").get("order_sn"));
    }

    @Test
    public void roleCreatedIsTold() throws Exception {
        start(sdk());
        sdk().roleCreateEvent("uid", new RoleParameter("Hero", "0"));
        assertEquals(1, count("TurboAgent onGameCreateRole Hero"));
    }

    @Test
    public void roleUpgradeTellsVipLevelOnlyWhenItRises() throws Exception {
        start(sdk());
        sdk().roleUpgradeEvent(5, "uid", new RoleParameter("Hero", "3"));
        sdk().roleUpgradeEvent(6, "uid", new RoleParameter("Hero", "3"));
        sdk().roleUpgradeEvent(7, "uid", new RoleParameter("Hero", ""));
        await("接口返回", 2);
        // Level 7 is told once, even though its VIP level "" is empty.
        assertEquals(1, count("TurboAgent onGameUpgradeRole 7"));
        // The VIP level 3 is told once; the repeat at level 6 does not tell it again.
        assertEquals(1, count("TurboAgent onVipLevelUp 3"));
        assertTrue(find(sent(), "ad_log", "8").get("content").contains("\"vipLevel\":\"3\""));
    }

    @Test
    public void pagesAreTold() throws Exception {
        start(sdk());
        sdk().onResume(activity);
        sdk().onPause(activity);
        // The prefix match ignores the activity class name that the stub appends.
        assertEquals(1, count("TurboAgent onPageResume"));
        assertEquals(1, count("TurboAgent onPagePause"));
    }
}
