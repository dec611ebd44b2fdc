/*
 * Holds the customer-service chat module's global state in static fields and sets up the chat SDKs
 * once per process. initChat must run first: it stores UI resources and callbacks, initializes
 * EMClient, ChatClient and ChatProvider, and registers connection and process-lifecycle observers.
 * login then reads stored credentials, marks the session connected, and fills the shared
 * conversation lists and the unread total. refreshConversationList and refreshUnreadSize update
 * those values later, and logout clears the connected flag. The unread total is broadcast to
 * receivers under the key chat_refresh_unread_size.
 */
package com.velvevo.chat;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.velvevo.chat.bean.ChatUserMsgBean;
import com.velvevo.pub.util.ConstantKt;
import com.velvevo.pub.util.HelperUtilKt;
import com.velvevo.pub.util.ReceiverUtilKt;
import com.velvevo.pub.util.SharedPreUtilKt;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Conversation;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.model.AgentIdentityInfo;
import com.hyphenate.helpdesk.model.QueueIdentityInfo;

import java.util.ArrayList;
import java.util.Hashtable;

public class ChatConstant {
    public static final String BUNDLE_ACTIVITY_FROM_NOTICE = "activity_from_notice";//通知栏进入标志
    static final String CHAT_ACTIVITY_ACTION = "android.velvevo.chat.Content";//通知栏跳转目标
    static final int CHAT_NOTICE_ID = 400;

    /**
     * Kept in step with CHAT_CONVERSATION_ID_LIST: both are cleared and filled together, so index
     * i of one matches index i of the other.
     */
    public static final ArrayList<Conversation> CHAT_CONVERSATION_LIST = new ArrayList<>();//会话集合
    public static final ArrayList<String> CHAT_CONVERSATION_ID_LIST = new ArrayList<>();//会话ID集合
    public static ChatUserMsgBean CHAT_USER_MSG = null;//聊天用户信息
    /**
     * Conversation whose messages are left out of the unread total.
     */
    public static String CHAT_CUR_CONVERSATION_ID = "";//当前会话id
    public static String CHAT_CS_SERVICE = "";//客服
    public static String CHAT_CS_SERVICE_NAME = "";//客服名称
    public static AgentIdentityInfo CHAT_CS_AGENT = null;//专属客服
    public static QueueIdentityInfo CHAT_CS_QUEUE = null;//客服组
    /**
     * This default and the resource defaults below apply unless initChat receives a value other
     * than -1 for the matching argument.
     */
    public static int CHAT_CS_SERVICE_DRAWABLE = R.drawable.chat_layer_cs_avatar_default;//通知客服头像
    private static boolean CHAT_IS_INIT = false; //是否初始化
    public static int CHAT_SELECT_MEDIA_STYLE = -1;//选择图片样式
    public static int CHAT_SELECT_FILE_STYLE = -1;//选择文件样式
    public static int CHAT_DRAWABLE_EXTEND_OPEN = R.mipmap.chat_extend_open;
    public static int CHAT_DRAWABLE_EXTEND_CLOSE = R.mipmap.chat_extend_close;
    public static int CHAT_DRAWABLE_RECORDER = R.mipmap.chat_recorder;
    public static int CHAT_DRAWABLE_KEYBOARD = R.mipmap.chat_keyboard;
    public static int CHAT_DRAWABLE_SMILE = R.mipmap.chat_smile;
    public static int CHAT_THEME = R.style.ChatActivityStyle_Default;//主题
    public static ChatClickBack CHAT_CLICK_BACK = null;//返回按钮点击回调
    /**
     * A default fragment is created when the class loads; initChat replaces it only when given a
     * non-null one.
     */
    public static ChatFragment CHAT_FRAGMENT = new ChatFragment();
    /**
     * Set true only by a successful login, and set false on disconnect or logout; onConnected does
     * not change it.
     */
    public static boolean CHAT_IS_CONNECT = false;//是否已连接
    public static int CHAT_UNREAD_NUM = 0;//未读消息数量
    /**
     * Filled from the selectService argument of initChat.
     */
    static int CHAT_CS_SERVICE_BITMAP = R.drawable.chat_icon_cs_default;//头像

