package com.selvevel.player.callback;

public interface WKVideoCallback {

    public interface ErrorType {
        public static final int SERVER_ERROR = 0;
        public static final int CLIENT_ERROR = 1;
        public static final int BAD_JSON = 2;
    }

    /**
     * 准备状态
     * Preparing
     */
    public void onPreparing();

    /**
     * 缓冲状态
     * Loading
     */
    public void onLoading();

    /**
     * 播放中
     * Playing
     */
    public void onPlaying();

    /**
     * 播放结束
     * End
     */
    public void onEnd();

    /**
     * 获取地址成功
     * Pull address get success
     */
    public void onPullAddrSuccess();

    /**
     * 获取地址失败
     * Pull address get failure
     * @param errorType {@link ErrorType}
     * @param reason 具体原因
     * @param errorString 具体信息
     */
    public void onPullAddrError(int errorType, String reason, String errorString);
}
