/*
 * Runs live playback on an IjkVideoView. startPlay stores the view, host yid and callback,
 * attaches player listeners, and fetches a pull address. The reply's URL and status then decide
 * whether updateVideo sets the video path or reports the end. Completion, player errors and a
 * buffering stall lasting 30 seconds each go through resetLive, which stops the player and fetches
 * the address again. The singleton's shared fields are cleared by stopPlay, and
 * statisticsVideoState reads roomKey for its metrics report.
 */
package com.selvevel.player;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.engine.logger.XLog;
import com.qihoo.sdk.report.common.SdkConfig;
import com.selvevel.commom.WKTVClient;
import com.selvevel.commom.config.WKTVConfigManager;
import com.selvevel.commom.data.GPWKNetworkMessage;
import com.selvevel.commom.error.WKErrorCode;
import com.selvevel.commom.tools.WKJSONTools;
import com.selvevel.data.user.UserDataManager;
import com.selvevel.player.bean.VideoStatisticsBean;
import com.selvevel.player.callback.WKVideoCallback;
import com.solradex.framework.data.GPNetworkMessage;
import com.solradex.framework.network.GPNetwork;
import com.solradex.manager.LibTaskController;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频管理类，
 */
public class VideoManager {

    /**
     * Created lazily with no locking, and each constructor call loads the ijk native libraries.
     */
    private static VideoManager instance = null;

    private IjkVideoView videoView;
    private WKVideoCallback callback;
    private String hostYid;//唯一码
    private String roomKey;
    private String mUrl;
    private String mStatus;
    /**
     * Static and set at the end of startPlay, after the address request is issued. The first-frame
     * log subtracts it from the current time to give the click-to-show cost in ms.
     */
    public static long showTime;//点击播放显示的时间

