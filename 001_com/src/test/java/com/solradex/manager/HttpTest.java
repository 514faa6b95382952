/*
 * Calls each Http entry point against the URLConfig endpoints and the file service under FILES:
 * get, post, upload of bytes, uploadFile from a path, and download to a file. Each Result records
 * its outcomes in a list, and json() waits with LiveTestBase.await for the first one. Later steps
 * build on earlier ones: the md5 from the byte upload is compared with the md5 from uploadFile,
 * and the downloads fetch the file stored as life_pic and compare it byte for byte.
 */
package com.solradex.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syneria.common.config.URLConfig;
import com.syneria.sdk.LiveTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest extends LiveTestBase {
	private static final String FILES = "http://plat.live-platform.example/live/file/";

	/** Records the outcome of one request: its result, or "error"/"cancelled". */
	static class Result implements Http.HttpProgressCallback {
		/**
		 * A CopyOnWriteArrayList, because callbacks may add to it on another thread while await
		 * reads it from the test thread.
		 */
		final List<String> got = new CopyOnWriteArrayList<>();

		public void onSuccess(String result) { got.add(result); }
		public void onFinished() {}
		public void onError(Throwable ex, boolean isOnCallback) { got.add("error " + ex); }
		public void onCancelled(String detailMessage) { got.add("cancelled"); }
		public void onLoading(long total, long current, boolean isUploading) {}
		public void onStarted() {}
		public void onWaiting() {}

		JSONObject json() throws Exception {
			await(() -> !got.isEmpty());
			return new JSONObject(got.get(0));
		}
	}

	@Test
	public void getPostUploadAndDownload() throws Exception {
		Result get = new Result();
		// A new host id has no viewers, so the count comes back as "0".
		Http.get(URLConfig.GET_ONLINE_NUM, new JSONObject().put("host_yid", "nobody-" + System.nanoTime()), get);
		assertEquals("0", get.json().getJSONObject("data").getString("num"));
		// An empty URL makes get return null.
		assertNull(Http.get("", null, get));

		Result post = new Result();
		Http.post(URLConfig.SEND_MSG_TO_CHAT_ROOM, new JSONObject().put("yid", "nobody-" + System.nanoTime())
				.put("host_yid", "h").put("content", "hi"), post);
		// A yid that was never bound gets errno "102" from the chat endpoint.
		assertEquals("102", post.json().getString("errno"));

		// Each byte is i*7 cut to 8 bits, e.g. index 40 gives 280, which becomes 24, so the round
		// trips check the content and not only the length.
		byte[] photo = new byte[5000];
		for (int i = 0; i < photo.length; i++) {
			photo[i] = (byte) (i * 7);
		}
		Result upload = new Result();
		Http.upload(FILES + "upload", new JSONObject().put("kind", "avatar"), photo, upload);
		JSONObject data = upload.json().getJSONObject("data");
		assertEquals("avatar", data.getString("kind"));
		assertEquals(photo.length, data.getJSONObject("file").getInt("size"));
		Result bare = new Result();
		// With null params the upload still goes through, and the reported size shows that all the
		// bytes arrived.
		Http.upload(FILES + "upload", null, photo, bare);
		assertEquals(photo.length, bare.json().getJSONObject("data").getJSONObject("file").getInt("size"));

		File path = File.createTempFile("life", ".jpg");
		Files.write(path.toPath(), photo);
		Result uploadFile = new Result();
		Http.uploadFile(FILES + "upload", new JSONObject().put("kind", "life"),
				new JSONObject().put("life_pic", path.getPath()), uploadFile);
		// The same bytes give the same md5 whether they are sent as an array or read from the file
		// path.
		assertEquals(data.getJSONObject("file").getString("md5"),
				uploadFile.json().getJSONObject("data").getJSONObject("life_pic").getString("md5"));

		File saved = new File(path.getParent(), "saved" + System.nanoTime());
		Result download = new Result();
		Http.download(FILES + "get", new JSONObject().put("name", "life_pic"), saved.getPath(), download);
		await(() -> !download.got.isEmpty());
		// On success, download reports the path it saved to rather than a body.
		assertEquals(saved.getPath(), download.got.get(0));
		assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
		File savedBare = new File(path.getParent(), "saved" + System.nanoTime());
		Result downloadBare = new Result();
		// With null params, the query string in the URL names the file instead.
		Http.download(FILES + "get?name=life_pic", null, savedBare.getPath(), downloadBare);
		await(() -> !downloadBare.got.isEmpty());
		assertEquals(savedBare.getPath(), downloadBare.got.get(0));
		assertArrayEquals(photo, Files.readAllBytes(savedBare.toPath()));
	}
}
