/*
 * Holds one sender's outcome, with success starting as false and message as empty; NetworkManager
 * saves the message after a failed send.
 */
package com.qihoo.sdk.report.network;

public class SendResult {
    private boolean success = false;

    private String message = "";

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
