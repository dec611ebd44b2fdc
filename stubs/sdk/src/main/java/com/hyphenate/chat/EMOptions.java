// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: the IM client's options (kept as given).
package com.hyphenate.chat;

public class EMOptions {
    private boolean autoLogin = true;
    private String appKey;
    private String miAppId;
    private String miAppKey;

    public void setAutoLogin(boolean autoLogin) { this.autoLogin = autoLogin; }

    public void setAppKey(String appKey) { this.appKey = appKey; }

    public void setMipushConfig(String appId, String appKey) {
        this.miAppId = appId;
        this.miAppKey = appKey;
    }
}
