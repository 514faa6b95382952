/*
 * Requests a user's profile by yid and turns the reply into a stored user. toParamJson adds the
 * yid, and dealNetworkResult builds a UserData from the "data" object, stores it through
 * UserDataManager, then reports success through WKBindUserCallback. Failures map to error types: a
 * non-OK state gives CLIENT_ERROR with a can't-connect code, an errCode other than "0" gives
 * SERVER_ERROR with the server's code and text, and a null body gives BAD_JSON.
 */
package com.selvevel.data.user;

import android.support.annotation.NonNull;

import com.selvevel.commom.data.GPWKNetworkMessage;
import com.selvevel.commom.error.WKErrorCode;
import com.selvevel.commom.tools.WKJSONTools;
import com.selvevel.data.user.callback.WKBindUserCallback;
import com.solradex.framework.data.GPNetworkMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoAuthPoster extends GPWKNetworkMessage {

    private WKBindUserCallback callback;

    private String yid;

    public UserInfoAuthPoster(String yid, @NonNull WKBindUserCallback callback) {
        super();
        // Captured here so toParamJson can add it when the request parameters are built.
        this.yid = yid;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        return "https://platform.example/user/profile/getUserInfo";
    }

    @Override
    public JSONObject toParamJson(JSONObject jsonObject) throws JSONException {
        // JSONObject.put with a null value removes the mapping, so a null yid leaves the key out
        // instead of sending null.
        jsonObject.put("yid", yid);
        return jsonObject;
    }

    @Override
    public void dealNetworkResult(int state, String errCode, String errText, JSONObject data) {
        // 3: 请求已完成
        if (state == GPNetworkMessage.OK) {
            // Compared as the string "0"; a null errCode takes the SERVER_ERROR branch.
            if ("0".equals(errCode)) {
                if (data != null) {
                    // If "data" is missing or not an object, jdata is null and every field below
                    // becomes "", so success is still reported with empty values.
                    JSONObject jdata = WKJSONTools.jsonGetJSONObject(data, "data");
                    UserData userData = new UserData();
                    userData.setId(WKJSONTools.jsonGetString(jdata, "id"));
                    userData.setProject(WKJSONTools.jsonGetString(jdata, "project"));
                    userData.setYid(WKJSONTools.jsonGetString(jdata, "yid"));
                    userData.setQid(WKJSONTools.jsonGetString(jdata, "qid"));
                    userData.setUser(WKJSONTools.jsonGetString(jdata, "user"));
                    userData.setRoomid(WKJSONTools.jsonGetString(jdata, "roomid"));
                    userData.setRoomkey(WKJSONTools.jsonGetString(jdata, "roomkey"));
                    userData.setMtime(WKJSONTools.jsonGetString(jdata, "mtime"));
                    userData.setCtime(WKJSONTools.jsonGetString(jdata, "ctime"));
                    userData.setIsNewUser(WKJSONTools.jsonGetString(jdata, "is_new_user"));
                    // The user is stored before the callback fires, so success handlers can
                    // already read it from UserDataManager.
                    UserDataManager.getInstance().updateData(userData);
                    // Checked for null even though the constructor marks the callback @NonNull.
                    if (callback != null) {
                        callback.onUserInfoAuthSuccess(userData.getYid(), userData.getIsNewUser());
                    }
                } else {
                    if (callback != null) {
                        callback.onUserInfoAuthError(WKBindUserCallback.ErrorType.BAD_JSON, WKErrorCode.WKClientErrorCode.JSON_ANALYSIS_ERROR, "Bad json");
                    }
                }
            } else {
                if (callback != null) {
                    callback.onUserInfoAuthError(WKBindUserCallback.ErrorType.SERVER_ERROR, errCode, errText);
                }
            }
        } else {
            if (callback != null) {
                callback.onUserInfoAuthError(WKBindUserCallback.ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.CAN_NOT_CONNECT_TO_SERVER, "Can't connect to server.");
            }
        }
    }
}
