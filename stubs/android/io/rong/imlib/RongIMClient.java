// Stand-in for the IM SDK (io.rong): the callback and listener types of the IM client.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public final class RongIMClient {

    private RongIMClient() {
    }

    public enum ErrorCode {
        /** No user is connected (connect has not succeeded, or logout/disconnect ran). */
        NOT_CONNECTED,
        /** The asked-for item (e.g. a discussion) is not in the store. */
        NOT_FOUND
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode e);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode e);
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode e);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        /**
         * @param left messages still waiting after this one (always 0 in-process)
         * @return true when the app handled the message itself
         */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, CONNECTING, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }
}
