// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk), which no registry here serves: the receiver the app extends.
// onReceive turns the stand-in's broadcasts into the callbacks: ACTION_MESSAGE with extra "kind" (KIND_ARRIVED,
// KIND_CLICKED, KIND_PASS_THROUGH) and "content"; ACTION_COMMAND with "command", "result_code", "reason" and
// "register" (true for a registration result).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A message whose kind is missing or unrecognised is handled as arrived, a command without the
 * register flag goes to onCommandResult, and each callback does nothing until a subclass overrides
 * it.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_COMMAND = "com.xiaomi.mipush.COMMAND_RESULT";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_CLICKED = "clicked";
    public static final String KIND_PASS_THROUGH = "pass_through";

    public PushMessageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            MiPushMessage message = new MiPushMessage();
            message.setContent(intent.getStringExtra("content"));
            String kind = intent.getStringExtra("kind");
            if (KIND_CLICKED.equals(kind)) onNotificationMessageClicked(context, message);
            else if (KIND_PASS_THROUGH.equals(kind)) onReceivePassThroughMessage(context, message);
            else onNotificationMessageArrived(context, message);
        } else if (ACTION_COMMAND.equals(intent.getAction())) {
            MiPushCommandMessage message = new MiPushCommandMessage(intent.getStringExtra("command"),
                    intent.getLongExtra("result_code", 0), intent.getStringExtra("reason"));
            if (intent.getBooleanExtra("register", false)) onReceiveRegisterResult(context, message);
            else onCommandResult(context, message);
        }
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
