/*
 * Sends one chat text as a network request: the overrides give its base class the endpoint and the
 * JSON fields, and map the reported result onto at most one WKChatCallback call.
 */
package com.torvizo.torvizo.chat.message;

import com.selvevel.commom.data.GPWKNetworkMessage;
import com.selvevel.commom.error.WKErrorCode;
import com.solradex.framework.data.GPNetworkMessage;
import com.torvizo.torvizo.chat.message.callback.WKChatCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageNetworkPoster extends GPWKNetworkMessage {

    private String yid;
    private String hostYid;
    private String content;
    private WKChatCallback callback;

    public SendMessageNetworkPoster(String yid, String hostYid, String content, WKChatCallback callback){
        this.yid = yid;
        this.hostYid = hostYid;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        return "http://api.example/push/live/sendMsg";
    }

    /**
     * Writes the three fields into the object passed in and returns that same object. A null field
     * leaves its key out, because org.json's put with a null value removes the key.
     */
    @Override
    public JSONObject toParamJson(JSONObject json) throws JSONException {
        json.put("yid", yid);
        json.put("host_yid", hostYid);
        json.put("content", content);
        return json;
    }

    /**
     * A result of OK with errNo "0" reports success. OK with any other errNo, including null,
     * reports SERVER_ERROR with the server's code and message. Any other result reports
     * CLIENT_ERROR with the fixed cannot-connect code. With a null callback the outcome is
     * dropped.
     */
    @Override
    public void dealNetworkResult(int result, String errNo, String errMsg, JSONObject data) {
        // OK: the server answered
        if (result == GPNetworkMessage.OK){
            if ("0".equals(errNo)){
                if (callback != null){
                    callback.onSendMessageSuccess();
                }
            } else {
                if (callback != null){
                    callback.onSendMessageError(WKChatCallback.ErrorType.SERVER_ERROR, errNo, errMsg);
                }
            }
        } else {
            if (callback != null){
                callback.onSendMessageError(WKChatCallback.ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.CAN_NOT_CONNECT_TO_SERVER,"Can't connect to server.");
            }
        }
    }
}
