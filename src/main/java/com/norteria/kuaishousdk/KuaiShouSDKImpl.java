/*
 * Reports a game's lifecycle events to the Kuaishou TurboAgent SDK and to the ad backend, through
 * NetUtils.sdkReport and a signed POST in updateKSLog. The expected order is this: initOaid fills
 * oaid and imei, applicationInitParams sets jh_channel, then initAct reads the manifest meta-data
 * and sends the activation report. Only a non-empty activation result sets isCanReport and
 * initializes TurboAgent, and most later TurboAgent calls check that flag. Login, register, pay,
 * role and VIP events each send their own report. The fields user_id, order_sn, oaid, imei and the
 * accumulated content JSON are shared by every report.
 */
package com.norteria.kuaishousdk;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.norteria.core.SDKCommonCallback;
import com.norteria.sdkpubliclib.UserParameter;
import com.norteria.sdkpubliclib.api.COMMON_URL;
import com.norteria.sdkpubliclib.cps.AbstractCPSImpl;
import com.norteria.sdkpubliclib.cps.CPSBean;
import com.norteria.sdkpubliclib.cps.CPSSDKInterface;
import com.norteria.sdkpubliclib.cps.CPSType;
import com.norteria.sdkpubliclib.cps.LoginParameter;
import com.norteria.sdkpubliclib.cps.PayParameter;
import com.norteria.sdkpubliclib.cps.RoleParameter;
import com.norteria.sdkpubliclib.cps.SPTools;
import com.norteria.sdkpubliclib.utils.BasePreference;
import com.norteria.sdkpubliclib.utils.CPSUtil;
import com.norteria.sdkpubliclib.utils.Cryptography;
import com.norteria.sdkpubliclib.utils.TimeUtil;
import com.norteria.sdkpubliclib.utils.Util;
import com.brivovex.sdk.union.common.DeviceInfo;
import com.brivovex.sdk.union.util.NetUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class KuaiShouSDKImpl extends AbstractCPSImpl {

    private final String TAG = "KS_TAG";
    private Context context;
    /**
     * Holds the last order number given to onPaySubmit and stays the string "null" until then; the
     * POST sends it with every log type, but it goes into content only for type "3".
     */
    String order_sn = "null"; //订单号
    /**
     * Like imei and oaid, this is the literal string "null" until set, and that string is what
     * gets sent.
     */
    private String user_id = "null"; //用户id
    private String imei = "null"; //设备imei
    private String jh_channel = "debug";//渠道号
    private String oaid = "null";
    /**
     * Passed as the first argument of every NetUtils.sdkReport call; the report kind is the second
     * argument: 1 activation, 2 register, 3 pay.
     */
    private int sdkChannel = 2; //广告渠道ID 快手
    /**
     * JSON string seeded in initKSSDK and rewritten by each updateKSLog, so a key written once
     * (for example vipLevel) stays in every later report.
     */
    private String content; //广告第三方字段

    /**
     * Set to true only inside the activation callback when the server result is non-empty, and
     * never reset.
     */
    private boolean isCanReport = false; //是否初始化报送（满足广告接入规则才可以上报）

    public KuaiShouSDKImpl() {
    }

    @Override
    public void init(Application application) {

    }

    @Override
    public void applicationInitParams(CPSBean cpsBean) {
        super.applicationInitParams(cpsBean);
        // jh_channel stays "debug" until this runs; it is used in content, in TurboConfig and in
        // every POST, so this must run before initAct.
        jh_channel = cpsBean.getChannelId();
        Log.d(TAG, "applicationInitParams: 快手 jh_channel = " + jh_channel);
    }

    @Override
    public void initAct(Activity activity) {
        String app_id = Util.getMetaData(activity, "KS_APP_ID"); //获取ksapp_id
        String app_name = Util.getMetaData(activity, "KS_APP_NAME"); //获取ksapp_name
        Log.d(TAG, "app_id = " + app_id + " , app_name = " + app_name);
        // If either meta-data value is empty, no activation report is sent, isCanReport stays
        // false and TurboAgent is never initialized.
        if (!TextUtils.isEmpty(app_id) && !TextUtils.isEmpty(app_name)) {
            initKSSDK(activity, app_id, app_name);
            Log.d(TAG, "快手sdk 初始化init");
        }
    }

    // 激活上报成功后才初始化快手sdk
    private void initKSSDK(Context context, String app_id, String app_name) {
        // This context is later used by BasePreference in loginEvent and roleUpgradeEvent.
        this.context = context;

        HashMap<String, String> content = new HashMap<>();
        content.put("app_id", app_id);
        content.put("app_name", app_name);
        content.put("jh_channel", jh_channel);
        this.content = CPSUtil.toContent(context, content);

        Log.d(TAG, "initAct: device_id:" + oaid);
        // imei and oaid are read here, so initOaid must already have run, or both go out as
        // "null".
        NetUtils.sdkReport(sdkChannel, 1, imei, oaid, null, null, null, new SDKCommonCallback() {
                    @Override
                    public void result(String result) {
                        // An empty result skips the TurboAgent setup, yet the activation log below
                        // is still sent.
                        if (TextUtils.isEmpty(result)) {
                        } else {
                            isCanReport = true;
                            // callApplicationOnCreate invokes this anonymous Application's
                            // onCreate directly, so the TurboAgent config, init and onAppActive
                            // run synchronously inside this callback.
                            Instrumentation instrumentation = new Instrumentation();
                            instrumentation.callApplicationOnCreate(new Application() {
                                @Override
                                public void onCreate() {
                                    super.onCreate();
                                    TurboConfig turboConfig =
                                            TurboConfig.TurboConfigBuilder.create(context)
                                                    .setAppId(app_id)
                                                    .setAppName(app_name)
                                                    .setOAIDProxy(new OAIDProxy() {
                                                        @Override
                                                        public String getOAID() {
                                                            Log.d("快手", "getOAID: " + oaid);
                                                            return oaid;
                                                        }
                                                    })
                                                    .setAppChannel(jh_channel)
                                                    .setEnableDebug(false)
                                                    .build();

                                    TurboAgent.init(turboConfig);
                                    TurboAgent.onAppActive();
                                }
                            });
                        }
                        updateKSLog("7", "active"); //激活日志上报
                        SPTools.d(" 快手sdk active");
                    }
                }
        );
    }

    @Override
    public void initOaid(Context context, final CPSSDKInterface.CPSCallbackListener<CPSSDKInterface.DeviceIdCallBack> activate) {
        this.context = context;
        // The callback only stores oaid when the listener calls it; imei is read right after,
        // whether or not that has happened yet.
        activate.oaid(new CPSSDKInterface.DeviceIdCallBack() {
            @Override
            public void oaid(String id, boolean limitOaid, String oaid, String vaid) {
                KuaiShouSDKImpl.this.oaid = oaid;
            }
        });
        imei = DeviceInfo.getInstance(context).getIMEIDefaultNull();
    }

    @Override
    public void loginEvent(String user_id, String imei, CPSType.LoginState login_state, LoginParameter loginParameter) {
        // The imei, login_state and loginParameter arguments are not used; only user_id is kept,
        // for later reports.
        this.user_id = user_id;

        Log.i("KS", "次留上报0");
        BasePreference basePreference = new BasePreference(context);
        String startAppDay = basePreference.getString("KS_START_APP_DAY");
        // 是否已经上报到第二天了。
        boolean upForSecondDay = basePreference.getBoolean("KS_SECOND_START_APP_DAY_UP");
        String nowDay = TimeUtil.nowDay();
        boolean isUpForSecondDay = false;
        Log.i("KS", "次留上报1");
        // The first login ever only records today; the retention check starts from the next login.
        if (TextUtils.isEmpty(startAppDay)) {
            //首次启动，记录启动日期
            basePreference.setString("KS_START_APP_DAY", nowDay);
            Log.i("KS", "次留上报2");

        } else {

            // Example: first login recorded on day D, next login on D+1 passes this check once and
            // sets the flag, so a third login never reports again; a first return on D+2 or later
            // never matches, because the start day is never updated.
            if (TimeUtil.isYesterday(startAppDay) && !upForSecondDay) {
                //游戏时间是昨天，且未上报过第二天，则进行上报。
                isUpForSecondDay = true;
                //置第二天已上报值为true
                basePreference.setBoolean("KS_SECOND_START_APP_DAY_UP", true);
                Log.i("KS", "次留上报3");
            }
        }

        if (isUpForSecondDay) {
            //次留上报
            Log.i("KS", "次留上报4");
            // The TurboAgent call needs isCanReport, but the backend log on the next line is sent
            // either way.
            if (isCanReport) {
                TurboAgent.on2dayStay();
            }
            updateKSLog("9", "second_day_up"); //次留上报日志上报
        }

        Log.i("KS", "次留上报5");
    }

    @Override
    public void logoutEvent() {

    }

    @Override
    public void registerEvent(boolean b, CPSType.RegisterType registerType, String s, UserParameter userParameter, String s1) {
        // When userParameter is null, jo stays empty and user_id keeps its previous value.
        JSONObject jo = new JSONObject();
        if (userParameter != null) {
            user_id = userParameter.getUserId();
            try {
                jo.put("user_id", userParameter.getUserId());
                jo.put("user_name", userParameter.getUserName());
                jo.put("jh_channel", userParameter.getJh_channel());
            } catch (JSONException e) {
                Log.d(TAG, "registerEvent: " + e.toString());
                e.printStackTrace();
            }
        }
        register(jo);
    }

    private void onPaySubmit(String orderSN, double purchaseAmount, PayParameter payParams) {
        order_sn = orderSN;

        // Pay report, kind 3; the amount is sent as text, e.g. 30.0 becomes "30.0".
        NetUtils.sdkReport(sdkChannel, 3, imei, oaid,
                user_id, String.valueOf(purchaseAmount), orderSN, new SDKCommonCallback() {
                    @Override
                    public void result(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // optInt gives 0 when "price" is missing or not numeric. Example:
                                // a response without price reports 30.0, while {"price":12}
                                // reports 12.
                                int rebate = jsonObject.optInt("price");
                                //price 为 0 时按原充值金额上报
                                if (rebate == 0) {
                                    TurboAgent.onPay(purchaseAmount);
                                } else {
                                    TurboAgent.onPay(rebate);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        Log.e(TAG, "onPaySubmit: purchaseAmount" + purchaseAmount);

        // Sent at once without waiting for the server reply; order_sn was already set above, so
        // the type "3" log carries it.
        updateKSLog("3", String.valueOf(purchaseAmount)); //付费日志上报

    }

    @Override
    public void payResultEvent(String cpOrderNumber, boolean payResult, double payPrice, CPSType.PayType payType, PayParameter payParams) {
        // Failed payments are not reported at all.
        if (payResult) {
            onPaySubmit(cpOrderNumber, payPrice, payParams);
        }
    }

    @Override
    public void payTrainEvent(String agentConfigUid, double amount, PayParameter payParams) {
        // Reports every call without a success check; payParams must be non-null because the order
        // number comes from it.
        onPaySubmit(payParams.getOrder_number(), amount, payParams);
        Log.e(TAG, "payTrainEvent: amount:" + amount + ".." + "payParams:" + payParams.toString());
    }

    @Override
    public void roleCreateEvent(String agentConfigUid, RoleParameter roleParameter) {
        if (isCanReport) {
            TurboAgent.onGameCreateRole(roleParameter.rolename);//游戏角色创建上报
            SPTools.d("快手：角色创建上报");
        }
    }

    @Override
    public void roleUpgradeEvent(int level, String agentConfigUid, RoleParameter roleParameter) {

        //VIP等级变化
        int currentVipLevel = Integer.parseInt(TextUtils.isEmpty(roleParameter.getVip_level()) ? "0" : roleParameter.getVip_level());
        Log.d(TAG, "roleUpgradeEvent: currentVipLevel :" + currentVipLevel);
        //获取历史vip等级
        BasePreference basePreference = new BasePreference(context);
        //获取上次 vip等级
        int lastVipLevel = Integer.parseInt(TextUtils.isEmpty(basePreference.getString("KS_VIP_LEVEL")) ? "0" : basePreference.getString("KS_VIP_LEVEL"));
        Log.d(TAG, "roleUpgradeEvent: lastVipLevel :" + lastVipLevel);

        //角色升级等级变化 此处 区分 VIP等级上报 和 角色升级 不能混用
        if (isCanReport) {
            TurboAgent.onGameUpgradeRole(level); //游戏角色升级上报
            Log.d(TAG, "roleUpgradeEvent : " + level);
            //Vip等级变化
            if (currentVipLevel > lastVipLevel) {
                if (isCanReport) {
                    TurboAgent.onVipLevelUp(currentVipLevel);
                }
                updateKSLog("8", String.valueOf(currentVipLevel)); //vip等级上报
                basePreference.setString("KS_VIP_LEVEL", String.valueOf(currentVipLevel)); //设置VIP等级值
            }
        }

    }

    /**
     * 注册日志上报
     *
     * @param jo 注册信息
     */
    public void register(JSONObject jo) {
        //快手 注册上报
        NetUtils.sdkReport(sdkChannel, 2, imei, oaid, user_id, null, null, new SDKCommonCallback() {
            @Override
            public void result(String result) {
                if (!TextUtils.isEmpty(result)) { //请求成功
                    TurboAgent.onRegister(); //注册上报
                }
                updateKSLog("1", jo.toString()); //注册日志上报
                Log.d(TAG, "快手sdk register(" + jo.toString() + ")");
            }
        });

    }

    /**
     * 统一上报 日志
     *
     * @param type 类型  注册 登陆 付费 次留 VIP level 激活
     */
    private void updateKSLog(String type, String content) {

        int intType = 0;

        // Maps the external type code to an index used only for the log label, e.g. "7" becomes 3,
        // which becomes 激活; an unknown code becomes -1 and the label stays "null".
        switch (type) {
            case "1": //注册类型上报
                intType = 0;
                break;
            case "2": //登陆次数上报
                intType = 1;
                break;
            case "3": //付费类型上报
                intType = 2;
                break;
            case "7": //激活
                intType = 3;
                break;
            case "8": //Vip等级
                intType = 4;
                break;
            case "9": //次留上报
                intType = 5;
                break;
            default:
                intType = -1;
        }

        String typeStr = "null";
        switch (intType) {
            case 0:
                typeStr = "注册";
                break;
            case 1:
                typeStr = "登录";
                break;
            case 2:
                typeStr = "付费";
                break;
            case 3:
                typeStr = "激活";
                break;
            case 4:
                typeStr = "vip等级";
                break;
            case 5:
                typeStr = "次留";
                break;
        }

        Log.d("快手日志上报", "上报类型：" + typeStr + "  上报内容：" + content + " \n" +
                "imei or oaid: " + imei + "---oaid---:" + oaid);

        try {
            // Starts from the accumulated content; if content is still null because initKSSDK
            // never ran, it starts from an empty object.
            JSONObject jo = this.content == null ? new JSONObject() : new JSONObject(this.content);
            jo.put("data", content);
            // user_id defaults to the non-empty string "null", so this key is normally present
            // even before login.
            if (!TextUtils.isEmpty(user_id)) {
                jo.put("user_id", user_id);
            }
            // Non-pay logs overwrite order_sn in content with "null", but the order_sn POST
            // parameter below still sends the field value.
            if (type.equals("3")) {
                if (!TextUtils.isEmpty(order_sn)) {
                    jo.put("order_sn", order_sn);
                }
            } else {
                jo.put("order_sn", "null");
            }

            if (type.equals("8")) { //vip等级
                jo.put("vipLevel", content);
            }

            // Written back, so the next report builds on this JSON.
            this.content = jo.toString();
        } catch (JSONException e) {
            Log.e(TAG, "updateKSLog: " + e.getMessage());
        }
        // 签名：md5(密钥 + 当前 10 位时间戳)
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = Cryptography.md5("SIGN_SALT_PLACEHOLDER" + time);

        Log.d("快手日志上报", "  上报内容：this.content" + this.content);

        //开始请求
        OkHttpUtils.post()
                .url(COMMON_URL.AD_URL)
                .addParams("time", time)
                .addParams("jh_channel", jh_channel)
                .addParams("channel_type", "3")
                .addParams("user_id", user_id)
                .addParams("type", type)
                .addParams("imei", imei)
                .addParams("order_sn", order_sn)
                .addParams("content", this.content)
                .addParams("oaid", oaid)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network errors are only logged and never retried.
                        SPTools.d("快手日志上报-接口返回错误：" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            // Both branches log the server msg; the code value does not change any
                            // state.
                            if (jo.optInt("code") == 200) {
                                SPTools.d("快手日志上报-接口返回:" + jo.optString("msg"));
                            } else {
                                SPTools.d("快手日志上报-接口返回:" + jo.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SPTools.d("快手日志上报-接口返回异常：" + e.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onResume(Activity act) {
        // The base class runs first; the TurboAgent page tracking runs only after a successful
        // activation.
        super.onResume(act);
        if (isCanReport) {
            TurboAgent.onPageResume(act);
        }
    }

    @Override
    public void onPause(Activity act) {
        // Mirrors onResume, so page pause is tracked only once isCanReport is true.
        super.onPause(act);
        if (isCanReport) {
            TurboAgent.onPagePause(act);
        }
    }
}
