package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's IMediaPlayer: the listener types that a player reports through.
 */
public interface IMediaPlayer {

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	/** what 3: the first frame is shown. */
	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	/** Each frame as raw bytes of the size the listener was set with. */
	interface OnTextureDataListener {
		void onTextureData(byte[] textureData, int textureWidth, int textureHeight, int frameFormat);
	}
}
