/*
 * Starts playback of the stream for "hostYid". A new IjkVideoView is sized from the
 * GPWKSDKVideoCallback singleton, its frame listener hands each frame's bytes, size and format to
 * that singleton, and the view is passed to SELVEVEL.startPlay. Playback status callbacks are only
 * logged. Without "hostYid" nothing is created.
 */
package com.alritra.nativeIO;

import com.gp.selvevel.video.GPWKSDKVideoCallback;
import com.alritra.libs.log.Log;
import com.alritra.main.AppContext;
import com.selvevel.player.IjkVideoView;
import com.selvevel.player.callback.WKVideoCallback;
import com.syneria.sdk.SELVEVEL;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class RunWKLiveStartPlay implements RunCmd{

    @Override
    public void run(Map<String, Object> param) {
        if (param.containsKey("hostYid")){
            final String hostYid = param.get("hostYid").toString();
            // This is called once per frame; the length passed on is the array length, and each
            // call also writes a debug log line.
            IMediaPlayer.OnTextureDataListener listener = new IMediaPlayer.OnTextureDataListener() {
                @Override
                public void onTextureData(byte[] textureData, int textureWidth, int textureHeight, int frameFormat) {
                    Log.d(TAG, "GP onTextureData width = " + textureWidth + ", height = " + textureHeight + ", format = " + frameFormat + ", data len = " + textureData.length);
                    GPWKSDKVideoCallback.getInstance().onTextureCallbackOnGLThread(textureData, textureData.length, textureWidth, textureHeight, frameFormat);
                }
            };
            IjkVideoView videoView = new IjkVideoView();
            GPWKSDKVideoCallback gpVideoCallback = GPWKSDKVideoCallback.getInstance();
            // Width and height are read from the singleton at this moment, so they must be set
            // there before play is requested.
            videoView.initVideoView(AppContext.getIns(),gpVideoCallback.getTextureWidth(),gpVideoCallback.getTextureHeight(),listener);
            // Neither success nor error is forwarded to native code; a pull-address error appears
            // only in the log.
            WKVideoCallback videoCallback = new WKVideoCallback() {
                @Override
                public void onEnd() {
                    Log.d(TAG,"视频播放结束\n");
                }

                @Override
                public void onLoading() {
                    Log.d(TAG,"视频加载中\n");
                }

                @Override
                public void onPlaying() {
                    Log.d(TAG,"视频播放中\n");
                }

                @Override
                public void onPreparing() {
                    Log.d(TAG,"视频准备中\n");
                }

                @Override
                public void onPullAddrError(int type, String code, String error) {
                    Log.d(TAG,"视频拉流错误 type = " + type + ", code = " + code + ", error = " + error+"\n");
                }

                @Override
                public void onPullAddrSuccess() {
                    Log.d(TAG,"视频拉流成功\n");
                }
            };
            // Each call builds a new view and callback, and this class keeps no reference to
            // either of them.
            SELVEVEL.getInstance().startPlay(videoView, hostYid, videoCallback);
        }
    }

}
