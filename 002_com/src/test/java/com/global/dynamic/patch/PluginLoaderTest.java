/*
 * Checks how PluginLoader copies a plug-in from assets and when it refuses one. A missing asset
 * copies nothing and leaves the flag unset. A present asset is copied byte for byte and sets the
 * flag, but an unsigned file still yields no plug-in. Once the flag is set, a deleted copy is not
 * made again.
 */
package com.global.dynamic.patch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.global.dynamic.util.FileUtil;
import com.global.dynamic.util.PrefUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {
	private static final String ASSET = "geoid_map/README.md";

	/**
	 * Reads the whole stream and closes it in finally, so each comparison leaves no handle open.
	 */
	private static byte[] bytes(InputStream in) throws Exception {
		try {
			return FileUtil.readBytes(in);
		} finally {
			in.close();
		}
	}

	@Test
	public void assetIsCopiedOnceUnderItsFlagAndUnsignedPluginIsRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File path = new File(app.getFilesDir(), "plug.jar");
		PluginLoader loader = PluginLoader.getInstance();

		assertNull(loader.loadPlugin(app, "p1", path.getPath(), "x.Main", "plugFlag", "missing/asset.jar"));
		assertFalse(PrefUtil.getFlag(app, "plugFlag"));

		// copied, but not signed with the expected certificate: no class loader, no plug-in
		assertNull(loader.loadPlugin(app, "p2", path.getPath(), "x.Main", "plugFlag", ASSET));
		assertTrue(PrefUtil.getFlag(app, "plugFlag"));
		assertArrayEquals(bytes(app.getAssets().open(ASSET)), bytes(new FileInputStream(path)));

		assertTrue(path.delete());
		// The flag is already set, so the loader does not copy the asset again and the deleted
		// path stays absent.
		assertNull(loader.loadPlugin(app, "p3", path.getPath(), "x.Main", "plugFlag", ASSET));
		assertFalse(path.exists());
	}
}
