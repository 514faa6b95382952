package com.gp.selvevel.video;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GPWKSDKVideoCallback {

	/**
	 * Created eagerly, so getInstance never returns null and every caller shares this one object.
	 */
	private static GPWKSDKVideoCallback instance = new GPWKSDKVideoCallback();

	public static GPWKSDKVideoCallback getInstance() {
		return instance;
	}

	/**
	 * Hands the frame to the native onTextureCallback on the GL thread, as that method requires.
	 * The array is captured by reference, not copied, so changes to it before the runnable runs
	 * are seen natively.
	 */
	public void onTextureCallbackOnGLThread(final byte[] data, final int len,
			final int width, final int height, final int format) {
		// Assumes the current context is a Cocos2dxActivity; anything else throws
		// ClassCastException.
		Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity
				.getContext();
		activity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				onTextureCallback(data, len, width, height, format);
			}
		});
	}

	/**
	 * Video texture callback.
	 * 
	 * @param data
	 *            the image data. (Call on GLThread)
	 * @param len
	 *            the length of image data.
	 * @param width
	 *            the width of image.
	 * @param height
	 *            the height of image.
	 * @param pixelFormat
	 *            the pixel format.
	 */
	public native void onTextureCallback(byte[] data, int len, int width,
			int height, int pixelFormat);

	/**
	 * size of texture callback
	 * 
	 * @return the width of the image
	 */
	public native int getTextureWidth();

	/**
	 * Size of texture callback
	 * 
	 * @return the height of the image
	 */
	public native int getTextureHeight();

}
