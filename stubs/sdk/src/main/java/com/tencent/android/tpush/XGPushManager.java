// Stand-in for Tencent TPNS push (com.tencent.android.tpush): registration and account binding, kept in the
// app's SharedPreferences "XGPushManager" (key "token", and "accounts" as "type:name" entries). Each operation
// answers its callback at once and tells the app's XGPushBaseReceiver through an XGPushBaseReceiver.ACTION_FEEDBACK
// broadcast, as the SDK does.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {

    public enum AccountType {
        UNKNOWN(0);

        private final int value;

        AccountType(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    public static class AccountInfo {
        public int accountType;
        public String accountName;

        public AccountInfo(int accountType, String accountName) {
            this.accountType = accountType;
            this.accountName = accountName;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("XGPushManager", Context.MODE_PRIVATE);
    }

    /** Hands back this install's token, made on the first registration. */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        feedback(context, XGPushBaseReceiver.TYPE_REGISTER, 0, token);
        if (callback != null) callback.onSuccess(token, 0);
    }

    /** Binds the accounts to the registered token; an account of the same type and name is replaced. */
    public static void upsertAccounts(Context context, List<AccountInfo> accounts, XGIOperateCallback callback) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString("token", null);
        if (token == null) {
            if (callback != null) callback.onFail(null, -1, "not registered");
            return;
        }
        Set<String> bound = new HashSet<>(prefs.getStringSet("accounts", new HashSet<String>()));
        StringBuilder names = new StringBuilder();
        for (AccountInfo account : accounts) {
            bound.add(account.accountType + ":" + account.accountName);
            names.append(names.length() == 0 ? "" : ",").append(account.accountName);
        }
        prefs.edit().putStringSet("accounts", bound).apply();
        feedback(context, XGPushBaseReceiver.TYPE_SET_ACCOUNT, 0, names.toString());
        if (callback != null) callback.onSuccess(token, 0);
    }

    /** Unbinds every account of this device. */
    public static void clearAccounts(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().remove("accounts").apply();
        feedback(context, XGPushBaseReceiver.TYPE_DELETE_ACCOUNT, 0, "");
        if (callback != null) callback.onSuccess(prefs.getString("token", null), 0);
    }

    private static void feedback(Context context, int type, int errorCode, String data) {
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(context.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, type)
                .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, errorCode)
                .putExtra(XGPushBaseReceiver.EXTRA_DATA, data));
    }
}
