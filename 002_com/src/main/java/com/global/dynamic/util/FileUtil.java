/*
 * Stream and file helpers. readFile opens a file and decodes it as UTF-8 through readText, which
 * drains the stream through readBytes. copyStreamToFile overwrites a file with a stream's
 * contents. Streams passed in by callers are not closed here.
 */
package com.global.dynamic.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	
	public static String readFile(String path) throws IOException {
		return readFile(new File(path));
	}
	
	public static String readFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		String result = readText(is);
		is.close();
		return result;
	}
	
	public static byte[] readBytes(InputStream inputStream) throws IOException {
	    byte[] buffer = new byte[1024];
	    int len;
	    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
	    // Reading stops once read returns 0 or -1.
	    while ((len = inputStream.read(buffer)) > 0) {
	        byteBuffer.write(buffer, 0, len);
	    }
	    byte[] bytes = byteBuffer.toByteArray();
	    byteBuffer.close();
	    return bytes;
	}
	
	public static String readText(InputStream inputStream) throws IOException {
		byte[] bytes = readBytes(inputStream);
		return new String(bytes, "UTF-8");
	}
	
	/**
	 * Returns true or throws; the output file is truncated on open. The output stream is closed in
	 * finally, and a failure to close is only logged.
	 */
	public static boolean copyStreamToFile(InputStream inputStream, String targetFile) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(targetFile));
			byte[] buffer = new byte[10*1024];
			int len;
			while ((len = inputStream.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return true;
		} finally {
			if (out != null) 
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}
