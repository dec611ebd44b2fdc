// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk): a message as PushMessageReceiver hands it over.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private String content;

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    @Override
    public String toString() { return "MiPushMessage{content=" + content + "}"; }
}