    public static VideoManager getInstance() {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    private VideoManager() {
        IjkMediaPlayer.loadLibrariesOnce(null);
    }

    /**
     * 开启播放
     *
     * @param ijkVideoView
     * @param hostYid      唯一码
     * @param callback     视频状态回调
     */
    public void startPlay(IjkVideoView ijkVideoView, String hostYid,@NonNull WKVideoCallback callback) {

        // The callback and yid are replaced even when the view is null, but then no listeners are
        // attached and no address is requested.
        this.callback = callback;
        this.hostYid = hostYid;
        if (ijkVideoView != null) {
            videoView = ijkVideoView;
            initVideoView(ijkVideoView);
            getPullAddr(true);
        }
        showTime = WKTVConfigManager.getInstance().getConfig().getNowTimeMilliseconds();
    }


    /**
     * 停止播放
     */
    public void stopPlay() {
        // The stall timer is removed first, so a pending message can't trigger a reset after
        // playback has stopped.
        handler.removeMessages(100);
        if (videoView != null) {
            videoView.stopPlayback(3);
            IjkMediaPlayer.native_profileEnd();
        }
        if(callback != null){
            // onEnd is sent before the callback reference is cleared below, so the caller still
            // hears about the stop.
            callback.onEnd();
        }
        hostYid = null;
        mUrl = null;
        mStatus = null;
        roomKey = null;
        videoView = null;
        callback = null;
    }

    /**
     * Every internal caller passes false, so onPreparing only fires for the first fetch made by
     * startPlay. The reason code goes to stopPlayback and the log.
     */
    private void resetLive(boolean notifyPreparing,int reason) {
        if (videoView != null) {
            videoView.stopPlayback(reason);
            IjkMediaPlayer.native_profileEnd();
        }
        stupidLog("again get pullAddr. the reason is " + reason);
        getPullAddr(notifyPreparing);
    }

    /**
     * Created with no Looper, so it runs on the looper of the thread that builds the singleton.
     * Any message it gets restarts the stream; only what 100 is ever sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetLive(false,4);
        }
    };

    private void initVideoView(IjkVideoView mIjkVideoView) {
        mIjkVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                System.out.println("ijk onCompletion");
                // Waits 200 ms, reports loading, then restarts with reason 1.
                LibTaskController.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                        	callback.onLoading();
                        }
                        resetLive(false, 1);
                    }
                }, 200);
            }
        });

        mIjkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
            }
        });

        mIjkVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Waits 200 ms, reports loading, then restarts with reason 4, the same path the
                // stall timer uses.
                LibTaskController.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                        	callback.onLoading();
                        }
                        resetLive(false, 4);
                    }
                }, 200);
                // Returning true marks the error as handled by this listener.
                return true;
            }
        });

        mIjkVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == 3 || what == 10002) {//第一帧显示
                    LibTaskController.autoPost(new Runnable() {
                        @Override
                        public void run() {
                            stupidLog("From click to show cost time=" + (WKTVConfigManager.getInstance().getConfig().getNowTimeMilliseconds() - showTime) + "ms.");
                            if(callback != null){
                                callback.onPlaying();
                            }
                        }
                    });
                } else if (what == 701) { //701 卡顿了
                    // Watchdog of 30 * 1000 = 30000 ms: if no 702 arrives in that time, the
                    // handler restarts the stream. Each extra 701 queues another message.
                    handler.sendEmptyMessageDelayed(100,30 * 1000);
                    LibTaskController.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                            	callback.onLoading();
                            }
                        }
                    }, 200);

                } else if (what == 702) { //702 卡顿结束，从新播放了。
                    if(handler.hasMessages(100)){
                        // removeMessages drops every pending what-100 message, so stacked 701
                        // timers are all cancelled by one 702.
                        handler.removeMessages(100);
                    }
                    LibTaskController.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                            	callback.onPlaying();
                            }
                        }
                    }, 200);
                }
                return true;
            }
        });
    }

    /**
     * 获取直播地址
     */
    private void getPullAddr(final boolean notifyPreparing) {
        // A new GPNetwork is made for each request; the reply arrives in dealNetworkResult below.
        GPNetwork networkManager = new GPNetwork();
        networkManager.get(new GPWKNetworkMessage() {
            @Override
            public String getUrl() {
                return "http://platform.example/room/live/getpulladdr";
            }

            @Override
            public void dealNetworkResult(int state, String errCode, String errText, JSONObject data) {
            	// 3: 请求已完成
            	if (state == GPNetworkMessage.OK) {
                    if ("0".equals(errCode)) {
                        // If "data" is missing, jo is null and roomKey, mUrl and mStatus all
                        // become "".
                        JSONObject jo = WKJSONTools.jsonGetJSONObject(data, "data");
                        roomKey = WKJSONTools.jsonGetString(jo, "room_key");//此KEY来自于返回的json字段
                        //返回的flv直播地址
                        mUrl = WKJSONTools.jsonGetString(jo, "stream_url_flv");
                        mStatus = WKJSONTools.jsonGetString(jo, "real_status");
                        // updateVideo is posted, while onPullAddrSuccess is called right away, so
                        // success can be reported before the video path is set.
                        LibTaskController.post(new Runnable() {
                            @Override
                            public void run() {
                            	updateVideo(notifyPreparing);
                            }
                        });
                        if(callback != null){
                            callback.onPullAddrSuccess();
                        }
                    } else {
                        if(callback != null){
                            callback.onPullAddrError(WKVideoCallback.ErrorType.SERVER_ERROR, errCode, errText);
                        }
                    }
                } else {
                	if(callback != null){
                        callback.onPullAddrError(WKVideoCallback.ErrorType.CLIENT_ERROR, WKErrorCode.WKClientErrorCode.CAN_NOT_CONNECT_TO_SERVER, "Can't connect to server.");
                    }
                }
            }

            @Override
            public JSONObject toParamJson(JSONObject jsonObject) throws JSONException {
                // Reads hostYid when the parameters are built; a null value leaves the key out of
                // the request.
                jsonObject.put("host_yid", hostYid);
                return jsonObject;
            }
        });
        stupidLog("Start Load video pull address.");
    }

    public void updateVideo(boolean notifyPreparing) {
        try {
            // A status of "3" or "1" ends playback with onEnd; any other value, including "" or
            // null, goes on to set the path.
            if(!"3".equals(mStatus) && !"1".equals(mStatus)){
            	if(notifyPreparing && callback != null){
                    callback.onPreparing();
            	}
                if (videoView != null) {
                    // The native profiler is started only when the view reports it needs loading.
                    if (videoView.needLoad()) {
                        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
                    }
                    videoView.setVideoPath(mUrl);
                }
            }else{
                if(callback != null){
                    callback.onEnd();
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so callers never see a failure from here.
            XLog.error(VideoManager.class.getName(),e);
        }
    }


   


    public static void stupidLog(String log) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = formatter.format(WKTVConfigManager.getInstance().getConfig().getNowTimeMilliseconds());
        XLog.debug("Keven", time + ":" + log);
    }

    /**
     * Synchronized only while the request is built and queued; the response is handled later,
     * outside this lock.
     */
    public synchronized void statisticsVideoState(final VideoStatisticsBean bean){
        GPNetwork networkManager = new GPNetwork();
        networkManager.get(new GPWKNetworkMessage() {
            @Override
            public String getUrl() {
                return bean.url;
            }

            @Override
            public void dealNetworkResult(int state, String errCode, String errText, JSONObject data) {
                System.out.println("GP test cdn post json resault type = " + state);
                System.out.println("GP test cdn post json resault = " + data);
                // bean.type must be non-null. For "pull_segment", the segment bean is reset after
                // any response, failed ones included.
                if (bean.type.equals("pull_segment")){
                    if(videoView != null){
                        videoView.resetSegmentBean();
                    }
                }
            }

            @Override
            public JSONObject toParamJson(JSONObject jsonObject) throws JSONException {
                DecimalFormat df = new DecimalFormat("0.000000");
                //将统计数据转化为秒，并保留6位小数点

                double t1 = (double)(bean.t1)/(double)1000;
                // Worked example: bean.t2 = 2500 ms gives 2.5 s, formatted as "2.500000".
                double t2 = (double)(bean.t2)/(double)1000;
                double t3 = (double)(bean.t3)/(double)1000;
                double t4 = (double)(bean.t4)/(double)1000;
                double t5 = (double)(bean.t5)/(double)1000;
                double t6 = (double)(bean.t6)/(double)1000;
                double t302 = (double)(bean.t302)/(double)1000;
                double bufferlength = (double)(bean.bufferlength)/(double)1000;

                // Falls back to "0" when there is no in-memory user or its qid is null.
                jsonObject.put("qid",UserDataManager.getInstance().getUserData() != null && UserDataManager.getInstance().getUserData().getQid()!= null
                        ? UserDataManager.getInstance().getUserData().getQid() : "0");
                jsonObject.put("app", WKTVClient.getInstance().getClient());
                jsonObject.put("play_mode", bean.play_mode +"");
                jsonObject.put("t1",df.format(t1));
                // t1 and t2 are always formatted, so zero is sent as "0.000000".
                jsonObject.put("t2",df.format(t2));
                // Positive values are sent as formatted strings, but zero or negative values are
                // sent as the number 0 rather than a string.
                jsonObject.put("t3",bean.t3 > 0?df.format(t3) : 0);
                jsonObject.put("t4",bean.t4 > 0?df.format(t4) : 0);
                jsonObject.put("t5",bean.t5 > 0?df.format(t5) : 0);
                jsonObject.put("t6",bean.t6 > 0?df.format(t6) : 0);
                jsonObject.put("t302",bean.t302 > 0?df.format(t302) : 0);
                jsonObject.put("bufferlength",bean.bufferlength > 0?df.format(bufferlength) : 0);

                // Counters are sent as strings through the + "" concatenation.
                jsonObject.put("suc",bean.state + "");
                jsonObject.put("endreason",bean.reason + "");
                jsonObject.put("buffersize",bean.buffersize + "");
                jsonObject.put("buffertimes",bean.buffertimes + "");
                jsonObject.put("skiptimes",bean.skiptimes + "");
                jsonObject.put("downloadsize",bean.downloadsize + "");

                // A null server IP is sent as "".
                jsonObject.put("serverip", bean.serverip != null?bean.serverip:"");
                jsonObject.put("cdn",bean.cdn);
                jsonObject.put("m2",SdkConfig.getM2(WKTVClient.getInstance().getApplication()));
                // roomKey is the value from the last pull-address reply; it is "" after stopPlay,
                // and also when that reply had no key.
                if(!TextUtils.isEmpty(roomKey)){
                    jsonObject.put("roomkey",roomKey);
                }else{
                    jsonObject.put("roomkey","");
                }
                System.out.println("GP test cdn post json = " + jsonObject.toString());
                return jsonObject;
            }
        });
    }
}
