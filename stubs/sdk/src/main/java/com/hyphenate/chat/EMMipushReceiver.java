// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: its receiver of Xiaomi push messages (the app extends it).
package com.hyphenate.chat;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class EMMipushReceiver extends PushMessageReceiver {
}
