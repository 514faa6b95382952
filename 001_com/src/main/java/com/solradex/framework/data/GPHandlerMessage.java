package com.solradex.framework.data;

import android.os.Message;

/**
 * Data that can travel to a Handler as a Message.
 */
public interface GPHandlerMessage {
    public Message toHandlerMessage();
}
