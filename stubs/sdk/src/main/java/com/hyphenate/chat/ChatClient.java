// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: the helpdesk client. No helpdesk server is reachable here: login accepts
// any non-empty user name and password (others get error 202) and then counts as connected; conversations and
// messages live in memory (see ChatManager).
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.manager.EmojiconManager;
import com.hyphenate.util.PathUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatClient {
    private static final ChatClient INSTANCE = new ChatClient();

    public static class Options {
        private String appkey;
        private String tenantId;
        private boolean consoleLog;
        private boolean agentInputState;
        private boolean visitorWaitCount;
        private String miAppId;
        private String miAppKey;

        public Options setAppkey(String appkey) { this.appkey = appkey; return this; }

        public Options setTenantId(String tenantId) { this.tenantId = tenantId; return this; }

        public Options setConsoleLog(boolean consoleLog) { this.consoleLog = consoleLog; return this; }

        public Options showAgentInputState() { agentInputState = true; return this; }

        public Options showVisitorWaitCount() { visitorWaitCount = true; return this; }

        public Options setMipushConfig(String appId, String appKey) {
            miAppId = appId;
            miAppKey = appKey;
            return this;
        }
    }

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected(int errorCode);
    }

    private final ChatManager chatManager = new ChatManager();
    private final EmojiconManager emojiconManager = new EmojiconManager();
    private final List<ConnectionListener> connectionListeners = new ArrayList<>();
    private Context context;
    private Options options;
    private String currentUser;

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    /**
     * The options are only stored here, and nothing reads the app key or tenant id. The SDK uses
     * them to reach its helpdesk server.
     */
    public void init(Context context, Options options) {
        this.context = context;
        this.options = options;
        PathUtil.getInstance().initDirs(context);
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (!connectionListeners.contains(listener)) connectionListeners.add(listener);
    }

    /**
     * Here the listeners and the callback run at once on the caller's thread, while the SDK logs
     * in asynchronously.
     */
    public void login(String userName, String password, Callback callback) {
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            if (callback != null) callback.onError(202, "user name or password is empty");
            return;
        }
        currentUser = userName;
        for (ConnectionListener listener : new ArrayList<>(connectionListeners)) listener.onConnected();
        if (callback != null) callback.onSuccess();
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public void logout(boolean unbindToken, Callback callback) {
        currentUser = null;
        if (callback != null) callback.onSuccess();
    }

    public String currentUserName() {
        return currentUser;
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    public EmojiconManager emojiconManager() {
        return emojiconManager;
    }
}
