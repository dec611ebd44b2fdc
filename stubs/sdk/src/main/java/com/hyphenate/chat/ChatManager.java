// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: the chat manager. Conversations are kept in memory by id; sending a message
// adds it to the conversation of its receiver, marks it sent and calls onMessageSent on the message listeners
// (at once, on the caller's thread). No agent answers here.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ChatManager {
    public interface MessageListener {
        void onMessage(List<Message> msgs);

        void onCmdMessage(List<Message> msgs);

        void onMessageSent();

        void onMessageStatusUpdate();
    }

    public interface AgentInputListener {
        void onInputState(String input);
    }

    public interface VisitorWaitListener {
        void waitCount(int num);
    }

    private final Hashtable<String, Conversation> conversations = new Hashtable<>();
    private final List<MessageListener> messageListeners = new ArrayList<>();
    private final List<AgentInputListener> agentInputListeners = new ArrayList<>();
    private final List<VisitorWaitListener> visitorWaitListeners = new ArrayList<>();
    private String boundChat;

    ChatManager() {
    }

    public void addMessageListener(MessageListener listener) {
        if (!messageListeners.contains(listener)) messageListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addAgentInputListener(AgentInputListener listener) {
        if (!agentInputListeners.contains(listener)) agentInputListeners.add(listener);
    }

    public void removeAgentInputListener(AgentInputListener listener) {
        agentInputListeners.remove(listener);
    }

    public void addVisitorWaitListener(VisitorWaitListener listener) {
        if (!visitorWaitListeners.contains(listener)) visitorWaitListeners.add(listener);
    }

    public void removeVisitorWaitListener(VisitorWaitListener listener) {
        visitorWaitListeners.remove(listener);
    }

    /** The conversation now on screen. */
    public void bindChat(String conversationId) {
        boundChat = conversationId;
    }

    public void unbindChat() {
        boundChat = null;
    }

    /** Never null: a conversation not seen before starts empty. */
    public synchronized Conversation getConversation(String conversationId) {
        Conversation conversation = conversations.get(conversationId);
        if (conversation == null) {
            conversation = new Conversation(conversationId);
            conversations.put(conversationId, conversation);
        }
        return conversation;
    }

    public synchronized Hashtable<String, Conversation> getAllConversations() {
        return new Hashtable<>(conversations);
    }

    public void sendMessage(Message message) {
        getConversation(message.to()).add(message);
        message.setStatus(Message.Status.SUCCESS);
        for (MessageListener listener : new ArrayList<>(messageListeners)) listener.onMessageSent();
    }

    /** Sends a message again (one that failed); it stays where it is in its conversation. */
    public void resendMessage(Message message) {
        Conversation conversation = getConversation(message.to());
        if (!conversation.contains(message)) conversation.add(message);
        message.setStatus(Message.Status.SUCCESS);
        for (MessageListener listener : new ArrayList<>(messageListeners)) listener.onMessageStatusUpdate();
    }
}
