// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: a chat message. The create*SendMessage factories make an outgoing message
// from the logged-in user to a conversation, with its body; ChatManager.sendMessage stores it.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.model.Content;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Message {
    public enum Type { TXT, IMAGE, VIDEO, VOICE, FILE }

    public enum Direct { SEND, RECEIVE }

    public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

    private final String id = UUID.randomUUID().toString();
    private final long time = System.currentTimeMillis();
    private final Type type;
    private final Direct direct;
    private final String from;
    private final String to;
    private final EMMessageBody body;
    private final List<Content> contents = new ArrayList<>();
    private Status status = Status.CREATE;
    private boolean unread;

    private Message(Type type, String to, EMMessageBody body) {
        this.type = type;
        this.direct = Direct.SEND;
        this.from = ChatClient.getInstance().currentUserName();
        this.to = to;
        this.body = body;
    }

    public static Message createTxtSendMessage(String content, String to) {
        return new Message(Type.TXT, to, new EMTextMessageBody(content));
    }

    public static Message createImageSendMessage(String imagePath, boolean sendOriginalImage, String to) {
        return new Message(Type.IMAGE, to, new EMImageMessageBody(new File(imagePath), sendOriginalImage));
    }

    public static Message createVideoSendMessage(String videoPath, String thumbPath, int length, String to) {
        return new Message(Type.VIDEO, to, new EMVideoMessageBody(new File(videoPath), thumbPath, length));
    }

    public static Message createVoiceSendMessage(String filePath, int timeLength, String to) {
        return new Message(Type.VOICE, to, new EMVoiceMessageBody(new File(filePath), timeLength));
    }

    public static Message createFileSendMessage(String filePath, String to) {
        return new Message(Type.FILE, to, new EMNormalFileMessageBody(new File(filePath)));
    }

    public String messageId() { return id; }

    public long messageTime() { return time; }

    public String from() { return from; }

    public String to() { return to; }

    public Type getType() { return type; }

    public Direct direct() { return direct; }

    public EMMessageBody body() { return body; }

    public Status status() { return status; }

    void setStatus(Status status) { this.status = status; }

    boolean isUnread() { return unread; }

    void setUnread(boolean unread) { this.unread = unread; }

    /**
     * Content is only collected here, and nothing reads the list back or sends it. The SDK sends
     * it along with the message to the helpdesk.
     */
    public void addContent(Content content) {
        contents.add(content);
    }
}
