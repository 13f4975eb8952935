// Stand-in for the IM SDK (io.rong): the body of a message; each type says how it is encoded.
package io.rong.imlib.model;

public abstract class MessageContent {
    private UserInfo userInfo;

    /** The body as sent on the wire (JSON, UTF-8). */
    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /** The sender's name and portrait, carried with the message. */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
