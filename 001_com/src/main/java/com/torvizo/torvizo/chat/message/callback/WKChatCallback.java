/*
 * Single listener for the chat socket's connect, close, error and stop events, its received
 * messages and the outcome of message sends. CloseType and ErrorType hold the int codes passed as
 * type.
 */
package com.torvizo.torvizo.chat.message.callback;

import com.torvizo.torvizo.chat.message.MessageData;

public interface WKChatCallback {

    interface CloseType {
        int SERVER_CLOSE = 0;
        int IO_ERROR = 1;
        int CLIENT_ERROR = 2;
    }

    interface ErrorType {
        int SERVER_ERROR = 0;
        int CLIENT_ERROR = 1;
        int BAD_JSON = 2;
    }

    void onConnectSuccess();

    void onConnectClose(int type);

    void onConnectError(int type, String errNo, String errMsg);

    void onConnectStop();

    void onReceiveMessage(MessageData data);

    void onSendMessageSuccess();

    void onSendMessageError(int type, String errNo, String errMsg);

}
