// Stand-in for Tencent TPNS push (com.tencent.android.tpush): the SDK's settings. It keeps what it is given in
// memory; no vendor channel exists here to use them.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class XGPushConfig {
    static final Map<String, Object> SETTINGS = new HashMap<>();

    public static void setHuaweiDebug(boolean debug) { SETTINGS.put("huaweiDebug", debug); }

    public static void setMiPushAppId(Context context, String appId) { SETTINGS.put("miAppId", appId); }

    public static void setMiPushAppKey(Context context, String appKey) { SETTINGS.put("miAppKey", appKey); }

    public static void setOppoPushAppId(Context context, String appId) { SETTINGS.put("oppoAppId", appId); }

    public static void setOppoPushAppKey(Context context, String appKey) { SETTINGS.put("oppoAppKey", appKey); }

    public static void setMzPushAppId(Context context, String appId) { SETTINGS.put("mzAppId", appId); }

    public static void setMzPushAppKey(Context context, String appKey) { SETTINGS.put("mzAppKey", appKey); }

    public static void enableDebug(Context context, boolean debug) { SETTINGS.put("debug", debug); }

    public static void enableOtherPush(Context context, boolean enable) { SETTINGS.put("otherPush", enable); }
}
