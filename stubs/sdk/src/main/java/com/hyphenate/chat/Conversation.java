// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: one conversation, its messages in memory, oldest first.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    /** The official account a conversation may belong to (none here). */
    public static class OfficialAccount {
        private final String name;

        public OfficialAccount(String name) { this.name = name; }

        public String getName() { return name; }
    }

    private final String id;
    private final List<Message> messages = new ArrayList<>();

    Conversation(String id) {
        this.id = id;
    }

    synchronized void add(Message message) {
        messages.add(message);
    }

    synchronized boolean contains(Message message) {
        return messages.contains(message);
    }

    public String conversationId() {
        return id;
    }

    public synchronized int unreadMessagesCount() {
        int n = 0;
        for (Message message : messages) if (message.isUnread()) n++;
        return n;
    }

    public synchronized void markAllMessagesAsRead() {
        for (Message message : messages) message.setUnread(false);
    }

    public OfficialAccount officialAccount() {
        return null;
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized List<Message> getAllMessages() {
        return new ArrayList<>(messages);
    }

    /** Up to count messages older than the one with startMsgId (the newest ones when it is null). */
    public synchronized List<Message> loadMessages(String startMsgId, int count) {
        int end = messages.size();
        if (startMsgId != null) {
            end = 0;
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).messageId().equals(startMsgId)) { end = i; break; }
            }
        }
        return new ArrayList<>(messages.subList(Math.max(0, end - count), end));
    }
}
