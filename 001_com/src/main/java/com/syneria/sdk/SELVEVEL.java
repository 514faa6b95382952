package com.syneria.sdk;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.engine.logger.XLog;
import com.selvevel.commom.WKTVClient;
import com.selvevel.commom.config.WKTVConfigManager;
import com.selvevel.commom.module.OnlineNumGetManger;
import com.selvevel.data.user.UserInfoAuthPoster;
import com.selvevel.data.user.callback.WKBindUserCallback;
import com.selvevel.player.IjkVideoView;
import com.selvevel.player.VideoManager;
import com.selvevel.player.callback.WKVideoCallback;
import com.solradex.engine.constants.LibConifg;
import com.solradex.framework.network.GPNetwork;
import com.torvizo.torvizo.chat.message.MessageDataManager;
import com.torvizo.torvizo.chat.message.callback.WKChatCallback;

import java.io.File;

import org.xutils.x;

public class SELVEVEL {

    private static SELVEVEL instance = new SELVEVEL();

    public static SELVEVEL getInstance() {
        return instance;
    }


    private SELVEVEL() {
    }

    /**
     * SDK 初始化
     * @param application Application
     * @param project 项目标识
     * @param secretKey 合作密钥 Token
     */
    public void initSDK(@NonNull Application application, @NonNull String project, @NonNull String
            secretKey) {
        x.Ext.init(application);
        x.Ext.setDebug(false);
        initLog();
        if (TextUtils.isEmpty(project) || TextUtils.isEmpty(secretKey)) {
            XLog.error("SELVEVEL", "project或secretKey不能为空！");
            return;
        }
        WKTVClient.getInstance().init(application, project, secretKey);
    }

    /**
     * SDK 配置获取
     * @param listener WKSDK配置监听器
     */
    public void loadSDKConfig(@NonNull WKTVConfigManager.WKConfigListener listener) {
        WKTVConfigManager.getInstance().loadConfig(listener);
    }

    /**
     * 绑定用户
     * @param openId 开发者传递过来用户id
     * @param callback WKBindUserCallback回调
     */
    public void bindUser(String openId, @NonNull WKBindUserCallback callback) {
        GPNetwork network = new GPNetwork();
        network.get(new UserInfoAuthPoster(openId, callback));
    }

    /**
     * 进入聊天室
     * @param yid_hostYid 交互类型消息所必须的字段
     * @param callback 所有的回调结果处理
     */
    public void enterChatRoom(String yid_hostYid, @NonNull WKChatCallback callback) {
        MessageDataManager.getInstance().startReceiveMessage(yid_hostYid, callback);
    }

    /**
     * 离开聊天室
     */
    public void leaveChatRoom() {
        // 离开聊天室
        MessageDataManager.getInstance().stopReceiveMessage();
    }

    /**
     * 发送文本消息
     * @param message 文本内容
     */
    public void sendMessage(String message) {
        MessageDataManager.getInstance().sendMessage(message);
    }

    /**
     * 发送全站消息
     * @param message 消息内容：Json格式字符串
     */
    public void sendGlobalMessage(String message) {
        MessageDataManager.getInstance().sendGlobalMessage(message);
    }

    /**
     * 发送礼物消息
     * @param giftId 礼物id
     * @param cost 花费
     * @param message 文本消息
     */
    public void sendGiftMessage(String giftId, String cost, String message) {
        MessageDataManager.getInstance().sendGiftMessage(giftId, cost, message);
    }

    /**
     * 发送全站特殊礼物消息
     * @param hostId 主播Id
     * @param giftId 礼物id
     * @param cost 花费
     * @param message 全站消息Json内容
     */
    public void sendGlobalGiftMessage(String hostId, String giftId, String cost, String message) {
        MessageDataManager.getInstance().sendGlobalGiftMessage(hostId, giftId, cost, message);
    }

    /**
     * 发送进入房间消息
     * @param extension 扩展字段
     */
    public void sendEnterRoomMessage(String extension) {
        MessageDataManager.getInstance().sendEnterRoomMsg(extension);
    }

    /**
     * 发送关注主播消息
     * @param extension 扩展字段
     */
    public void sendFollowHostMessage(String extension) {
        MessageDataManager.getInstance().sendFollowHostMsg(extension);
    }

    /**
     * 开启播放
     * @param ijkVideoView 播放控件
     * @param hostYid 主播id
     * @param callback 视频状态回调
     */
    public void startPlay(IjkVideoView ijkVideoView, String hostYid,
                          @NonNull WKVideoCallback callback) {
        VideoManager.getInstance().startPlay(ijkVideoView, hostYid, callback);
    }

    /**
     * 关闭播放
     */
    public void stopPlay() {
        VideoManager.getInstance().stopPlay();
    }

    /**
     * 获取在线人数
     * @param hostYid 主播id
     * @param callback 获取在线人数回调
     */
    public void getOnlineNum(String hostYid, @NonNull OnlineNumGetManger.WKOnlineNumCallback callback) {
        OnlineNumGetManger.getOnlineNum(hostYid, callback);
    }

    /**
     * 初始化日志
     */
    private void initLog() {
        XLog.LogOptions logOptions = new XLog.LogOptions();
        logOptions.logFileName = "selvevel_logs.txt";
        logOptions.logLevel = 2;
        logOptions.honorVerbose = false;
        String logFilePath = LibConifg.getLogDefaultDir() + File.separator + "logs";
        XLog.initialize(logFilePath, logOptions);
    }

}
