/*
 * Loads a signed plugin archive through a DexClassLoader and caches the result per plugin id in a
 * single static instance. loadPlugin returns a cached PluginInfo when there is one. Otherwise,
 * when a flag key is given and its preference flag is unset, it replaces the file at pluginPath
 * with a copy of the asset, and sets the flag only after the copy succeeds. loadDex then clears
 * the plugin's optimized-dex directory and builds the class loader only if the MD5 of the
 * archive's signing certificates equals SIG. getInstance and the plugins map have no locking.
 */
package com.global.dynamic.patch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.global.dynamic.util.FileUtil;
import com.global.dynamic.util.PrefUtil;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class PluginLoader {
	// MD5 of the expected plugin signing certificates
	private static final String SIG = "3C82988056BBD600F3CA86F3179F32C2";

	private static PluginLoader instance;
	/**
	 * Maps plugin id to PluginInfo. Entries are added only in loadDex and never removed, so a
	 * loaded plugin stays cached for the life of the process.
	 */
	private Map plugins = new HashMap();
	
	public static PluginLoader getInstance() {
		if (instance == null) instance = new PluginLoader();
		return instance;
	}
	
	private PluginLoader() {}
	
	/**
	 * Works depth-first, so a directory's children are deleted before the directory itself. A null
	 * listFiles result is skipped, and the result of delete is ignored.
	 */
	private void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory == null) return;
	    if (fileOrDirectory.isDirectory()) {
	    	File[] files = fileOrDirectory.listFiles();
	    	if (files != null)
		        for (File child : files)
		            deleteRecursive(child);
	    }
	    	
	
	    fileOrDirectory.delete();
	}
	
	
	/**
	 * Each digest byte becomes two hex digits: a value up to 15 gets a leading zero, so 0x0A gives
	 * "0a". The 16-byte MD5 therefore yields 32 characters, uppercased at the end.
	 */
	public static String md5(byte[] byteArray) {
		MessageDigest mdInst = null;
		try {
			mdInst = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		mdInst.update(byteArray, 0, byteArray.length);

		byte[] md = mdInst.digest();
		String sMDString = new String();

		for (int i = 0; i < md.length; i++) {
			int iValue = md[i] & 0xFF;
			if (iValue <= 15)
				sMDString += "0";
			sMDString += Integer.toHexString(iValue);
		}

		return sMDString.toUpperCase();
	}

	/**
	 * Concatenates every certificate's encoded bytes in array order and hashes the whole, so both
	 * the order and the number of certificates change the result. Returns null only after an
	 * IOException.
	 */
	private String computeSignatureHash(Signature[] signatures) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			for (Signature signature : signatures)
				o.write(signature.toByteArray());
			return md5(o.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				o.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// Reads the signatures through the hidden PackageParser when the package manager gives none
	private Signature[] parseSignatures(String path) {
		try {
			String pkgParserCls = "android.content.pm.PackageParser";
			Class<?> pkgParser = Class.forName(pkgParserCls);
			Constructor<?> pkgParserCt = pkgParser.getConstructor(String.class);
			Object packagePaser = pkgParserCt.newInstance(path);

			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			final File sourceFile = new File(path);
			// Looks up parsePackage by this exact parameter list. If the platform's parser lacks
			// it, or lacks collectCertificates or mSignatures, the exception is caught and null is
			// returned.
			Method pkgParser_parsePackageMtd = pkgParser.getDeclaredMethod(
					"parsePackage", new Class<?>[] { File.class, String.class,
							DisplayMetrics.class, int.class });
			Object pkg = pkgParser_parsePackageMtd.invoke(packagePaser,
					sourceFile, path, metrics, 0x00000040);

			Method pkgParser_collectCertificatesMtd = pkgParser.getDeclaredMethod(
					"collectCertificates", new Class<?>[] {
							pkg.getClass(), int.class });
			pkgParser_collectCertificatesMtd.invoke(packagePaser, pkg, 0x00000040);

			Class<?> Class_PackageParser_Package = pkg.getClass();

			// mSignatures is read only after collectCertificates has run on the same package
			// object, because that call fills it.
			Field mSignaturesFld = Class_PackageParser_Package
					.getDeclaredField("mSignatures");
			Signature[] parsedSignatures = (Signature[]) mSignaturesFld.get(pkg);
			return parsedSignatures;
		} catch (Exception e) {
			e.printStackTrace();
		}

		

		return null;
	}

	/**
	 * Uses the package manager's archive info first and falls back to reflective parsing only when
	 * it gives no signatures. Any exception yields false, including the one raised when the hash
	 * is null.
	 */
	private boolean checkSignature(Context ctx, String path) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageArchiveInfo(path,
					PackageManager.GET_SIGNATURES);
			if (pi == null || pi.signatures == null) {
				Signature[] ss = parseSignatures(path);
				if(ss != null) {
					String signature = computeSignatureHash(ss);
					return signature.equals(SIG);
				} else {
					return false;
				}
			} else {
				Signature[] ss = pi.signatures;
				String signature = computeSignatureHash(ss);
				return signature.equals(SIG);
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * A cache hit returns the earlier object without looking at the file again. With an empty
	 * flagKey, the copy step is skipped and whatever is already at pluginPath is loaded. Because
	 * PrefUtil keys include the app version code, the copy runs again after an app update.
	 */
	public PluginInfo loadPlugin(Context ctx, String pluginId, String pluginPath, String entryClassName, String flagKey, String assetPath) {
		if(plugins.containsKey(pluginId)) {
			return (PluginInfo) plugins.get(pluginId);
		} 
		
		if (!TextUtils.isEmpty(flagKey) && !PrefUtil.getFlag(ctx, flagKey)) {
			try {
				if (TextUtils.isEmpty(pluginPath)) return null;
				File dexFile = new File(pluginPath);
				// With an empty assetPath, the old file is still deleted and the flag stays unset,
				// so the copy step repeats on every later uncached call.
				if (dexFile.exists()) dexFile.delete();
				if (!TextUtils.isEmpty(assetPath)) {
					try (InputStream in = ctx.getAssets().open(assetPath)) {
						boolean result = FileUtil.copyStreamToFile(in, pluginPath);
						// copyStreamToFile either returns true or throws, and a throw goes to the
						// catch below, which returns null.
						if (result) PrefUtil.setFlag(ctx, flagKey);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		return loadDex(ctx, pluginId, pluginPath, entryClassName);
	}
	
	private PluginInfo loadDex(Context ctx, String pluginId, String pluginPath, String entryClassName) {
		if (!plugins.containsKey(pluginId)) {
			// Removes this plugin id's optimized directories left from earlier runs before a new
			// one is made.
			File dirs = new File(ctx.getFilesDir().getAbsolutePath() + "/dex/" + pluginId + "/");
			deleteRecursive(dirs);
		}
		
		// The timestamp gives each load its own directory under dex/<pluginId>/.
		String optimizedDir = ctx.getFilesDir().getAbsolutePath() + "/dex/" + pluginId + "/" + System.currentTimeMillis();
		File dirs = new File(optimizedDir);
		dirs.mkdirs();
		
		ClassLoader loader = null;
		try {
			// The loader gets an empty native library path and this class's loader as parent. When
			// the signature does not match, null is returned and nothing is cached, so the next
			// call tries again.
			if (checkSignature(ctx, pluginPath))
				loader = new DexClassLoader(pluginPath, optimizedDir, "", getClass().getClassLoader());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (loader != null) {
			PluginInfo plugin = new PluginInfo();
			plugin.setPluginId(pluginId);
			plugin.setPluginPath(pluginPath);
			plugin.setClassLoader(loader);
			// When entryClassName names a class, its main(Context, Map) is called with an empty map. A
			// failure there is only logged, and the plugin is still cached and returned.
			if(entryClassName != null) {
				try {
					Class<?> entryClass;
					entryClass = loader.loadClass(entryClassName);
					// The entry class is stored before main is called, so it stays set even when
					// main is missing or throws.
					plugin.setEntryClass(entryClass);
					Method mainMethod = entryClass.getMethod("main", new Class[] { Context.class, Map.class });
					Map localMap = new HashMap();
					mainMethod.invoke(entryClass, ctx, localMap);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			plugins.put(pluginId, plugin);
			return plugin;
		}
		
		return null;
	}
}
