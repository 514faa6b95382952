/*
 * Holds the string codes for the mType value of messages on a custom socket server, one public
 * constant per message kind; being strings, they compare as text, not as numbers.
 */
package com.torvizo.torvizo.chat.message.type;

/**
 * 自定义SocketServer的mType值
 */
public class WKMessageType {
    public static final String GENERAL_MESSAGE = "1";           //普通聊天信息消息

    public static final String ROOM_STREAM_BREAK = "10";        //直播间推流被打断

    /**
     * Declaration order doesn't follow the codes' numeric values: "300" sits before "200" and
     * "206".
     */
    public static final String GLOBAL_MESSAGE = "300";          //全局的文字消息
    public static final String ENTER_ROOM_MESSAGE = "200";      //有人进入房间的消息
    public static final String ROOM_GIFT_MESSAGE = "206";       //最新房间内小礼物礼物消息
    public static final String GLOBAL_GIFT_MESSAGE = "311";     //全局礼物消息
    public static final String CLOSE_ROOM_MESSAGE = "513";      //房间关闭消息

    public static final String FORBIDDEN_USER_MESSAGE = "401";  //禁言消息

    public static final String FOLLOW_HOST_MESSAGE = "211";     //房间内有人关注了主播的消息
}
