package com.selvevel.data.user.callback;

/**
 * 获取用户信息的回调
 */
public interface WKBindUserCallback {

    /**
     * To check the type of error.
     */
    interface ErrorType{
        /**
         * 后台返回的错误码.
         */
        public static final int SERVER_ERROR = 0;
        /**
         * 客户端错误. 无法连接服务器.
         */
        public static final int CLIENT_ERROR = 1;
        /**
         * 后台返回json解析错误
         */
        public static final int BAD_JSON = 2;
    }

    /**
     * 获取用户信息成功
     * @param yid
     * @param isNewUser
     */
    void onUserInfoAuthSuccess(String yid, boolean isNewUser);
    /**
     * 获取用户信息失败
     * @param errorType
     * @param errorCode
     * @param errorText
     */
    void onUserInfoAuthError(int errorType, String errorCode, String errorText);
}
