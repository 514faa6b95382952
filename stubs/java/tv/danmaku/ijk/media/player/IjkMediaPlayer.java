package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer, a plain renderer. prepareAsync fetches the data source
 * over HTTP on a thread of its own; when the stream answers the player is prepared and plays at
 * once: the stream's bytes are cut into frames of width * height * 4 bytes (the last one padded
 * with zeros) and handed to the texture listener, 25 a second. The first frame is announced with
 * info 3, the end of the stream with completion, a failed fetch or read with error (1, -1004).
 * Prepared, info, completion and error arrive on the main thread, frames on the player's thread.
 */
public class IjkMediaPlayer implements IMediaPlayer {
	private static final String TAG = "IjkMediaPlayer";
	/** The frameFormat of the frames: 4 bytes a pixel. */
	public static final int FRAME_FORMAT_RGBA = 1;

	private static boolean librariesLoaded;
	private static long profileBegin;

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;
	private OnInfoListener onInfo;
	private OnTextureDataListener onTexture;
	private int width;
	private int height;
	private String path;
	private volatile boolean released;
	private volatile HttpURLConnection connection;

	/** The stand-in has no native libraries; the first call only notes that they are ready. */
	public static synchronized void loadLibrariesOnce(Object libLoader) {
		if (!librariesLoaded) {
			librariesLoaded = true;
			Log.i(TAG, "player libraries ready");
		}
	}

	public static synchronized void native_profileBegin(String libName) {
		profileBegin = System.currentTimeMillis();
		Log.i(TAG, "profile begin: " + libName);
	}

	public static synchronized void native_profileEnd() {
		if (profileBegin != 0) {
			Log.i(TAG, "profile end after " + (System.currentTimeMillis() - profileBegin) + " ms");
			profileBegin = 0;
		}
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		onError = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		onInfo = l;
	}

	public void setOnTextureDataListener(OnTextureDataListener l, int width, int height) {
		onTexture = l;
		this.width = width;
		this.height = height;
	}

	public void setDataSource(String path) {
		this.path = path;
	}

	public void prepareAsync() {
		new Thread(this::play, TAG).start();
	}

	/** Stops the stream; nothing more is reported. */
	public void release() {
		released = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	private void play() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(path).openConnection();
			connection = c;
			if (c.getResponseCode() != 200) {
				throw new IOException("HTTP " + c.getResponseCode() + " for " + path);
			}
			InputStream in = c.getInputStream();
			post(() -> {
				if (onPrepared != null) {
					onPrepared.onPrepared(this);
				}
			});
			for (int frames = 0; !released; frames++) {
				byte[] frame = new byte[width * height * 4];
				int n = 0;
				for (int r; n < frame.length && (r = in.read(frame, n, frame.length - n)) > 0; ) {
					n += r;
				}
				if (n == 0 || released) {
					break;
				}
				if (frames == 0) {
					post(() -> {
						if (onInfo != null) {
							onInfo.onInfo(this, 3, 0);
						}
					});
				}
				if (onTexture != null) {
					onTexture.onTextureData(frame, width, height, FRAME_FORMAT_RGBA);
				}
				Thread.sleep(40);
			}
			post(() -> {
				if (onCompletion != null) {
					onCompletion.onCompletion(this);
				}
			});
		} catch (IOException | InterruptedException | RuntimeException e) {
			Log.w(TAG, "stream failed: " + e);
			post(() -> {
				if (onError != null) {
					onError.onError(this, 1, -1004);
				}
			});
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Runs r on the main thread unless the player was released by then. */
	private void post(Runnable r) {
		main.post(() -> {
			if (!released) {
				r.run();
			}
		});
	}
}
