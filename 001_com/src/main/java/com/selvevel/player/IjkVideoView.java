/*
 * Wraps one IjkMediaPlayer at a time and forwards its prepared, info, completion, error and
 * texture callbacks to the listeners set on this object. initVideoView must run before
 * setVideoPath, because setVideoPath needs the handler and the frame size. setVideoPath releases
 * any earlier player, starts two fresh statistics beans and schedules the segment runnable on the
 * main looper; release, reached from stopPlayback or the next setVideoPath, ends that schedule.
 * The completion and error listeners are handed to a player when it is created, while the
 * prepared, info and texture listeners are read at callback time.
 */
package com.selvevel.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.selvevel.commom.config.WKTVConfigManager;
import com.selvevel.player.bean.VideoStatisticsBean;
import com.syneria.common.config.URLConfig;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A video "view" without a surface: it holds the player, which hands each frame to the texture
 * listener at the size given to initVideoView. It keeps the play statistics: the whole play
 * (posted to URLConfig.CDN by stopPlayback) and the current segment (posted to URLConfig.CDN_PART
 * every pull_stat_interval seconds; VideoManager calls resetSegmentBean when the post is answered).
 */
public class IjkVideoView {

    /**
     * The frame size is passed to the player in setVideoPath, so a later initVideoView only
     * affects the next player.
     */
    private int mWidth;
    private int mHeight;
    private IMediaPlayer.OnTextureDataListener mTextureListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    private IjkMediaPlayer mMediaPlayer;
    private Handler mHandler;
    /**
     * Figures for the whole play: created with t0 at setVideoPath and posted once, by
     * stopPlayback.
     */
    private VideoStatisticsBean playBean;
    /**
     * Figures for the current interval; before posting it, the runnable copies playBean's t1, t2
     * and state into it, and resetSegmentBean replaces it.
     */
    private VideoStatisticsBean segmentBean;
    private String mPath;

    public void initVideoView(Context context, int width, int height, IMediaPlayer.OnTextureDataListener listener) {
        mWidth = width;
        mHeight = height;
        mTextureListener = listener;
        mHandler = new Handler(context.getMainLooper());
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    /**
     * True while no player is open, i.e. setVideoPath will load a new one.
     */
    public boolean needLoad() {
        return mMediaPlayer == null;
    }

    public void setVideoPath(String path) {
        // Releasing first also removes the old player's pending segment runnable, so two schedules
        // never run side by side.
        release();
        // mPath must be set before newBean runs, because newBean reads its host into the cdn
        // field.
        mPath = path;
        playBean = newBean("pull", URLConfig.CDN);
        segmentBean = newBean("pull_segment", URLConfig.CDN_PART);
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // t1 is the milliseconds from setVideoPath to prepared; for example, t0 1000 and
                // prepared at 1450 give 450.
                playBean.t1 = now() - playBean.t0;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
        mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Info code 3 records t2, measured from t0, and sets state to 1; each code 701
                // adds one buffering count to both the play bean and the current segment bean.
                if (what == 3) {
                    playBean.t2 = now() - playBean.t0;
                    playBean.state = 1;
                } else if (what == 701) {
                    playBean.buffertimes++;
                    segmentBean.buffertimes++;
                }
                // Returns false when no info listener is set; otherwise the listener's own result
                // goes back to the player.
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        mMediaPlayer.setOnErrorListener(mOnErrorListener);
        mMediaPlayer.setOnTextureDataListener(new IMediaPlayer.OnTextureDataListener() {
            @Override
            public void onTextureData(byte[] data, int width, int height, int format) {
                // Shares the monitor of the synchronized resetSegmentBean, so adding a frame's
                // size and swapping segmentBean never interleave.
                synchronized (IjkVideoView.this) {
                    playBean.downloadsize += data.length;
                    segmentBean.downloadsize += data.length;
                }
                if (mTextureListener != null) {
                    mTextureListener.onTextureData(data, width, height, format);
                }
            }
        }, mWidth, mHeight);
        mMediaPlayer.setDataSource(path);
        mMediaPlayer.prepareAsync();
        // The first segment post comes one interval after loading starts, and each run reschedules
        // itself.
        mHandler.postDelayed(segmentStatistics, segmentInterval());
    }

    /**
     * Stops the player and posts the statistics of the play, ended for the given reason.
     */
    public void stopPlayback(int reason) {
        // Release sets the player to null, so calling stopPlayback twice still posts playBean only
        // once.
        if (mMediaPlayer != null) {
            playBean.reason = reason;
            VideoManager.getInstance().statisticsVideoState(playBean);
        }
        release();
    }

    /**
     * Starts a new segment once the last one has been posted.
     */
    public synchronized void resetSegmentBean() {
        // After stopPlayback the player is null, so a late answer to a segment post does not start
        // a new bean.
        if (mMediaPlayer != null) {
            segmentBean = newBean("pull_segment", URLConfig.CDN_PART);
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            // Removing the runnable here ends the periodic segment posts along with the player.
            mHandler.removeCallbacks(segmentStatistics);
        }
    }

    private Runnable segmentStatistics = new Runnable() {
        @Override
        public void run() {
            // A run already queued when the player is released sees null here and neither posts
            // nor reschedules.
            if (mMediaPlayer != null) {
                // Each segment carries the play's prepare time, first-frame time and state, but
                // keeps its own t0, buffertimes and downloadsize.
                segmentBean.t1 = playBean.t1;
                segmentBean.t2 = playBean.t2;
                segmentBean.state = playBean.state;
                VideoManager.getInstance().statisticsVideoState(segmentBean);
                mHandler.postDelayed(this, segmentInterval());
            }
        }
    };

    private long segmentInterval() {
        try {
            // pull_stat_interval is in seconds, so "30" gives 30000 ms; a null or non-numeric
            // value makes parseLong throw and falls back to 60000.
            return Long.parseLong(WKTVConfigManager.getInstance().getConfig().getPull_stat_interval()) * 1000;
        } catch (NumberFormatException e) {
            return 60 * 1000;
        }
    }

    private VideoStatisticsBean newBean(String type, String url) {
        VideoStatisticsBean bean = new VideoStatisticsBean();
        bean.type = type;
        bean.url = url;
        bean.cdn = Uri.parse(mPath).getHost();
        bean.t0 = now();
        return bean;
    }

    private long now() {
        // Every timing comes from this one clock, so t0, t1 and t2 share a single time base.
        return WKTVConfigManager.getInstance().getConfig().getNowTimeMilliseconds();
    }
}