    public static void initChat(String appKey, String tenantId,
                                String customerService, String customerServiceName,
                                String agentIdentity, String queueIdentity,
                                String miKey, String miValue,
                                int serviceDrawable, int selectService, int selectMediaStyle, int selectFileStyle,
                                int extendOpen, int extend_Close, int recorder, int keyboard, int smile,
                                ChatFragment chatFragment, int chatTheme,
                                ChatClient.ConnectionListener connectionListener,
                                ChatClickBack clickBack, boolean isConsoleDebug) {
        // Runs once: CHAT_IS_INIT is set at the very end, so any later call does nothing, whatever
        // its arguments, and cannot change the resources or callbacks already stored.
        if (!CHAT_IS_INIT) {
            ConstantKt.LogUtil_d("ChatConstant", "initChat");
            // The service id and name are stored as given, null included, while the agent and
            // queue objects are built only for non-empty strings and otherwise stay null.
            CHAT_CS_SERVICE = customerService;
            CHAT_CS_SERVICE_NAME = customerServiceName;
            if (agentIdentity != null && !agentIdentity.isEmpty()) {
                CHAT_CS_AGENT = new AgentIdentityInfo(agentIdentity);
            }
            if (queueIdentity != null && !queueIdentity.isEmpty()) {
                CHAT_CS_QUEUE = new QueueIdentityInfo(queueIdentity);
            }
            if (serviceDrawable != -1) {
                CHAT_CS_SERVICE_DRAWABLE = serviceDrawable;
            }
            if (selectService != -1) {
                CHAT_CS_SERVICE_BITMAP = selectService;
            }
            if (selectFileStyle != -1) {
                CHAT_SELECT_FILE_STYLE = selectFileStyle;
            }
            if (selectMediaStyle != -1) {
                CHAT_SELECT_MEDIA_STYLE = selectMediaStyle;
            }
            if (extendOpen != -1) {
                CHAT_DRAWABLE_EXTEND_OPEN = extendOpen;
            }
            if (extend_Close != -1) {
                CHAT_DRAWABLE_EXTEND_CLOSE = extend_Close;
            }
            if (recorder != -1) {
                CHAT_DRAWABLE_RECORDER = recorder;
            }
            if (keyboard != -1) {
                CHAT_DRAWABLE_KEYBOARD = keyboard;
            }
            if (smile != -1) {
                CHAT_DRAWABLE_SMILE = smile;
            }
            // Example: chatTheme -1 keeps ChatActivityStyle_Default, while any other id, including
            // 0, replaces it.
            if (chatTheme != -1) {
                CHAT_THEME = chatTheme;
            }
            if (clickBack != null) {
                CHAT_CLICK_BACK = clickBack;
            }
            if (chatFragment != null) {
                CHAT_FRAGMENT = chatFragment;
            }
            /*-----------环信客服初始化用户相关进入设置 Start-----------*/
            EMOptions emOptions = new EMOptions();
            // 不自动登录
            emOptions.setAutoLogin(false);
            // 设置AppKey
            emOptions.setAppKey(appKey);
            //小米设置
            if (HelperUtilKt.isXiaomi()) {
                // The same two push values are passed to both the EMClient and the ChatClient
                // options when the device check passes.
                emOptions.setMipushConfig(miKey, miValue);
            }
            // EMClient is initialized before ChatClient and ChatProvider, each with the
            // application object from ConstantKt.
            EMClient.getInstance().init(ConstantKt.PUBLIC_APPLICATION, emOptions);
            /*-----------环信客服初始化用户相关进入设置 end-----------*/


            /*-----------环信客服进入设置 Start-----------*/
            ChatClient.Options options = new ChatClient.Options();
            // 设置AppKey
            options.setAppkey(appKey);
            // 设置租户Id
            options.setTenantId(tenantId);
            // 设置是否打印请求日志
            options.setConsoleLog(isConsoleDebug);
            // 显示坐席输入状态
            options.showAgentInputState();
            // 显示排队人数
            options.showVisitorWaitCount();
            //小米推送设置
            if (HelperUtilKt.isXiaomi()) {
                options.setMipushConfig(miKey, miValue);
            }
            ChatClient.getInstance().init(ConstantKt.PUBLIC_APPLICATION, options);

            /*-----------环信客服初始化获取消息相关进入设置 Start-----------*/
            ChatProvider.getInstance().init(ConstantKt.PUBLIC_APPLICATION);
            // 设置通知栏点击跳转
            ChatProvider.getInstance().getNotifier().setNotifierSetting(ChatConstant::gotoChatActivity);
            /*-----------环信客服初始化获取消息相关进入设置 end-----------*/
            //监听服务连接
            ChatClient.getInstance().addConnectionListener(new ChatClient.ConnectionListener() {
                @Override
                public void onConnected() {
                    ConstantKt.LogUtil_d("ChatConstant", "连接成功");
                    // The caller's listener is optional; this wrapper logs each event and forwards
                    // it only when a listener was given.
                    if (connectionListener != null) {
                        connectionListener.onConnected();
                    }
                }

                @Override
                public void onDisconnected(int errorCode) {
                    // Codes 1, 200, 202, 204, 206 and 207 get a fixed log line; any other code is
                    // only forwarded.
                    switch (errorCode) {
                        case 207:
                            ConstantKt.LogUtil_d("ChatConstant", "onDisconnected-账户被删除");
                            break;
                        case 206:
                            ConstantKt.LogUtil_d("ChatConstant", "onDisconnected-账户在另外一台设备登录");
                            break;
                        case 200:
                            ConstantKt.LogUtil_d("ChatConstant", "onDisconnected-用户已登录");
                            break;
                        case 204:
                            ConstantKt.LogUtil_d("ChatConstant", "onDisconnected-不存在此用户");
                            break;
                        case 202:
                            ConstantKt.LogUtil_d("ChatConstant", "onDisconnected-用户id或密码错误");
                            break;
                        case 1:
                            ConstantKt.LogUtil_d("ChatConstant", "onDisconnected-未细分的错误");
                            break;
                        default:
                            break;
                    }
                    // The flag is cleared for every code before the caller's listener runs, so
                    // that listener already sees false.
                    CHAT_IS_CONNECT = false;
                    if (connectionListener != null) {
                        connectionListener.onDisconnected(errorCode);
                    }
                }
            });
            //监听退出应用
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new ChatProcessObserver());
            //标记初始化完成
            CHAT_IS_INIT = true;
        }
    }

    /**
     * 登录
     *
     * @param callback 回调
     */
    public static void login(Callback callback) {
        // Credentials come from shared preferences; when a key is absent, the empty default is
        // sent to the server as is.
        String chatId = SharedPreUtilKt.getSharedPreString("sp_chat_user_id", "");
        String chatPwd = SharedPreUtilKt.getSharedPreString("sp_chat_user_pwd", "");
        ChatClient.getInstance().login(chatId, chatPwd, new Callback() {
            @Override
            public void onSuccess() {
                ConstantKt.LogUtil_d("ChatConstant", "聊天登录成功");
                // The flag is set and the lists rebuilt before the caller's onSuccess, so that
                // callback can read CHAT_CONVERSATION_LIST and CHAT_UNREAD_NUM directly.
                CHAT_IS_CONNECT = true;
                initConversationList();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int i, String s) {
                ConstantKt.LogUtil_d("ChatConstant", "聊天登录失败");
                if (callback != null) {
                    callback.onError(i, s);
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * 退出登录
     *
     * @param callback 回调
     */
    public static void logout(Callback callback) {
        // When no earlier login is recorded, the caller gets onSuccess at once, no logout request
        // is made, and CHAT_IS_CONNECT is left unchanged.
        if (ChatClient.getInstance().isLoggedInBefore()) {
            ChatClient.getInstance().logout(true, new Callback() {
                @Override
                public void onSuccess() {
                    ConstantKt.LogUtil_d("ChatConstant", "聊天退出成功");
                    CHAT_IS_CONNECT = false;
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    ConstantKt.LogUtil_d("ChatConstant", "聊天退出失败");
                    if (callback != null) {
                        callback.onError(i, s);
                    }
                }

                @Override
                public void onProgress(int i, String s) {
                    if (callback != null) {
                        callback.onProgress(i, s);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * 初始化会话列表
     */
    private static void initConversationList() {
        // Iteration follows the Hashtable key set, which has no defined order, so list order may
        // differ between calls.
        Hashtable<String, Conversation> conversations = ChatClient.getInstance().chatManager().getAllConversations();
        ConstantKt.LogUtil_d("ChatConstant", "会话数量=" + conversations.size());
        CHAT_UNREAD_NUM = 0;
        CHAT_CONVERSATION_LIST.clear();
        CHAT_CONVERSATION_ID_LIST.clear();
        for (String id : conversations.keySet()) {
            Conversation conversation = conversations.get(id);
            // Example: conversation A with 3 unread and B with 2, with B current, gives
            // CHAT_UNREAD_NUM 3; null entries are skipped for both the total and the lists.
            if (!id.equals(CHAT_CUR_CONVERSATION_ID) && null != conversation) {
                CHAT_UNREAD_NUM += conversation.unreadMessagesCount();
            }
            if (null != conversation) {
                CHAT_CONVERSATION_LIST.add(conversation);
                CHAT_CONVERSATION_ID_LIST.add(id);
            }
        }
        ConstantKt.LogUtil_d("ChatConstant", "未读数量=" + CHAT_UNREAD_NUM);
        // Receivers registered for chat_refresh_unread_size get the new total in the last
        // argument.
        ReceiverUtilKt.notifyReceivers("chat_refresh_unread_size", null, "", -1, CHAT_UNREAD_NUM);
    }

    /**
     * 刷新会话列表
     */
    public static void refreshConversationList() {
        // Rebuilds the lists the same way initConversationList does but leaves CHAT_UNREAD_NUM and
        // the broadcast alone; call refreshUnreadSize afterwards when the total must follow.
        Hashtable<String, Conversation> conversations = ChatClient.getInstance().chatManager().getAllConversations();
        ConstantKt.LogUtil_d("ChatConstant", "会话数量=" + conversations.size());
        CHAT_CONVERSATION_LIST.clear();
        CHAT_CONVERSATION_ID_LIST.clear();
        for (String id : conversations.keySet()) {
            Conversation conversation = conversations.get(id);
            if (null != conversation) {
                CHAT_CONVERSATION_LIST.add(conversation);
                CHAT_CONVERSATION_ID_LIST.add(id);
            }
        }
    }

    /**
     * 刷新未读消息数量
     */
    public static void refreshUnreadSize() {
        CHAT_UNREAD_NUM = 0;
        // Sums over the cached list rather than asking ChatClient, so it covers only conversations
        // present at the last rebuild, each with its current unread count; the current
        // conversation is matched by conversationId(), not by a map key.
        for (Conversation conversation : CHAT_CONVERSATION_LIST) {
            if (!conversation.conversationId().equals(CHAT_CUR_CONVERSATION_ID)) {
                CHAT_UNREAD_NUM += conversation.unreadMessagesCount();
            }
        }
        ConstantKt.LogUtil_d("ChatConstant", "未读数量=" + CHAT_UNREAD_NUM);
        ReceiverUtilKt.notifyReceivers("chat_refresh_unread_size", null, "", -1, CHAT_UNREAD_NUM);
    }

    /**
     * 跳转聊天页面，通知栏点击使用
     *
     * @return 意图
     */
    public static Intent gotoChatActivity() {
        Intent intentAction = new Intent(CHAT_ACTIVITY_ACTION);
        // NEW_TASK lets the intent start an activity from a non-activity context such as a
        // notification, and CLEAR_TASK clears that task first, so the chat screen becomes its
        // root.
        intentAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The receiving screen can read this extra to tell a notification entry from a normal one.
        intentAction.putExtra(BUNDLE_ACTIVITY_FROM_NOTICE, true);
        return intentAction;
    }

    /**
     * 有关业务点击行为回调
     */
    public interface ChatClickBack {
        /**
         * 返回点击
         *
         * @param activity 页面
         * @param isShowDialog 是否显示弹出框
         */
        void clickBack(Context activity, boolean isShowDialog);
    }
}
