/*
 * Holds the statistics of one video playback (timing marks, CDN and server address, URL, buffering
 * counts and sizes) and wraps itself in an Android Message so it can be posted to a Handler.
 */
package com.selvevel.player.bean;

import android.os.Message;

import com.solradex.framework.data.GPData;
import com.solradex.framework.data.GPHandlerMessage;

public class VideoStatisticsBean extends GPData implements GPHandlerMessage{
    
	public String cdn;
	public int reason;
	/**
	 * Every timing field starts at -1, so a reader can tell a mark that was never set from a
	 * recorded zero.
	 */
	public long t0 = -1;
	public long t1 = -1;
	public long t2 = -1;
	public long t3 = -1;
	public long t4= -1;
	public long t5 = -1;
	public long t6 = -1;
	public String url;
	public long t302 = -1;
	public int play_mode = 2;
	public int state = 2;
	public int downloadsize;
	public String type;
	public long bufferlength;
	public long buffersize;
	public int buffertimes;
	public int skiptimes;
	public String serverip = null;
	
	@Override
	public Message toHandlerMessage() {
		Message msg = Message.obtain();
		// The bean travels as obj and what stays at its default, so the receiver must cast msg.obj
		// back to this type.
		msg.obj = this;
		return msg;
	}

	@Override
	public String toString() {
		return "VideoStatisticsBean [t1=" + t1 + ", t2=" + t2 + ", t3=" + t3
				+ ", buffersize=" + buffersize + ", buffertimes=" + buffertimes
				+ ", skiptimes=" + skiptimes + "]";
	}
	
}
