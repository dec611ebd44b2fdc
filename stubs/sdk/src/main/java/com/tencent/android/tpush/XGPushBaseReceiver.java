// Stand-in for Tencent TPNS push (com.tencent.android.tpush): the receiver the app extends. onReceive turns the
// stand-in's broadcasts into the callbacks: ACTION_PUSH_MESSAGE carries a message (extras "title", "content",
// "custom_content"), ACTION_FEEDBACK an operation result or a notification event (extra "type", one of TYPE_*).
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reads title, content and custom content from every intent before checking the action, so
 * notification events under ACTION_FEEDBACK get them too. An intent with another action, or a
 * feedback whose type is missing or unknown, reaches no callback. A missing error_code reads as 0,
 * the code XGPushManager sends on success.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_UNREGISTER = 2;
    public static final int TYPE_SET_TAG = 3;
    public static final int TYPE_DELETE_TAG = 4;
    public static final int TYPE_SET_ACCOUNT = 5;
    public static final int TYPE_DELETE_ACCOUNT = 6;
    public static final int TYPE_SET_ATTRIBUTE = 7;
    public static final int TYPE_DELETE_ATTRIBUTE = 8;
    public static final int TYPE_QUERY_TAGS = 9;
    public static final int TYPE_NOTIFICATION_CLICKED = 10;
    public static final int TYPE_NOTIFICATION_SHOWED = 11;

    @Override
    public final void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(title, content, custom));
            return;
        }
        if (!ACTION_FEEDBACK.equals(intent.getAction())) return;
        int code = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        String data = intent.getStringExtra(EXTRA_DATA);
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case TYPE_REGISTER: onRegisterResult(context, code, new XGPushRegisterResult(data)); break;
            case TYPE_UNREGISTER: onUnregisterResult(context, code); break;
            case TYPE_SET_TAG: onSetTagResult(context, code, data); break;
            case TYPE_DELETE_TAG: onDeleteTagResult(context, code, data); break;
            case TYPE_SET_ACCOUNT: onSetAccountResult(context, code, data); break;
            case TYPE_DELETE_ACCOUNT: onDeleteAccountResult(context, code, data); break;
            case TYPE_SET_ATTRIBUTE: onSetAttributeResult(context, code, data); break;
            case TYPE_DELETE_ATTRIBUTE: onDeleteAttributeResult(context, code, data); break;
            case TYPE_QUERY_TAGS: onQueryTagsResult(context, code, data, content); break;
            case TYPE_NOTIFICATION_CLICKED:
                onNotificationClickedResult(context, new XGPushClickedResult(title, content, custom)); break;
            case TYPE_NOTIFICATION_SHOWED:
                onNotificationShowedResult(context, new XGPushShowedResult(title, content, custom)); break;
            default: break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tag);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tag);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);
}
