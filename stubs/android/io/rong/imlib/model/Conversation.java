// Stand-in for the IM SDK (io.rong): a conversation as listed, with its latest message.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
    public enum ConversationType {
        PRIVATE, DISCUSSION, SYSTEM;

        /** The lower-case name used in conversation URIs, e.g. "private". */
        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final MessageContent latestMessage;
    private final String senderUserId;
    private final long receivedTime;

    /**
     * @param latest the latest message, or null when the conversation holds none
     */
    public Conversation(ConversationType type, String targetId, Message latest) {
        this.conversationType = type;
        this.targetId = targetId;
        this.latestMessage = latest == null ? null : latest.getContent();
        this.senderUserId = latest == null ? null : latest.getSenderUserId();
        this.receivedTime = latest == null ? 0 : latest.getSentTime();
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    /** The sender of the latest message. */
    public String getSenderUserId() {
        return senderUserId;
    }

    /** When the latest message arrived, in ms. */
    public long getReceivedTime() {
        return receivedTime;
    }
}
