package com.qihoo.sdk.report.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text files under the SDK's directory in the app's private files.
 */
public class FileUtils {

    /**
     * The SDK's directory, ending in "/".
     */
    public static String getBaseDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/" + SdkConfig.persistenceDir;
    }

    /**
     * The file's text, or "" when it is missing or unreadable.
     */
    public static String readFile(String path) {
        try {
            File file = new File(path);
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Replaces the file's content, creating its directory when needed.
     */
    public static boolean writeText(String path, String data) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds the source's lines after the target's.
     */
    public static boolean appendFile(String sourcePath, String targetPath) {
        return writeText(targetPath, readFile(targetPath) + "\n" + readFile(sourcePath));
    }

    public static boolean copyFile(String sourcePath, String targetPath) {
        return writeText(targetPath, readFile(sourcePath));
    }

    public static boolean removeFile(String path) {
        return new File(path).delete();
    }

    /**
     * Bytes free where the app keeps its files.
     */
    public static long getAvailableSpace() {
        Context context = SdkConfig.getAppContext();
        File dir = context != null ? context.getFilesDir() : Environment.getDataDirectory();
        return dir.getUsableSpace();
    }
}
