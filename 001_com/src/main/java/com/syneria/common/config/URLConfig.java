/*
 * Collects the fixed endpoint addresses the SDK calls: platform endpoints built from one host
 * constant, separate CDN pull and report endpoints, and a chat-service host for chat room details.
 */
package com.syneria.common.config;

/**
 * 网络请求配置表
 *
 */
public class URLConfig {

    // 网络请求地址
    public static final String WK_HOST = "http://plat.live-platform.example";
    /**
     * Each platform path is appended to WK_HOST when the class loads, so changing that host moves
     * every endpoint built on it.
     */
    public static final String INIT_ROOM = WK_HOST + "/room/live/init"; // 房间初始化接口
    public static final String HEART = WK_HOST + "/room/stat/keepalive"; // 房间心跳接口
    public static final String GET_PUSH_ADDRESS = WK_HOST + "/live/video/getpushaddr"; // 获取推流地址
    public static final String GET_USER_INFO = WK_HOST + "/user/profile/getUserInfo";
    public static final String GET_ONLINE_NUM = WK_HOST + "/room/live/getCurrentPersonNum"; // 获取在线人数
    public static final String SEND_MSG_TO_CHAT_ROOM = WK_HOST + "/push/live/sendMsg"; // 发弹幕
    public static final String SEND_SPECIAL_MSG_TO_CHAT_ROOM = WK_HOST + "/push/live/sendGenericMsg"; // 发送特殊消息
    public static final String CHECK_VERSION_URL = WK_HOST + "/live/index/getconfig"; // 验证版本更新
    public static final String LIVING_OFFSET = WK_HOST + "/live/video/livestatusset"; // 是否偷播
    public static final String GET_PULL_ADDR = WK_HOST + "/room/live/getpulladdr";  // 请求拉流地址
    public static final String PUSH_DISPATCH_ADDR = WK_HOST + "/live/video/getPushDispatchAddr"; // 请求调度后的推流地址

    // 网宿推流返回地址
    // CDN URLS Begin
    public static final String CDN = "http://r.yx-s.net/b/cdn/s/pull";
    // 分段拉流地址
    public static final String CDN_PART = "http://r.yx-s.net/b/cdn/s/pull_segment";
    // 推流网速上报
    public static final String CDN_PUSH = "http://r.yx-s.net/b/cdn/s/push";
    // 推流网速上报(new)
    public static final String CDN_PUSH_NEW = "http://r.yx-s.net/b/cdn/s/push_netenv";
    // CDN URLS End

    // 聊天室HOST
    public static final String CHAT_HOST = "http://api.chat-service.example";
    /**
     * Built on CHAT_HOST rather than WK_HOST, so it follows only the chat host.
     */
    public static final String GET_CHAT_ROOM_IP_URL = CHAT_HOST + "/chatroom/getinfo"; // 获取IM连接IP地址
}
