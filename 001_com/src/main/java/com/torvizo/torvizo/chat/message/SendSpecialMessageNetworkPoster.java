/*
 * Sends a typed chat message and reports the result through WKChatCallback, as the plain sender
 * does. Here the body also carries the type and puts the content under "ext". Subclasses can add
 * more fields through the addToParamJson hook before the body is returned.
 */
package com.torvizo.torvizo.chat.message;

import com.selvevel.commom.data.GPWKNetworkMessage;
import com.selvevel.commom.error.WKErrorCode;
import com.solradex.framework.data.GPNetworkMessage;
import com.torvizo.torvizo.chat.message.callback.WKChatCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSpecialMessageNetworkPoster extends GPWKNetworkMessage {

    private String type;
    private String yid;
    private String hostYid;
    private String content;
    private WKChatCallback callback;
    /**
     * The first parameter is the message kind sent as "type".
     */
    public SendSpecialMessageNetworkPoster(String type, String yid, String hostYid, String content, WKChatCallback callback){
        this.type = type;
        this.yid = yid;
        this.hostYid = hostYid;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        return "http://api.example/push/live/sendGenericMsg";
    }

    /**
     * The fields are written first and addToParamJson runs last. So a subclass that puts one of
     * these same keys replaces the value set here.
     */
    @Override
    public JSONObject toParamJson(JSONObject json) throws JSONException {
        json.put("type", type);
        json.put("yid", yid);
        json.put("host_yid", hostYid);
        json.put("ext", content);
        addToParamJson(json);
        return json;
    }

    /**
     * Hook for subclasses. It adds nothing here, and a JSONException it throws leaves toParamJson
     * unchanged.
     */
    public void addToParamJson(JSONObject json) throws JSONException{

    }

    /**
     * On OK, errNo "0" calls onSendMessageSuccess and any other errNo gives SERVER_ERROR with the
     * server's values. A non-OK result gives CLIENT_ERROR with the cannot-connect code. Nothing is
     * called when callback is null.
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
